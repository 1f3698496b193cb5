/*
 * Builds PlayDoneDialog directly for a 2x2 Image given 100 seconds and 100 moves, and reads the
 * grade word it writes to its label. The second test then reads back what the dialog stored in
 * Realm for that index. grade sets the mode and what is left, shows the dialog and idles before
 * reading.
 */
package com.galrozo.imagepuzzle.play;

import android.widget.TextView;

import com.galrozo.imagepuzzle.Host;
import com.galrozo.imagepuzzle.R;
import com.galrozo.imagepuzzle.list.Image;
import com.galrozo.imagepuzzle.list.ImageListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PlayDoneDialogTest {
    @Rule
    public final Host host = new Host();
    private ImageListActivity list;

    @Before
    public void launch() {
        list = host.launch();
    }

    /**
     * The grade that the result dialog gives a round of puzzle index that ends with that much time
     * and those moves left, out of 100 seconds and 100 moves.
     */
    private String grade(int index, int mode, long timeLeft, int movesLeft) {
        Image image = new Image(index, 2, 2, 0, 0);
        image.setMode(mode);
        image.setTime(100);
        image.setMoved(100);
        PlayDoneDialog dialog = new PlayDoneDialog(list, action -> {
        });
        dialog.setCurrentImage(image);
        dialog.setRemainingTime(timeLeft);
        dialog.setRemainingMoves(movesLeft);
        dialog.showWithAnim();
        host.idle();
        return ((TextView) dialog.findViewById(R.id.label)).getText().toString();
    }

    @Test
    public void gradeFollowsTheModeAndItsBounds() {
        // In time mode, out of 100 seconds, 51 left is Perfect, 50 and 21 are Nice and 20 is Good.
        // In move mode, 60 moves left is Perfect and 10 is Good. A negative time or zero moves
        // left is Fail.
        assertEquals("Perfect", grade(0, Image.MODE_TIME, 51, 1));
        assertEquals("Nice", grade(0, Image.MODE_TIME, 50, 1));
        assertEquals("Nice", grade(0, Image.MODE_TIME, 21, 1));
        assertEquals("Good", grade(0, Image.MODE_TIME, 20, 1));
        assertEquals("Perfect", grade(0, Image.MODE_MOVE, 0, 60));
        assertEquals("Good", grade(0, Image.MODE_MOVE, 90, 10));
        assertEquals("Nice", grade(0, Image.MODE_TIME_MOVE, 40, 20));
        assertEquals("Fail", grade(0, Image.MODE_TIME, -1, 50));
        assertEquals("Fail", grade(0, Image.MODE_TIME, 90, 0));
    }

    @Test
    public void resultIsPostedOnlyWhenNoneOrAWorseOneIsStored() {
        // The stored grade only rises: Good is stored, then Nice replaces it, but a later Good or
        // Fail leaves Nice in place.
        grade(3, Image.MODE_TIME, 10, 1);
        assertEquals("Good", stored(3));
        grade(3, Image.MODE_TIME, 30, 1);
        assertEquals("Nice", stored(3));
        grade(3, Image.MODE_TIME, 10, 1);
        grade(3, Image.MODE_TIME, -1, 1);
        assertEquals("Nice", stored(3));
    }

    private static String stored(int index) {
        // The state field of the first Image stored with that index holds the grade word.
        return Realm.getDefaultInstance().where(Image.class).equalTo("index", index).findFirst().getState();
    }
}
