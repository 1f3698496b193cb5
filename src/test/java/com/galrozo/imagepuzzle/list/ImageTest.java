/*
 * Checks Image's derived time and move values and what survives a round trip through a Parcel.
 */
package com.galrozo.imagepuzzle.list;

import android.os.Parcel;

import com.galrozo.imagepuzzle.common.ImageState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {

    @Test
    public void timeComesFromThePiecesRoundedDownToFive() {
        // Each case is rows, columns and expected seconds; the last two constructor arguments stay
        // fixed.
        int[][] cases = {{2, 2, 30}, {3, 4, 40}, {4, 4, 65}, {5, 5, 105}, {6, 6, 155}, {7, 7, 215}, {8, 8, 290}};
        for (int[] c : cases) {
            assertEquals(c[0] + "x" + c[1], c[2], new Image(0, c[0], c[1], 4, 1000).getTime());
        }
    }

    @Test
    public void movesComeFromTheIndex() {
        // Pairs of index and expected moves; the value steps up at 11, 21, 31, 41, 51 and 71, and
        // index 101 gives 1000.
        int[][] cases = {{0, 100}, {10, 100}, {11, 400}, {20, 400}, {21, 700}, {31, 1000}, {41, 1500},
                {51, 2000}, {70, 2000}, {71, 2500}, {99, 2500}, {101, 1000}};
        for (int[] c : cases) {
            assertEquals("index " + c[0], c[1], new Image(c[0], 2, 2, 4, 1000).getMoved());
        }
    }

    @Test
    public void parcelKeepsAllButTheMode() {
        Image image = new Image(7, 3, 4, 4, 1000);
        image.setState(ImageState.Nice.name());
        image.setMode(Image.MODE_TIME_MOVE);
        Parcel parcel = Parcel.obtain();
        image.writeToParcel(parcel, 0);
        // Rewind before reading, or the copy would read past the written data.
        parcel.setDataPosition(0);
        Image copy = Image.CREATOR.createFromParcel(parcel);

        // Index 7 gives the four-digit asset name image0007.
        assertEquals("file:///android_asset/images/image0007.jpg", copy.getUri());
        assertEquals(7, copy.getIndex());
        assertEquals("Nice", copy.getState());
        assertEquals(3, copy.getRow());
        assertEquals(4, copy.getCol());
        assertEquals(image.getTime(), copy.getTime());
        assertEquals(image.getMoved(), copy.getMoved());
        // Mode is not carried: the copy comes back with MODE_TIME though the original had
        // MODE_TIME_MOVE.
        assertEquals(Image.MODE_TIME, copy.getMode());
    }
}
