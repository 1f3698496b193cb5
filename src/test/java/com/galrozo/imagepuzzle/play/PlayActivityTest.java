/*
 * Plays the list puzzles in PlayActivity under Robolectric and checks the clock, the move counter,
 * the result and quit dialogs, the eye button, the three toggles and the step to the next picture.
 * Each test first calls open, which stores how many pictures are unlocked, launches the list,
 * scrolls the grid to a position and taps it, then waits for the label. start taps the cover that
 * begins a round, and choose presses a button on the latest dialog. Each test begins with sound on
 * and music and numbering off; some tests change them.
 */
package com.galrozo.imagepuzzle.play;

import android.app.Dialog;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galrozo.imagepuzzle.Host;
import com.galrozo.imagepuzzle.R;
import com.galrozo.imagepuzzle.list.ImageListActivity;
import com.galrozo.imagepuzzle.util.BGMPlayer;
import com.galrozo.imagepuzzle.util.PreferenceLoader;
import com.google.android.gms.ads.AdView;
import com.hwangjr.rxbus.RxBus;
import com.sackcentury.shinebuttonlib.ShineButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PlayActivityTest {
    @Rule
    public final Host host = new Host();
    /**
     * These three fields are set by open; a test that calls open twice works on the second set
     * afterwards.
     */
    private ImageListActivity list;
    private PlayActivity play;
    private ViewGroup board;

    @Before
    public void setUp() {
        // Sound on so that host.played can see the flip, win and fail sounds; music off until the
        // toggle test turns it on; numbering off so that Host.numbers reads empty until toggled.
        PreferenceLoader.setSoundOn(RuntimeEnvironment.getApplication(), true);
        PreferenceLoader.setBGMOn(RuntimeEnvironment.getApplication(), false);
        PreferenceLoader.setNumberingOn(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Opens the puzzle at that list position the way the player does, with that many unlocked.
     */
    private void open(int index, int lastIndex) throws Exception {
        // Stored before launch so the list is built with that many unlocked; open(99, 99) relies
        // on it to reach the last picture.
        PreferenceLoader.setLastImageIndex(RuntimeEnvironment.getApplication(), lastIndex);
        list = host.launch();
        RecyclerView grid = list.findViewById(R.id.recyclerView);
        ((AppBarLayout) list.findViewById(R.id.appBar)).setExpanded(false, false);
        ((GridLayoutManager) grid.getLayoutManager()).scrollToPositionWithOffset(index, 0);
        host.pass(100);
        // The app bar is collapsed without animation and the grid scrolled first, because
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        host.tap(grid.findViewHolderForAdapterPosition(index).itemView);
        play = host.next(list);
        board = play.findViewById(R.id.puzzleView);
        // Labels count from 1, so position 0 waits for "No.1 - " and leaves the size part open.
        waitForPicture(String.format("No.%d - ", index + 1));
    }

    /**
     * Waits until the picture with that label is on the board and the loading cover has gone.
     */
    private void waitForPicture(String label) throws Exception {
        host.waitFor(() -> text(R.id.imageLabel).startsWith(label));
        host.pass(1200);
    }

    private String text(int id) {
        return ((TextView) play.findViewById(id)).getText().toString();
    }

    private TextView dialogText(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void start() {
        host.click(play, R.id.touchStartView);
        host.pass(1000);
    }

    private void choose(int id) {
        host.tap(ShadowDialog.getLatestDialog().findViewById(id));
        host.pass(600);
    }

    @Test
    public void roundShufflesCountsAndEndsSolved() throws Exception {
        open(0, 0);
        assertEquals("No.1 - 2x2", text(R.id.imageLabel));
        // Puzzle 1 allows 30 seconds and 100 moves, and before start the board holds only the
        // original picture, shown.
        assertEquals("00:30", text(R.id.timeView));
        assertEquals("0100", text(R.id.moveView));
        assertEquals(1, board.getChildCount());
        assertEquals(View.VISIBLE, board.getChildAt(0).getVisibility());

        start();
        assertEquals(View.GONE, play.findViewById(R.id.touchStartView).getVisibility());
        // Start hides both the cover and the original.
        assertEquals(View.GONE, board.getChildAt(0).getVisibility());
        host.pass(2000);
        // After 1000 ms in start and these 2000 ms, the clock reads 00:29.
        assertEquals("00:29", text(R.id.timeView));

        // Whether a rightward drag moves a piece depends on the shuffle; if the counter still
        // reads 0100, the leftward drag is tried, so exactly one move is spent either way.
        host.drag(board, board.getWidth() / 2f, 0, false);
        if (text(R.id.moveView).equals("0100")) {
            host.drag(board, -board.getWidth() / 2f, 0, false);
        }
        assertEquals("0099", text(R.id.moveView));
        assertTrue(host.played(R.raw.flip));

        // Solving ends the round with PlayDoneDialog and shows the original again.
        host.solve(board);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PlayDoneDialog);
        assertEquals(View.VISIBLE, board.getChildAt(0).getVisibility());
    }

    @Test
    public void resultDialogGradesAndRetries() throws Exception {
        open(0, 0);
        start();
        host.solve(board);
        TextView label = dialogText(R.id.label);
        // Puzzle 1 solved right after start grades Perfect in the opaque blue 0xFF1E88E5, with a
        // ShineButton in the shine container; next is offered and skip is not.
        assertEquals("Perfect", label.getText());
        assertEquals(0xFF1E88E5, label.getCurrentTextColor());
        assertTrue(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.shineContainer))
                .getChildAt(0) instanceof ShineButton);
        assertEquals(View.VISIBLE, dialogText(R.id.next).getVisibility());
        assertEquals(View.GONE, dialogText(R.id.skipImage).getVisibility());
        assertTrue(host.played(R.raw.sound_win));

        // Retry closes the dialog and resets the same picture to its covered state with 100 moves.
        choose(R.id.retry);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, play.findViewById(R.id.touchStartView).getVisibility());
        assertEquals("No.1 - 2x2", text(R.id.imageLabel));
        assertEquals("0100", text(R.id.moveView));

        start();
        host.solve(board);
        choose(R.id.moveToList);
        // moveToList finishes PlayActivity.
        assertTrue(play.isFinishing());
    }

    @Test
    public void runningOutOfTimeLosesAndSkipMovesOn() throws Exception {
        open(0, 0);
        start();
        // 31 seconds runs past the 30-second clock. The result is a loss: the label gets the empty
        // string resource, skip is offered instead of next, the fail sound plays and the stored
        // index stays at 0.
        host.pass(31000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PlayDoneDialog);
        assertEquals(play.getString(R.string.empty), dialogText(R.id.label).getText());
        assertEquals(View.GONE, dialogText(R.id.next).getVisibility());
        assertEquals(View.VISIBLE, dialogText(R.id.skipImage).getVisibility());
        assertTrue(host.played(R.raw.sound_fail));
        assertEquals(0, PreferenceLoader.getLastImageIndex(play));

        // Skip loads puzzle 2 inside the same activity and starts nothing new.
        choose(R.id.skipImage);
        waitForPicture("No.2 - 2x3");
        assertNull(shadowOf(play).getNextStartedActivity());
    }

    @Test
    public void usingUpTheMovesLoses() throws Exception {
        open(0, 0);
        start();
        // Posting the "Move" event on RxBus 100 times uses up the 100 moves without a drag.
        for (int i = 0; i < 100; i++) {
            RxBus.get().post("Move", "Move");
        }
        host.pass(600);
        assertEquals("0000", text(R.id.moveView));
        assertEquals(play.getString(R.string.empty), dialogText(R.id.label).getText());
    }

    @Test
    public void quitDialogStopsTimerAndEachChoiceActs() throws Exception {
        open(0, 0);
        start();
        // Back during a round opens a dialog labelled with the picture and halts the clock, which
        // still reads the same three seconds later.
        host.back(play);
        assertEquals("No.1 - 2x2", dialogText(R.id.label).getText());
        String time = text(R.id.timeView);
        host.pass(3000);
        assertEquals(time, text(R.id.timeView));

        // Resume lets the clock run again.
        choose(R.id.resume);
        host.pass(2000);
        assertNotEquals(time, text(R.id.timeView));

        host.back(play);
        // Restart covers the board and puts the clock back to 00:30, and it stays there after a
        // resume until start is tapped.
        choose(R.id.restart);
        assertEquals(View.VISIBLE, play.findViewById(R.id.touchStartView).getVisibility());
        assertEquals("00:30", text(R.id.timeView));

        host.back(play);
        choose(R.id.resume);
        host.pass(2000);
        assertEquals("00:30", text(R.id.timeView));

        host.back(play);
        // Skip from the quit dialog moves on to puzzle 2 and raises the stored index to 1.
        choose(R.id.skipImage);
        waitForPicture("No.2 - 2x3");
        assertEquals(1, PreferenceLoader.getLastImageIndex(play));

        host.back(play);
        choose(R.id.quit);
        // Quit finishes the activity.
        assertTrue(play.isFinishing());
    }

    @Test
    public void closingRightAfterTheStartTapLeavesNoCallbackToCrash() throws Exception {
        open(0, 0);
        // Start is tapped and the screen closed at once; the test passes as long as nothing that
        // was scheduled after the start tap throws once everything is closed and a second has
        // passed.
        host.click(play, R.id.touchStartView);
        host.click(play, R.id.close);
        host.closeAll();
        host.pass(1000);
    }

    @Test
    public void eyeButtonFadesOriginalAndIgnoresTapsWhileFading() throws Exception {
        open(0, 0);
        start();
        ImageButton eye = play.findViewById(R.id.showOriginal);
        View original = board.getChildAt(0);
        assertEquals(R.drawable.ic_show, shadowOf(eye.getDrawable()).getCreatedFromResId());

        // The second click comes while the fade is running and is ignored, so a second later the
        // original is fully shown and the button carries the hide icon.
        eye.performClick();
        eye.performClick();
        host.pass(1000);
        assertEquals(View.VISIBLE, original.getVisibility());
        assertEquals(1f, original.getAlpha(), 0.01f);
        assertEquals(R.drawable.ic_hide, shadowOf(eye.getDrawable()).getCreatedFromResId());

        // A later tap fades the original out and brings back the show icon.
        host.tap(eye);
        host.pass(1000);
        assertEquals(View.GONE, original.getVisibility());
        assertEquals(R.drawable.ic_show, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void togglesSaveChoicesAndChangeNumbersMusicAndSound() throws Exception {
        open(0, 0);
        start();
        assertEquals("", Host.numbers(board));
        // Turning numbering on is saved and numbers a 2x2 board 1,2,3.
        host.click(play, R.id.numberOnOff);
        assertTrue(PreferenceLoader.isNumberingOn(play));
        assertEquals("1,2,3", Host.numbers(board));
        assertEquals(R.drawable.ic_number_on, icon(R.id.numberOnOff));

        host.click(play, R.id.bgmOnOff);
        assertTrue(PreferenceLoader.isBGMOn(play));
        assertEquals(R.drawable.ic_bgm_on, icon(R.id.bgmOnOff));
        // Music starts with the toggle. 3100 ms later its data source has changed, and after three
        // more such spans it is the first one again, so the tracks come round in a cycle.
        assertTrue(Host.music().isPlaying());
        DataSource first = shadowOf(Host.music()).getDataSource();
        host.pass(3100);
        assertTrue(Host.music().isPlaying());
        assertNotEquals(first, shadowOf(Host.music()).getDataSource());
        host.pass(3 * 3100);
        assertEquals(first, shadowOf(Host.music()).getDataSource());
        // With EMULATE the shadow player handles calls made in a wrong state as a device would.
        // Pause, toggle off, then resume must leave the music stopped on the first track.
        shadowOf(Host.music()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        BGMPlayer.getInstance().pause();
        host.click(play, R.id.bgmOnOff);
        BGMPlayer.getInstance().resume();
        host.idle();
        assertFalse(Host.music().isPlaying());
        assertEquals(first, shadowOf(Host.music()).getDataSource());
        assertEquals(R.drawable.ic_bgm_off, icon(R.id.bgmOnOff));

        // Two opposite half-cell drags make sure a piece moves and the flip sound plays; after
        // sound is turned off, the same pair plays nothing.
        host.drag(board, board.getWidth() / 2f, 0, true);
        host.drag(board, -board.getWidth() / 2f, 0, true);
        assertTrue(host.played(R.raw.flip));
        host.click(play, R.id.soundOnOff);
        assertFalse(PreferenceLoader.isSoundOn(play));
        assertEquals(R.drawable.ic_volume_off, icon(R.id.soundOnOff));
        host.drag(board, board.getWidth() / 2f, 0, true);
        host.drag(board, -board.getWidth() / 2f, 0, true);
        assertFalse(host.played(R.raw.flip));
    }

    @Test
    public void nextLoadsTheFollowingPictureAndTheLastOneCloses() throws Exception {
        open(0, 0);
        start();
        host.solve(board);
        // Next after a win loads puzzle 2 under the cover, waiting for start.
        choose(R.id.next);
        waitForPicture("No.2 - 2x3");
        assertEquals(View.VISIBLE, play.findViewById(R.id.touchStartView).getVisibility());

        // The last puzzle, No.100 - 8x8, is reached with 99 unlocked; skipping from it has no
        // picture to go to and closes the activity.
        open(99, 99);
        assertEquals("No.100 - 8x8", text(R.id.imageLabel));
        host.back(play);
        choose(R.id.skipImage);
        assertTrue(play.isFinishing());
    }

    @Test
    public void adsLoadQuietlyAndSkipGoesOnWithoutOne() throws Exception {
        open(0, 0);
        // Both layouts hold an AdView. Skip must go on to the next picture without starting an
        // activity, because the interstitial here never reports loaded.
        assertTrue(play.findViewById(R.id.adView) instanceof AdView);
        assertTrue(list.findViewById(R.id.adView) instanceof AdView);
        host.back(play);
        choose(R.id.skipImage);
        assertNull(shadowOf(play).getNextStartedActivity());
        waitForPicture("No.2 - 2x3");
    }

    private int icon(int id) {
        // The resource id the button's drawable was made from, which the toggle asserts compare
        // with the expected icons.
        return shadowOf(((ImageButton) play.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
