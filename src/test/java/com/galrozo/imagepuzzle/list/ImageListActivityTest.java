/*
 * Drives the picture list as a user would, through Host, and checks what it shows and starts.
 * Before each test only the first picture is unlocked and sound is on. The test then waits until
 * the first two thumbnails and the app bar picture have loaded, since loading runs off the main
 * thread. The tests cover the grid and its locks, the blurred app bar and its collapsing title,
 * taps on items, the option sheet and its saved choices, the double back to exit, and the option
 * entries that open other screens.
 */
package com.galrozo.imagepuzzle.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.galrozo.imagepuzzle.Host;
import com.galrozo.imagepuzzle.R;
import com.galrozo.imagepuzzle.oss.OSSNoticeActivity;
import com.galrozo.imagepuzzle.play.PickerActivity;
import com.galrozo.imagepuzzle.play.PlayActivity;
import com.galrozo.imagepuzzle.util.PreferenceLoader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.galrozo.imagepuzzle.Host.findByText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics so views can be drawn and their pixels read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageListActivityTest {
    @Rule
    public final Host host = new Host();
    private ImageListActivity list;
    private RecyclerView grid;

    @Before
    public void launch() throws Exception {
        // Index 0 leaves only the first item unlocked, which the lock checks below rely on.
        PreferenceLoader.setLastImageIndex(RuntimeEnvironment.getApplication(), 0);
        PreferenceLoader.setSoundOn(RuntimeEnvironment.getApplication(), true);
        list = host.launch();
        grid = list.findViewById(R.id.recyclerView);
        // Thumbnails of items 0 and 1 are read through their view holders, which exist only once
        // the grid has laid them out.
        host.waitFor(() -> thumbnail(0).getDrawable() != null && thumbnail(1).getDrawable() != null
                && ((ImageView) list.findViewById(R.id.mainImage)).getDrawable() != null);
    }

    @Test
    public void listShowsPuzzlesLockedAfterLastIndex() {
        assertEquals(100, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("No.1 - 2x2", ((TextView) item(0).findViewById(R.id.description)).getText());
        assertEquals("No.2 - 2x3", ((TextView) item(1).findViewById(R.id.description)).getText());
        assertEquals(View.GONE, item(0).findViewById(R.id.lockCover).getVisibility());
        assertEquals(View.VISIBLE, item(1).findViewById(R.id.lockCover).getVisibility());
        // Colours are read from the label band by Host.labelColor; the open item 0 shows this
        // colour and the locked item 1 another.
        assertEquals(0xFF616161, Host.labelColor(item(0)));
        assertNotEquals(0xFF616161, Host.labelColor(item(1)));

        // The app bar holds picture 1, scaled down by 3 and blurred: no sharp edge is left.
        Bitmap bar = ((GlideBitmapDrawable) ((ImageView) list.findViewById(R.id.mainImage)).getDrawable()).getBitmap();
        // Integer division: 320 / 3 gives 106 px.
        assertEquals(320 / 3, bar.getWidth());
        int step = 0;
        for (int y = 0; y < bar.getHeight(); y++) {
            for (int x = 1; x < bar.getWidth(); x++) {
                // Each pixel is an ARGB int; & 0xFF keeps its blue byte, and step holds the
                // largest blue change between side-by-side pixels, so neighbours 0x80 and 0x95
                // would give 21 and fail the check below.
                step = Math.max(step, Math.abs((bar.getPixel(x, y) & 0xFF) - (bar.getPixel(x - 1, y) & 0xFF)));
            }
        }
        assertTrue("step " + step, step < 16);
    }

    @Test
    public void collapseTitleFadesInOverTheLastThirtyPercent() {
        AppBarLayout appBar = list.findViewById(R.id.appBar);
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior)
                ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
        CoordinatorLayout parent = (CoordinatorLayout) appBar.getParent();
        View title = list.findViewById(R.id.collapseTitle);
        int range = appBar.getTotalScrollRange();

        // onNestedPreScroll moves the bar as a touch scroll of dy pixels would: first to 70% of
        // its range, where the title is still clear.
        behavior.onNestedPreScroll(parent, appBar, grid, 0, Math.round(range * 0.7f), new int[2], ViewCompat.TYPE_TOUCH);
        assertEquals(0f, title.getAlpha(), 0.02f);
        behavior.onNestedPreScroll(parent, appBar, grid, 0, Math.round(range * 0.15f), new int[2], ViewCompat.TYPE_TOUCH);
        // At 85% the title is halfway up its fade: (0.85 - 0.7) / 0.3 × 0.6 = 0.3.
        assertEquals(0.3f, title.getAlpha(), 0.02f);
        // Scrolling a full range more is clamped at the fully collapsed end, where the title
        // reaches 0.6 and the shimmer is gone.
        behavior.onNestedPreScroll(parent, appBar, grid, 0, range, new int[2], ViewCompat.TYPE_TOUCH);
        assertEquals(0.6f, title.getAlpha(), 0.01f);
        assertEquals(0f, list.findViewById(R.id.shimmerContainer).getAlpha(), 0.01f);
    }

    @Test
    public void tapOpensUnlockedPuzzleOnly() {
        host.tap(item(1));
        assertNull(shadowOf(list).getNextStartedActivity());

        host.tap(item(0));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        // The picture goes to PlayActivity as a parcelable extra under the key Image.
        assertEquals(0, ((Image) intent.getParcelableExtra("Image")).getIndex());
        assertEquals(R.anim.slide_in_right, shadowOf(list).getPendingTransitionEnterAnimationResourceId());
        // played completes the sound's first load, which the app waits for before playing.
        assertTrue(host.played(R.raw.sound_click));
    }

    @Test
    public void optionSheetShowsAndSavesChoices() {
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(list.findViewById(R.id.optionContainer));
        View dim = list.findViewById(R.id.dimmedBackground);
        // Music is switched on before the sheet opens, so the sheet shows it on and the player
        // runs.
        PreferenceLoader.setBGMOn(list, true);
        host.tap(findByText(list.getWindow().getDecorView(), "Options"));
        // A second of time lets the sheet's slide settle before its state is read.
        host.pass(1000);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertTrue(dim.isClickable());
        assertTrue(list.findViewById(R.id.soundOn).isSelected());
        assertTrue(Host.music().isPlaying());

        host.click(list, R.id.soundOff);
        host.click(list, R.id.bgmOff);
        host.click(list, R.id.numberOff);
        assertTrue(list.findViewById(R.id.soundOff).isSelected());
        assertFalse(list.findViewById(R.id.soundOn).isSelected());
        assertFalse(PreferenceLoader.isSoundOn(list));
        assertFalse(PreferenceLoader.isBGMOn(list));
        assertFalse(PreferenceLoader.isNumberingOn(list));
        assertFalse(Host.music().isPlaying());

        // With the sheet open, back collapses it instead of closing the screen.
        host.back(list);
        host.pass(1000);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertFalse(dim.isClickable());
        assertFalse(list.isFinishing());

        host.tap(findByText(list.getWindow().getDecorView(), "Options"));
        host.pass(1000);
        // The off choice holds when the sheet is opened again.
        assertFalse(Host.music().isPlaying());
        host.click(list, R.id.bgmOn);
        assertTrue(Host.music().isPlaying());
        // A tap on the dimmed layer behind the sheet also collapses it.
        host.tap(dim);
        host.pass(1000);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
    }

    @Test
    public void backClosesOnlyWhenPressedTwiceWithinThreeSeconds() {
        host.back(list);
        assertEquals(list.getString(R.string.press_back_one_more_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        // After the full 3000 ms the next press counts as a first one again and shows a second
        // toast; only a press right after it finishes the screen.
        host.pass(3000);
        host.back(list);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(list.isFinishing());
        host.back(list);
        assertTrue(list.isFinishing());
    }

    @Test
    public void optionEntriesOpenPickerAndNotices() {
        host.tap(findByText(list.getWindow().getDecorView(), "Options"));
        host.pass(1000);
        host.tap(findByText(list.getWindow().getDecorView(), list.getString(R.string.with_gallery)));
        // The gallery entry starts the picker with GALLERY true; the intent is only read here, not
        // started.
        Intent picker = shadowOf(list).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("GALLERY", false));

        host.tap(findByText(list.getWindow().getDecorView(), list.getString(R.string.oss_notice)));
        OSSNoticeActivity notices = host.next(list);
        LinearLayout entries = notices.findViewById(R.id.container);
        // Fourteen notices in order; the last shows no license text.
        assertEquals(14, entries.getChildCount());
        View first = entries.getChildAt(0);
        assertEquals("AVLoadingIndicatorView", ((TextView) first.findViewById(R.id.title)).getText());
        assertEquals(View.VISIBLE, first.findViewById(R.id.license).getVisibility());
        View last = entries.getChildAt(13);
        assertEquals("freeSFX", ((TextView) last.findViewById(R.id.title)).getText());
        assertEquals(View.GONE, last.findViewById(R.id.license).getVisibility());
        
        // Host.find returns the first ImageButton in depth-first order, here the one that closes
        // the notices.
        host.tap(Host.find(notices.getWindow().getDecorView(), view -> view instanceof ImageButton));
        assertTrue(notices.isFinishing());
    }

    private View item(int position) {
        // Throws if the grid has not laid out a holder for that position.
        return Host.item(list, position);
    }

    private ImageView thumbnail(int position) {
        return item(position).findViewById(R.id.thumbnail);
    }
}
