/*
 * Checks PuzzleView's shuffle and its drag release on the first list puzzle. The shuffle test
 * reinitialises the board with a blank 300x300 bitmap at several sizes and resets it 50 times per
 * size. After each reset it reads the private ayIndex grid by reflection and checks solvability by
 * parity. The drag test reads the move label to see which drags counted.
 */
package com.galrozo.imagepuzzle.play;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.galrozo.imagepuzzle.Host;
import com.galrozo.imagepuzzle.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PuzzleViewTest {
    @Rule
    public final Host host = new Host();
    private PlayActivity play;
    private PuzzleView board;

    @Before
    public void openFirstPuzzle() throws Exception {
        android.app.Activity list = host.launch();
        host.tap(Host.item(list, 0));
        play = host.next(list);
        board = play.findViewById(R.id.puzzleView);
        host.waitFor(() -> board.getChildCount() > 0);
        host.pass(1200);
    }

    @Test
    public void shuffleLeavesBoardsSolvableAndNeverSolved() {
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        int[][] sizes = {{2, 2}, {3, 3}, {4, 3}, {2, 5}};
        for (int[] size : sizes) {
            board.initialize(picture, size[0], size[1]);
            for (int round = 0; round < 50; round++) {
                board.reset();
                // ayIndex is indexed [x][y], with -1 in the blank cell.
                int[][] cells = (int[][]) Host.field(board, "ayIndex");
                int width = size[0];
                int height = size[1];
                int[] order = new int[width * height];
                int blankDistance = 0;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // The blank takes the last number, so a solved board reads 0 to n-1 in row
                        // order.
                        order[y * width + x] = cells[x][y] == -1 ? order.length - 1 : cells[x][y];
                        if (cells[x][y] == -1) {
                            // The blank's step distance from the bottom-right corner; for example,
                            // at (0,0) on a 3x3 board it is 2 + 2 = 4.
                            blankDistance = width - 1 - x + height - 1 - y;
                        }
                    }
                }
                boolean solved = true;
                int swaps = 0;
                // Each swap puts one value into its own slot, so the swap count has the parity of
                // the permutation.
                for (int i = 0; i < order.length; i++) {
                    solved &= order[i] == i;
                    while (order[i] != i) {
                        int other = order[i];
                        order[i] = order[other];
                        order[other] = other;
                        swaps++;
                    }
                }
                // No reset may deal a board that is already solved.
                assertFalse(solved);
                // Each slide is one swap and moves the blank one step, so a board can be solved
                // only when the permutation parity equals the parity of the blank's distance from
                // its home corner.
                assertEquals("solvable", blankDistance % 2, swaps % 2);
            }
        }
    }

    @Test
    public void releaseSnapsBackBeforeHalfACellAndCompletesTheSolvedBoard() {
        host.click(play, R.id.touchStartView);
        host.pass(1000);
        // Set to 2x2 after start, with the original hidden at once, so the drags reach the pieces.
        board.initialize(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888), 2, 2);
        board.showOriginalView(false, 0L);
        host.pass(100);
        float cell = board.getWidth() / 2f;

        // A drag of 0.3 of a cell snaps back and counts no move; 0.7 of a cell counts one, and no
        // result dialog follows.
        host.drag(board, cell * 0.3f, 0, false);
        assertEquals("0100", moves());
        host.drag(board, cell * 0.7f, 0, false);
        assertEquals("0099", moves());
        host.pass(600);
        assertNull(ShadowDialog.getLatestDialog());

        // The last drag is only 0.2 of a cell, but with the final flag set it still counts a move
        // and leads to the result dialog.
        host.drag(board, -cell * 0.2f, 0, true);
        assertEquals("0098", moves());
        host.pass(600);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PlayDoneDialog);
    }

    private String moves() {
        return ((TextView) play.findViewById(R.id.moveView)).getText().toString();
    }
}
