/*
 * Checks that a result from the play screen reaches the list and the saved progress. One test
 * solves the first puzzle on its board and expects the next to unlock, the first to show the
 * Perfect colour and the app bar to change picture, all kept after a fresh launch. The other posts
 * a replay result for an earlier puzzle and expects only that item's colour to change.
 */
package com.galrozo.imagepuzzle.list;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.galrozo.imagepuzzle.Host;
import com.galrozo.imagepuzzle.R;
import com.galrozo.imagepuzzle.common.ImageList;
import com.galrozo.imagepuzzle.common.ImageState;
import com.galrozo.imagepuzzle.play.PlayActivity;
import com.galrozo.imagepuzzle.util.PreferenceLoader;
import com.hwangjr.rxbus.RxBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static com.galrozo.imagepuzzle.Host.item;
import static com.galrozo.imagepuzzle.Host.labelColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressTest {
    @Rule
    public final Host host = new Host();

    private ImageListActivity launch() throws Exception {
        ImageListActivity list = host.launch();
        // Waits for the first thumbnail and the app bar picture, which load off the main thread.
        host.waitFor(() -> ((ImageView) item(list, 0).findViewById(R.id.thumbnail)).getDrawable() != null
                && barPicture(list) != null);
        return list;
    }

    private static GlideBitmapDrawable barPicture(ImageListActivity list) {
        return (GlideBitmapDrawable) ((ImageView) list.findViewById(R.id.mainImage)).getDrawable();
    }

    @Test
    public void solvedPuzzleIsStoredUnlocksTheNextAndIsKept() throws Exception {
        PreferenceLoader.setLastImageIndex(RuntimeEnvironment.getApplication(), 0);
        ImageListActivity list = launch();
        GlideBitmapDrawable bar = barPicture(list);
        host.tap(item(list, 0));
        PlayActivity play = host.next(list);
        // The board fills with its pieces asynchronously; the time passed around the tap lets the
        // screen's opening steps run.
        host.waitFor(() -> ((android.view.ViewGroup) play.findViewById(R.id.puzzleView)).getChildCount() > 0);
        host.pass(1200);
        host.click(play, R.id.touchStartView);
        host.pass(1000);
        // Puzzle No.1 is 2x2, the size Host.solve handles.
        host.solve(play.findViewById(R.id.puzzleView));

        assertEquals(1, PreferenceLoader.getLastImageIndex(list));
        // Compared by reference: the bar must hold a newly loaded drawable.
        host.waitFor(() -> barPicture(list) != bar
                && ((ImageView) item(list, 1).findViewById(R.id.thumbnail)).getDrawable() != null);
        assertEquals(ImageState.Perfect.color, labelColor(item(list, 0)));
        assertEquals(View.GONE, item(list, 1).findViewById(R.id.lockCover).getVisibility());
        assertEquals(0xFF616161, labelColor(item(list, 1)));
        // The bar picture is 106 px wide, so (53, 53) lies near its middle; a different pixel
        // there shows the picture changed.
        assertNotEquals(bar.getBitmap().getPixel(53, 53), barPicture(list).getBitmap().getPixel(53, 53));

        // Destroys the activities only; what the app saved stays for the relaunch.
        host.closeAll();
        ImageListActivity again = launch();
        assertEquals(ImageState.Perfect.color, labelColor(item(again, 0)));
        assertEquals(View.GONE, item(again, 1).findViewById(R.id.lockCover).getVisibility());
    }

    @Test
    public void replayingAnEarlierPuzzleUnlocksNothingNew() throws Exception {
        PreferenceLoader.setLastImageIndex(RuntimeEnvironment.getApplication(), 1);
        ImageListActivity list = launch();
        Image replayed = ImageList.image.get(0);
        replayed.setState(ImageState.Nice.name());
        // Posts on the bus the result the play screen would send, so no game is played; idle lets
        // the list handle it.
        RxBus.get().post("Result", replayed);
        host.idle();

        assertEquals(1, PreferenceLoader.getLastImageIndex(list));
        assertEquals(ImageState.Nice.color, labelColor(item(list, 0)));
        // With the last index still 1, item 2 stays locked.
        assertEquals(View.VISIBLE, item(list, 2).findViewById(R.id.lockCover).getVisibility());
    }
}
