package com.galrozo.imagepuzzle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galrozo.imagepuzzle.util.BGMPlayer;
import com.galrozo.imagepuzzle.util.SoundUtil;
import com.galrozo.imagepuzzle.util.Util;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests, as a phone would play it: starts the launcher activity and each
 * activity the app asks for, lets the main looper and a controllable clock for RxJava's timers
 * run, gives MediaPlayer its media info, and destroys what it started at the end.
 */
public class Host extends ExternalResource {
    public final TestScheduler clock = new TestScheduler();
    private static final Set<Integer> LOADED = new HashSet<>();
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Override
    protected void before() {
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        // Every track lasts 3 s and is known by where it lies in the app's package.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
        // An exception that nothing catches ends the app on a phone; here it fails the test.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
            throw new AssertionError("the app crashed", e);
        });
    }

    @Override
    protected void after() {
        closeAll();
        RxJavaHooks.reset();
        Thread.currentThread().setUncaughtExceptionHandler(null);
    }

    /**
     * Ends every activity started so far, as when the app's process goes away.
     */
    public void closeAll() {
        for (ActivityController<? extends Activity> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
    }

    public <T extends Activity> T launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        return start(launcher.setClassName(RuntimeEnvironment.getApplication(), name));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds the activity anew from its saved state, as after a rotation or after the system ended
     * the app's process while another app was in front.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T recreate(T activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                return (T) controller.recreate().get();
            }
        }
        throw new AssertionError("not started here");
    }

    /**
     * Starts the activity that the given one asked for last.
     */
    public <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        return start(intent);
    }

    public void back(Activity activity) {
        activity.onBackPressed();
        idle();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the given time pass on the main looper and on RxJava's clock together.
     */
    public void pass(long millis) {
        for (long step = 0; step < millis; step += 50) {
            clock.advanceTimeBy(50, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        idle();
    }

    /**
     * Runs the main looper until the condition holds, for work on other threads such as Glide's.
     */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public void click(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /**
     * A finger tap on the middle of the view, through the window as a touch would go.
     */
    public void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(view, down, down, MotionEvent.ACTION_DOWN, x, y);
        touch(view, down, down + 50, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    public static View findByText(View root, String text) {
        return find(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    public static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Whether the speaker played the sound since the last call. A sound's first request only loads
     * it, and the app plays it once loaded: the host finishes that load here.
     */
    public boolean played(int rawId) {
        ShadowSoundPool pool = shadowOf((SoundPool) field(SoundUtil.getInstance(), "soundPool"));
        if (LOADED.add(rawId)) {
            pool.notifyResourceLoaded(rawId, true);
        }
        boolean played = pool.wasResourcePlayed(rawId);
        pool.clearPlayed();
        return played;
    }

    /**
     * The music player as the speaker sees it.
     */
    public static MediaPlayer music() {
        return (MediaPlayer) field(BGMPlayer.getInstance(), "mediaPlayer");
    }

    /**
     * The list item at that position, as the grid shows it.
     */
    public static View item(Activity list, int position) {
        RecyclerView grid = list.findViewById(R.id.recyclerView);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The colour of a list item's corner label band, off its word (graphics mode NATIVE).
     */
    public static int labelColor(View item) {
        View thumbnail = item.findViewById(R.id.thumbnail);
        Bitmap bitmap = Bitmap.createBitmap(thumbnail.getWidth(), thumbnail.getHeight(), Bitmap.Config.ARGB_8888);
        thumbnail.draw(new Canvas(bitmap));
        int at = Util.d2p(thumbnail.getContext(), 9);
        return bitmap.getPixel(at, at);
    }

    /**
     * The numbers drawn on a board, each once, in order (graphics mode LEGACY records them).
     */
    public static String numbers(View board) {
        Canvas canvas = new Canvas();
        board.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i += 2) {
            numbers.add(drawn.getDrawnTextEvent(i).text);
        }
        numbers.sort(Comparator.comparing(Integer::valueOf));
        return String.join(",", numbers);
    }

    public static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Solves a 2x2 board as a player would: the empty cell keeps going round the same way, which
     * passes through every arrangement the board can take.
     */
    public void solve(View board) {
        int[][] directions = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
        for (int i = 0; i < 60 && !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()); i++) {
            drag(board, directions[i % 4][0] * board.getWidth() / 2f,
                    directions[i % 4][1] * board.getHeight() / 2f, false);
            pass(100);
        }
        pass(1000);
    }

    /**
     * A finger drag over the view by (dx, dy) pixels from its centre, slow enough not to fling,
     * or fast enough to fling.
     */
    public void drag(View view, float dx, float dy, boolean fling) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        long step = fling ? 5 : 100;
        touch(view, down, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(view, down, down + i * step, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
        }
        long end = down + 10 * step + (fling ? 5 : 500);
        if (!fling) {
            touch(view, down, end, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        }
        touch(view, down, end + 5, MotionEvent.ACTION_UP, x + dx, y + dy);
        idle();
    }

    private static void touch(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }
}
