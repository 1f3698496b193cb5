/*
 * Shows a sliding-tile puzzle built from one image as an Android view. initialize scales and
 * center-crops the image to the grid, cuts it into square pieces and lays out their on-screen
 * cells, and reset shuffles them by random legal slides of the gap. Touches go through a
 * GestureDetector: the first scroll of a gesture picks the tile beside the gap and an axis, later
 * scrolls drag that tile within the span of its cell and the gap, and a fling or a plain release
 * commits the slide or snaps the tile back. ayIndex, the empty and selected coordinates, and the
 * current and available bounds are shared by the gesture, drawing and commit code, and onDraw
 * paints from them. Each committed slide posts a Move event on RxBus, plus a Complete event when
 * every piece is back in order. initialize must run before reset, and reset leaves the full-image
 * overlay visible, which blocks touches until it is hidden.
 */
package com.galrozo.imagepuzzle.play;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hwangjr.rxbus.RxBus;
import com.galrozo.imagepuzzle.PuzzleApplication;
import com.galrozo.imagepuzzle.util.MyLogger;
import com.galrozo.imagepuzzle.util.SoundUtil;

import java.util.ArrayList;
import java.util.Random;

public class PuzzleView extends FrameLayout {
    /**
     * Thickness in pixels of each grid line; every cell step adds one line, and widthPixel and
     * heightPixel count one line per gap plus one at each end.
     */
    private static final int LINE_WIDTH = 1;
    /**
     * Subtracted twice from the screen width when sizing pieces, and the starting padding until
     * initialize picks a width-based value.
     */
    private static final int MARGIN = 20;
    /**
     * Opaque fill for the gap cell, and for the home cell of a tile while that tile is being
     * dragged.
     */
    private static final int EMPTY_COLOR = 0xff444444;
    private static final int NUMBER_COLOR_DEF = 0x7f333333;
    private static final int NUMBER_COLOR_SHADOW_DEF = 0x7feeeeee;
    /**
     * Number of random gap moves per shuffle; doubled when either grid dimension is 5 or more.
     */
    private static final int SHUFFLE_CONT = 600;
    /**
     * None means the current gesture has not chosen a tile yet; the other values name the way the
     * selected tile travels toward the gap.
     */
    private enum Direction { None, Left, Right, Up, Down };

    /**
     * Pieces in original order, cut left to right and top to bottom, so each value stored in
     * ayIndex is an index into this list.
     */
    private ArrayList<Bitmap> alBitmaps;
    /**
     * Indexed [x][y], with x up to rowCount - 1 across and y up to colCount - 1 down; each cell
     * holds the piece index shown there, or -1 for the gap. Solved means cell [x][y] holds
     * rowCount * y + x.
     */
    private int[][] ayIndex = null;
    /**
     * Position of the -1 cell in ayIndex; shuffle and switchTile update these together with the
     * array.
     */
    private int emptyX, emptyY;
    /**
     * Grid cell of the tile being dragged, or -1 for both while no tile is chosen; drawing uses
     * them to paint that tile at currentBound instead of in its cell.
     */
    private int selectedX, selectedY;

    /**
     * On-screen rectangle of each grid cell, indexed like ayIndex and fixed after splitImage;
     * pieces move by swapping ayIndex values, never by changing these rectangles.
     */
    private Rect[][] ayBounds = null;
    /**
     * Where the dragged tile is drawn right now; null when no drag is in progress.
     */
    private Rect currentBound;
    /**
     * Span covering the dragged tile's cell and the gap cell along the move axis; currentBound is
     * clamped into it.
     */
    private Rect availableBound;

    private Paint paint = null;

    /**
     * Inner padding of the view; it also offsets the grid origin in drawLine and splitImage.
     */
    private int padding = MARGIN;
    /**
     * Grid width in pixels: rowCount pieces plus rowCount + 1 lines. heightPixel is built the same
     * way from colCount.
     */
    private int widthPixel = 0;
    private int heightPixel = 0;
    /**
     * rowCount counts cells across (the x axis) and colCount counts cells down (the y axis), which
     * is how every loop over ayIndex uses them.
     */
    private int rowCount = 0;
    private int colCount = 0;
    /**
     * Side of one square piece in pixels, set by initialize.
     */
    private int pieceSize = 0;

    /**
     * Text color of the piece numbers; mutedColor below is used for the grid lines and the number
     * shadows.
     */
    private int vibrantColor = NUMBER_COLOR_DEF;
    private int mutedColor = NUMBER_COLOR_SHADOW_DEF;

    /**
     * Starts null, so commit skips its switch if it runs before any onDown.
     */
    private Direction direction;
    private GestureDetector gestureDetector;
    private boolean isShownNumber = false;
    /**
     * Set by the overlay fade listener and by setAnimatingOriginalView; read only through
     * isAnimatingOriginalView().
     */
    private boolean isAnimatingOriginalView = false;
    /**
     * While true, every touch event is swallowed; initialize clears it.
     */
    private boolean isDisallowTouch = false;

    /**
     * Child view showing the whole scaled image over the grid. While it is visible it blocks
     * touches, and onDraw also paints it faintly behind non-square grids.
     */
    private ImageView originalView;

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PuzzleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout does not call onDraw by default; without this, the grid and pieces would
        // never be painted.
        setWillNotDraw(false);

        // Every callback returns true so the detector keeps tracking the gesture; onDown clears
        // the previous gesture's axis and selection.
        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                direction = Direction.None;
                selectedX = -1;
                selectedY = -1;
                return true;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return true;    /** do nothing */
            }

            // The first scroll of a gesture fixes the axis by the larger of the two distances and
            // selects the tile next to the gap that can slide into it; later scrolls only drag
            // that tile.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                /** 방향 정하기 */
                if (direction == Direction.None) {
                    /** 방향 설정 전임 */
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        /** 좌우 이동 */
                        if (distanceX < 0) {
                            /** 오른쪽으로 슬라이딩 */
                            if (emptyX <= 0) return true;
                            // GestureDetector distances are previous minus current position, so a
                            // negative distanceX means the finger moved right and the tile left of
                            // the gap (emptyX - 1) follows. The guard above drops the scroll when
                            // the gap is in the leftmost column, where no such tile exists.
                            direction = Direction.Right;
                            selectedX = emptyX - 1;
                            selectedY = emptyY;
                            // The allowed span runs from the left edge of the selected cell to the
                            // right edge of the gap, two pieces plus one line wide.
                            availableBound.left = ayBounds[selectedX][selectedY].left;
                            availableBound.right = ayBounds[emptyX][emptyY].right;
                        } else {
                            /** 왼쪽으로 슬라이딩 */
                            if (emptyX >= rowCount - 1) return true;
                            // The finger moved left: the tile right of the gap slides left, and
                            // the span runs from the gap's left edge to that tile's right edge.
                            direction = Direction.Left;
                            selectedX = emptyX + 1;
                            selectedY = emptyY;
                            availableBound.left = ayBounds[emptyX][emptyY].left;
                            availableBound.right = ayBounds[selectedX][selectedY].right;
                        }
                        // The span keeps the height of the gap's row, so the tile cannot leave
                        // that row.
                        availableBound.top = ayBounds[emptyX][emptyY].top;
                        availableBound.bottom = ayBounds[emptyX][emptyY].bottom;

                        if (currentBound != null) { currentBound = null; }
                        // A copy, so dragging changes only currentBound and leaves the cell's
                        // rectangle in ayBounds intact.
                        currentBound = new Rect(ayBounds[selectedX][selectedY]);
                    } else {
                        /** 상하 이동 */
                        if (distanceY < 0) {
                            /** 아래로 슬라이딩 */
                            if (emptyY <= 0) return true;
                            // A negative distanceY means the finger moved down, so the tile above
                            // the gap follows; a gap in the top row has no such tile.
                            direction = Direction.Down;
                            selectedX = emptyX;
                            selectedY = emptyY - 1;
                            availableBound.top = ayBounds[selectedX][selectedY].top;
                            availableBound.bottom = ayBounds[emptyX][emptyY].bottom;
                        } else {
                            /** 위로 슬라이딩 */
                            if (emptyY >= colCount - 1) return true;
                            // The finger moved up: the tile below the gap slides up into it.
                            direction = Direction.Up;
                            selectedX = emptyX;
                            selectedY = emptyY + 1;
                            availableBound.top = ayBounds[emptyX][emptyY].top;
                            availableBound.bottom = ayBounds[selectedX][selectedY].bottom;
                        }
                        // The span keeps the width of the gap's column, so the tile cannot leave
                        // that column.
                        availableBound.left = ayBounds[emptyX][emptyY].left;
                        availableBound.right = ayBounds[emptyX][emptyY].right;

                        if (currentBound != null) { currentBound = null; }
                        currentBound = new Rect(ayBounds[selectedX][selectedY]);
                    }
                }
                /** 찾아진 방향에 따라 이동하기 */
                if (direction == Direction.Left || direction == Direction.Right) {
                    // Distances are truncated to int and move subtracts them, so currentBound
                    // follows the finger.
                    PuzzleView.this.move((int)distanceX, 0);
                } else if (direction == Direction.Up || direction == Direction.Down) {
                    PuzzleView.this.move(0, (int)distanceY);
                }
                invalidate();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
            }

            // Any fling finishes the slide at once by placing the tile fully on the gap, whatever
            // the fling's direction. commit does nothing here if no tile was chosen, but the flip
            // sound still plays.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                commit(true);
                SoundUtil.getInstance().flip(getContext());
                invalidate();
                return true;
            }
        });
    }

    /**
     * Paints nothing until initialize has created paint, and nothing again after destroy clears
     * it.
     */
    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        if (paint != null) {
            /** Original Image를 넣는다. */
            if (originalView != null && rowCount != colCount) {
                // initialize sets this image with setImageBitmap, which wraps it in a
                // BitmapDrawable, so the cast holds for the view created there.
                Bitmap origin = ((BitmapDrawable)originalView.getDrawable()).getBitmap();
                if (origin != null) {
                    // Alpha 80 of 255 paints the full image faintly under the grid; this happens
                    // only when rowCount and colCount differ.
                    paint.setAlpha(80);
                    c.drawBitmap(origin, padding, padding, paint);
                }
            }
            // The order matters: lines first, then pieces over them, then numbers so they stay on
            // top of the dragged tile.
            drawLine(c);    /** Grid 선을 그린다. */

            drawPiece(c);   /** 그림조각을 그린다. */

            if (isShownNumber) {
                drawNumbering(c);   /** 그림조각 번호를 그린다. */
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the full-image overlay is on screen the touch is swallowed, so no slide can start.
        if (originalView != null && originalView.getVisibility() == View.VISIBLE) {
            /** slide하기전에 원본화면을 보이는 상태에서 slide진행하면
             * 슬라이드가 다 완성되지 못하고 중지되는 경우가 있다.
             * */
            return true;
        }
        if (isDisallowTouch) {
            return true;
        }
        // The detector consumes down, scroll and fling events. An up event it does not consume,
        // such as the end of a slow drag, falls through to the switch below.
        if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            // A release without a fling lets commit(false) decide from the tile's position whether
            // the slide happened; the flip sound plays either way.
            case MotionEvent.ACTION_UP:
                this.commit(false);
                SoundUtil.getInstance().flip(getContext());
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Walks the grid through ayIndex. The gap and the dragged tile's home cell get the EMPTY_COLOR
     * fill, and every other cell gets its piece bitmap at the cell's top-left. The dragged tile is
     * drawn last, at currentBound, so it lies on top.
     */
    private void drawPiece(Canvas c) {
        for (int i = 0; i < colCount; i++) {
            for (int j = 0; j < rowCount; j++) {
                int index = ayIndex[j][i];
                if (index == -1) {
                    /** empty */
                    paint.setColor(EMPTY_COLOR);
                    c.drawRect(ayBounds[j][i], paint);
                } else {
                    // Matching is by piece index; indices are distinct, so only the selected cell
                    // matches.
                    if ((selectedX != -1 && selectedY != -1)
                            && (index == ayIndex[selectedX][selectedY])) {
                        /** 선택된 piece */
                        paint.setColor(EMPTY_COLOR);
                        c.drawRect(ayBounds[j][i], paint);
                    } else {
                        c.drawBitmap(alBitmaps.get(index), ayBounds[j][i].left, ayBounds[j][i].top, paint);
                    }
                }
            }
        }
        // The tile bitmap is looked up through the selected cell in ayIndex, so both the bound and
        // the selection must be set.
        if (currentBound != null) {
            if (selectedX != -1 && selectedY != -1) {
                c.drawBitmap(alBitmaps.get(ayIndex[selectedX][selectedY]), currentBound.left, currentBound.top, paint);
            }
        }
    }

    /**
     * Draws each piece's original position plus one. For example, with rowCount 4 the solved cell
     * [1][2] holds 4 * 2 + 1 = 9 and shows 10. The loop skips the gap and the dragged tile, and
     * the dragged tile's number is drawn last at currentBound.
     */
    private void drawNumbering(Canvas c) {
        for (int i = 0; i < colCount; i++) {
            for (int j = 0; j < rowCount; j++) {
                int index = ayIndex[j][i];
                if (index == -1) continue;  /** empty */
                if (selectedX != -1 && selectedY != -1
                        && index == ayIndex[selectedX][selectedY]) continue;    /** 선택된 piece는 제외한다. */
                /** 그림조각 그림자 그린다. */
                paint.setColor(mutedColor);
                // The shadow goes one pixel down-right in mutedColor, then the text one pixel
                // up-left in vibrantColor. Adding descent to the cell's center puts the text
                // baseline near the middle.
                c.drawText(String.valueOf(ayIndex[j][i] + 1),
                        ayBounds[j][i].centerX() + 1,
                        ayBounds[j][i].centerY() + paint.descent() + 1,
                        paint);
                /** 그림조각 글자 그린다. */
                paint.setColor(vibrantColor);
                c.drawText(String.valueOf(ayIndex[j][i] + 1),
                        ayBounds[j][i].centerX() - 1,
                        ayBounds[j][i].centerY() + paint.descent() - 1,
                        paint);
            }
        }
        /** 선택된 piece의 번호도 그린다. */
        if (currentBound != null) {
            if (selectedX != -1 && selectedY != -1) {
                paint.setColor(mutedColor);
                /** 그림자 */
                c.drawText(String.valueOf(ayIndex[selectedX][selectedY] + 1),
                        currentBound.centerX() + 1,
                        currentBound.centerY() + paint.descent() + 1,
                        paint);
                /** 글자 */
                paint.setColor(vibrantColor);
                c.drawText(String.valueOf(ayIndex[selectedX][selectedY] + 1),
                        currentBound.centerX() - 1,
                        currentBound.centerY() + paint.descent() - 1,
                        paint);
            }
        }
    }

    /**
     * Draws colCount + 1 horizontal and rowCount + 1 vertical lines, LINE_WIDTH thick and
     * pieceSize + LINE_WIDTH apart, so each line lands in the one-pixel gap splitImage leaves
     * between cells.
     */
    private void drawLine(Canvas c) {
        int l = padding;
        /** view가 정방형이 아닌경우 상하 중심이 되도록 조정한다. */
        int t = padding;
        // The shorter side is shifted by half the difference to center the grid in the square
        // view. For example, rowCount 4, colCount 3 and pieceSize 100 give widthPixel 405 and
        // heightPixel 304, so t starts 50 pixels lower.
        if (heightPixel != widthPixel) {
            if (widthPixel > heightPixel) {
                t += (widthPixel - heightPixel) / 2;
            } else {
                l += (heightPixel - widthPixel) / 2;
            }
        }
        paint.setColor(mutedColor);
        /** 가로선 그림 */
        for (int i = 0; i <= colCount; i++) {
            c.drawRect(l, t, widthPixel + l, t + LINE_WIDTH, paint);
            t += pieceSize + LINE_WIDTH;
        }
        /** 세로선 그림 */
        l = padding;
        t = padding;
        if (heightPixel != widthPixel) {
            if (widthPixel > heightPixel) {
                t += (widthPixel - heightPixel) / 2;
            } else {
                l += (heightPixel - widthPixel) / 2;
            }
        }
        for (int i = 0; i <= rowCount; i++) {
            c.drawRect(l, t, l + LINE_WIDTH, heightPixel + t, paint);
            l += pieceSize + LINE_WIDTH;
        }
    }

    /** public methods zone */
    public void setMutedColor(int mutedColor) {
        // Used for the grid lines and number shadows; there is no invalidate here, so the change
        // shows on the next redraw.
        this.mutedColor = mutedColor;
    }

    /**
     * Color of the number text; like setMutedColor, it takes effect on the next redraw.
     */
    public void setVibrantColor(int vibrantColor) {
        this.vibrantColor = vibrantColor;
    }

    /**
     * Toggles the piece numbers and redraws at once.
     */
    public void showNumbering(boolean show) {
        this.isShownNumber = show;
        invalidate();
    }

    /**
     * Fades the full-image overlay over duration milliseconds. The overlay is made visible first,
     * so a fade-out also starts from a shown view; on hide it is set GONE when alpha reaches 0,
     * which lets touches through again. Below Lollipop there is no fade: hide is immediate, and
     * show only makes the overlay visible.
     */
    public void showOriginalView(final boolean show, long duration) {
        MyLogger.d(">> showOriginalView(" + show + ", " + duration + ")");
        if (originalView != null) {
            originalView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Alpha runs from 0 to 1 for show and from 1 to 0 for hide.
                ValueAnimator animator = ValueAnimator.ofFloat(show ?0 :1, show ?1 :0);
                animator.setDuration(duration);
                animator.addUpdateListener(va -> {
                    float value = (float) va.getAnimatedValue();
                    if (originalView != null) {
                        originalView.setAlpha(value);
                        if (!show) {
                            // A hide that runs to the end delivers exactly 0 as its last value,
                            // and that is when the overlay is set GONE.
                            if (value == 0) {
                                originalView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                // The flag is set in onAnimationStart and cleared in onAnimationEnd;
                // onAnimationCancel leaves it unchanged.
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        isAnimatingOriginalView = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        isAnimatingOriginalView = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                animator.start();
            } else {
                if (!show) {
                    originalView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * True while the overlay is VISIBLE, including during a fade-out until alpha reaches 0.
     */
    public boolean isShownOriginalView() {
        return (originalView != null) && (originalView.getVisibility() == View.VISIBLE);
    }

    public boolean isAnimatingOriginalView() {
        return isAnimatingOriginalView;
    }

    /**
     * Lets callers set the flag directly; the fade listener also overwrites it when an animation
     * starts and ends.
     */
    public void setAnimatingOriginalView(boolean animating) {
        isAnimatingOriginalView = animating;
    }

    /**
     * While true, onTouchEvent swallows every event; initialize resets this to false.
     */
    public void setDisallowTouch(boolean disallowTouch) {
        this.isDisallowTouch = disallowTouch;
    }

    /**
     * Sizes the grid from the screen width, resizes this view to a square, builds the pieces and
     * replaces any child with a new overlay. It needs existing layout params, since it writes
     * their width and height. If scaling fails, the sizes are still applied but the pieces, paint
     * and overlay are not rebuilt.
     */
    public void initialize(Bitmap image, int row, int col) {
        isDisallowTouch = false;
        /** Grid 생성하기 */
        rowCount = row;
        colCount = col;
        /** 화면 너비 얻기 */
        int wid = ((PuzzleApplication)getContext().getApplicationContext()).getScreenWidth();
        // Padding shrinks with screen width: 720 to 800 gives 10, 480 to 719 gives 8, under 480
        // gives 4. Wider screens keep the current value, which is MARGIN at first.
        if (720 <= wid && wid <= 800) {
            padding = 10;  /** 위치조정 */
        } else if (480 <= wid && wid < 720) {
            padding = 8;
        } else if (wid < 480) {
            padding = 4;
        }

        /** Grid Size 계산 */
        if (rowCount > colCount) {
            /** padding은 2번 계산해준다.(좌우) 왜냐하면 마지막 점선이 끝에 닿을 수 있기때문에('피스'사이에 하나씩 + 제일끝에 하나) */
            pieceSize = (wid - MARGIN * 2 - padding * 2 - (rowCount + 1)* LINE_WIDTH) / rowCount;
        } else {
            // pieceSize is fitted to the larger count so the longer side fits the width. For
            // example, width 720, padding 10 and a 4 by 4 grid give (720 - 40 - 20 - 5) / 4 = 163,
            // and integer division drops the remainder.
            pieceSize = (wid - MARGIN * 2 - padding * 2 - (colCount + 1)* LINE_WIDTH) / colCount;
        }
        // Pieces plus one line per gap and one at each end: 163 * 4 + 5 = 657 in that example.
        widthPixel = pieceSize * rowCount + (rowCount + 1) * LINE_WIDTH;
        heightPixel = pieceSize * colCount + (colCount + 1) * LINE_WIDTH;
        /** padding을 계산한다.
         * 정방형이 되도록 한다. */
        wid = (widthPixel > heightPixel) ?widthPixel :heightPixel;
        // The view becomes a square of the longer grid side plus padding on both sides (657 + 20 =
        // 677 here). On a non-square grid the shorter side leaves room, which drawLine and
        // splitImage center within.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = wid + padding * 2;
        params.height = wid + padding * 2;
        this.setPadding(padding, padding, padding, padding);
        this.setLayoutParams(params);

        /** Image를 Grid Size에 맞추어 분할기반 초기화 */
        Bitmap scaledImage = scaledImage(image);
        // scaledImage returns null on any exception; in that case nothing below runs.
        if (scaledImage != null) {
            Bitmap cropImage = cropBitmap(scaledImage);
            splitImage(cropImage);

            // Text is a third of a piece tall and centered on the x passed to drawText.
            paint = new Paint();
            paint.setTextSize(pieceSize / 3);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);

            // A fresh span and no selection, so no drag state from an earlier image carries over.
            availableBound = new Rect();
            selectedX = -1;
            selectedY = -1;

            // Removes the previous overlay before adding one that shows the scaled image, not the
            // cropped one, stretched over the square grid area with FIT_XY.
            removeAllViews();
            originalView = new ImageView(getContext());
            originalView.setLayoutParams(new FrameLayout.LayoutParams(wid, wid));
            originalView.setScaleType(ImageView.ScaleType.FIT_XY);
            originalView.setImageBitmap(scaledImage);
            addView(originalView);
        }
    }

    /**
     * Clears the drag state, shows the overlay and shuffles, so the new game stays behind the full
     * image until showOriginalView(false, ...) hides it. It needs a successful initialize first,
     * because originalView is used without a check.
     */
    public void reset() {
        MyLogger.d(">> reset()");
        availableBound = new Rect();
        selectedX = -1;
        selectedY = -1;
        direction = Direction.None;
        originalView.setVisibility(View.VISIBLE);
        // The shuffle starts from the current layout, not from a restored solved one.
        shuffle();
        invalidate();
    }

    /**
     * Scales the image to cover the grid's piece area while keeping its aspect ratio, and falls
     * back to stretching it to the exact size. An image that already has the exact size is
     * returned unchanged.
     */
    private Bitmap scaledImage(Bitmap image) {
        try {
            // The target is the piece area with the lines excluded: pieceSize * rowCount by
            // pieceSize * colCount.
            int w = widthPixel - (rowCount + 1) * LINE_WIDTH;
            int h = heightPixel - (colCount + 1) * LINE_WIDTH;
            /** 가로세로가 모두 맞는 이미지만 그대로 사용한다.*/
            if (w != image.getWidth() || h != image.getHeight()) {
                float ratio = 1;
                int nw, nh;
                int bmpW = image.getWidth();
                int bmpH = image.getHeight();
                // A taller image is first fitted to the width; if either side then falls short, it
                // is fitted to the height instead. For example, a 1000 by 2000 image and a 652 by
                // 489 target give a ratio of 0.652 and a 652 by 1304 result, which covers the
                // target.
                if (bmpW < bmpH) {
                    /** 세로가 긴 사각형 */
                    ratio = ((float)w / (float)bmpW);
                    nw = (int)(bmpW * ratio);
                    nh = (int)(bmpH * ratio);
                    if ((nw < w) || (nh < h)) {
                        ratio = ((float)h / (float)bmpH);
                        nw = (int)(bmpW * ratio);
                        nh = (int)(bmpH * ratio);
                    }
                } else {
                    /** 가로가 긴 사각형 */
                    ratio = ((float)h / (float)bmpH);
                    // A wide or square image is first fitted to the height; for example, 2000 by
                    // 1000 into 652 by 652 gives a ratio of 0.652 and 1304 by 652.
                    nw = (int)(bmpW * ratio);
                    nh = (int)(bmpH * ratio);
                    if ((nw < w) || (nh < h)) {
                        ratio = ((float)w / (float)bmpW);
                        nw = (int)(bmpW * ratio);
                        nh = (int)(bmpH * ratio);
                    }
                }
                // Truncating to int can leave a side one pixel short; the image is then stretched
                // to exactly w by h, so cropBitmap gets at least the target size.
                if ((nw < w) || (nh < h)) {
                    nw = w;
                    nh = h;
                }
                image = Bitmap.createScaledBitmap(image, nw, nh, true);
            }
        } catch (Exception e) {
            // Any exception is printed and turned into a null result.
            e.printStackTrace();
            image = null;
        }
        return image;
    }

    /**
     * Cuts the centered w by h region out of the scaled image. For example, a 652 by 1304 source
     * and a 652 by 489 target give x = 0 and y = (1304 - 489) / 2 = 407.
     */
    private Bitmap cropBitmap(Bitmap bitmap) {
        int sW = bitmap.getWidth();  // source width
        int sH = bitmap.getHeight();  // source height
        int w = widthPixel - (rowCount + 1) * LINE_WIDTH;  // dest width
        int h = heightPixel - (colCount + 1) * LINE_WIDTH;  // dest height
        int x = 0;  // source x
        int y = 0;  // source y

        if (sW > w)
            x = (sW - w) / 2;
        if (sH > h)
            y = (sH - h) / 2;

        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }
    /**
     * Grid Size에 맞추어 분할기반 초기화
     */
    private void splitImage(Bitmap image) {
        // The list is reused across initializations, and both grids are rebuilt for the new size.
        if (alBitmaps == null) {
            alBitmaps = new ArrayList<>();
        } else {
            alBitmaps.clear();
        }

        ayIndex = null;
        ayBounds = null;
        ayIndex = new int[rowCount][colCount];
        ayBounds = new Rect[rowCount][colCount];

        int left = 0;
        int top = 0;
        // Screen positions start inside the padding and the first grid line. The source offsets
        // left and top start at 0 and step by pieceSize only, because the image has no lines.
        int dLeft = padding + LINE_WIDTH;     /** 그림조각 실제표시 x좌표값(선 너비값 추가) */
        int dTop = padding + LINE_WIDTH;	    /** 그림조각 실제표시 y좌표값(선 너비값 추가) */
        if (heightPixel != widthPixel) {
            if (widthPixel > heightPixel) {
                dTop += (widthPixel - heightPixel) / 2;
            } else {
                dLeft += (heightPixel - widthPixel) / 2;
            }
        }
        for (int i = 0; i < colCount; i++) {
            for (int j = 0; j < rowCount; j++) {
                // Pieces are cut row by row, so their list position is rowCount * i + j, the same
                // value stored in ayIndex below.
                Bitmap bmp = Bitmap.createBitmap(image, left, top, pieceSize, pieceSize);
                if (bmp != null) {
                    alBitmaps.add(bmp);
                }
                ayIndex[j][i] = rowCount * i + j;
                // Each next cell starts pieceSize + LINE_WIDTH further on, leaving one pixel for
                // the grid line that drawLine paints.
                ayBounds[j][i] = new Rect(dLeft, dTop, dLeft + pieceSize, dTop + pieceSize);

                left += pieceSize;
                dLeft += pieceSize + LINE_WIDTH;
            }
            left = 0;
            top += pieceSize;

            // Back to the first column for the next row, with the same horizontal centering as at
            // the start.
            dLeft = padding + LINE_WIDTH;
            if (heightPixel != widthPixel && widthPixel < heightPixel) {
                dLeft += (heightPixel - widthPixel) / 2;
            }
            dTop += pieceSize + LINE_WIDTH;
        }
        /** 마지막 칸을 비워둔다. */
        emptyX = rowCount - 1;
        // The bottom-right cell becomes the gap; its piece stays in alBitmaps but is not drawn
        // while the cell holds -1.
        emptyY = colCount - 1;
        ayIndex[emptyX][emptyY] = -1;
        moveCenter();
    }

    private void moveCenter() {
    }

    /**
     * Shifts the dragged tile by the negated scroll distance along one axis, then clamps it into
     * availableBound if it would leave it. A nonzero dx means a horizontal move; anything else is
     * handled as vertical, so a horizontal step truncated to 0 moves nothing.
     */
    private void move(int dx, int dy) {
        if (currentBound == null) {
            return;
        }
        if (Math.abs(dx) > 0) {
            /** 좌우 이동 */
            currentBound.left -= dx;
            currentBound.right -= dx;
            // Clamping snaps the tile to an end of the span chosen by its center; a tile pushed
            // past the gap lands exactly on the gap cell.
            if (!availableBound.contains(currentBound)) {
                findCommitedBoundX();
            }
        } else {
            /** 상하 이동 */
            currentBound.top -= dy;
            currentBound.bottom -= dy;
            if (!availableBound.contains(currentBound)) {
                findCommitedBoundY();
            }
        }
    }

    /**
     * Walks the gap shuffleCount random steps, each swapping it with an in-bounds neighbour, so
     * the puzzle can always be solved by sliding the tiles back.
     */
    private void shuffle() {
        Random rand = new Random();
        int n;
        int shuffleCount = 0;
        // 600 steps when both counts are under 5, and 1200 otherwise.
        if (rowCount < 5 && colCount < 5) {
            shuffleCount = SHUFFLE_CONT;
        } else {
            shuffleCount = SHUFFLE_CONT * 2;
        }
        for (int i = 0; i < shuffleCount; i++) {
            /** 0. 빈칸이 꼭지점에 있는경우 */
            if (emptyX == 0 && emptyY == 0) {
                // A corner cell has two neighbours, so a coin flip picks one; the other three
                // corner branches work the same way.
                if (rand.nextBoolean()) {
                    /** swap with right side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX + 1][emptyY];
                    ayIndex[emptyX + 1][emptyY] = -1;
                    emptyX++;
                } else {
                    /** swap with down side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX][emptyY + 1];
                    ayIndex[emptyX][emptyY + 1] = -1;
                    emptyY++;
                }
            } else if (emptyX == rowCount - 1 && emptyY == 0) {
                if (rand.nextBoolean()) {
                    /** swap with left side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX - 1][emptyY];
                    ayIndex[emptyX - 1][emptyY] = -1;
                    emptyX--;
                } else {
                    /** swap with down side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX][emptyY + 1];
                    ayIndex[emptyX][emptyY + 1] = -1;
                    emptyY++;
                }
            } else if (emptyX == 0 && emptyY == colCount - 1) {
                if (rand.nextBoolean()) {
                    /** swap with right side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX + 1][emptyY];
                    ayIndex[emptyX + 1][emptyY] = -1;
                    emptyX++;
                } else {
                    /** swap with top side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX][emptyY - 1];
                    ayIndex[emptyX][emptyY - 1] = -1;
                    emptyY--;
                }
            } else if (emptyX == rowCount - 1 && emptyY == colCount - 1) {
                if (rand.nextBoolean()) {
                    /** swap with left side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX - 1][emptyY];
                    ayIndex[emptyX - 1][emptyY] = -1;
                    emptyX--;
                } else {
                    /** swap with top side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX][emptyY - 1];
                    ayIndex[emptyX][emptyY - 1] = -1;
                    emptyY--;
                }
            }
            /** 1. 빈칸이 가장자리에 있는경우 */
            else if (emptyX == 0) {
                // An edge cell outside the corners has three neighbours, chosen with nextInt(3);
                // the step that would leave the grid is not offered.
                n = rand.nextInt(3);
                if (n == 0) {       /** left move disabled */
                    /** swap with top side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX][emptyY - 1];
                    ayIndex[emptyX][emptyY - 1] = -1;
                    emptyY--;
                } else if (n == 1) {
                    /** swap with down side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX][emptyY + 1];
                    ayIndex[emptyX][emptyY + 1] = -1;
                    emptyY++;
                } else {
                    /** swap with right side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX + 1][emptyY];
                    ayIndex[emptyX + 1][emptyY] = -1;
                    emptyX++;
                }
            } else if (emptyX == rowCount - 1) {
                n = rand.nextInt(3);
                if (n == 0) {       /** right move disabled */
                    /** swap with top side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX][emptyY - 1];
                    ayIndex[emptyX][emptyY - 1] = -1;
                    emptyY--;
                } else if (n == 1) {
                    /** swap with down side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX][emptyY + 1];
                    ayIndex[emptyX][emptyY + 1] = -1;
                    emptyY++;
                } else {
                    /** swap with left side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX - 1][emptyY];
                    ayIndex[emptyX - 1][emptyY] = -1;
                    emptyX--;
                }
            } else if (emptyY == 0) {
                n = rand.nextInt(3);
                if (n == 0) {       /** top move disabled */
                    /** swap with right side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX + 1][emptyY];
                    ayIndex[emptyX + 1][emptyY] = -1;
                    emptyX++;
                } else if (n == 1) {
                    /** swap with left side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX - 1][emptyY];
                    ayIndex[emptyX - 1][emptyY] = -1;
                    emptyX--;
                } else {
                    /** swap with down side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX][emptyY + 1];
                    ayIndex[emptyX][emptyY + 1] = -1;
                    emptyY++;
                }
            } else if (emptyY == colCount - 1) {
                n = rand.nextInt(3);
                if (n == 0) {       /** down move disabled */
                    /** swap with right side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX + 1][emptyY];
                    ayIndex[emptyX + 1][emptyY] = -1;
                    emptyX++;
                } else if (n == 1) {
                    /** swap with left side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX - 1][emptyY];
                    ayIndex[emptyX - 1][emptyY] = -1;
                    emptyX--;
                } else {
                    /** swap with top side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX][emptyY - 1];
                    ayIndex[emptyX][emptyY - 1] = -1;
                    emptyY--;
                }
            }
            /** 2. 그외 단계(중심부)인경우 */
            else {
                // An interior cell picks among all four neighbours.
                n = rand.nextInt(4);
                if (n == 0) {             /** swap with right side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX + 1][emptyY];
                    ayIndex[emptyX + 1][emptyY] = -1;
                    emptyX++;
                } else if (n == 1) {      /** swap with left side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX - 1][emptyY];
                    ayIndex[emptyX - 1][emptyY] = -1;
                    emptyX--;
                } else if (n == 2) {      /** swap with top side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX][emptyY - 1];
                    ayIndex[emptyX][emptyY - 1] = -1;
                    emptyY--;
                } else {                    /** swap with down side */
                    ayIndex[emptyX][emptyY] = ayIndex[emptyX][emptyY + 1];
                    ayIndex[emptyX][emptyY + 1] = -1;
                    emptyY++;
                }
            }
        }
        // If the walk lands back in solved order, shuffle runs again from there, and repeats until
        // the layout is not solved.
        if (isValid()) {
            /** 섞기결과 정방위치라면 처음부터 다시 시작한다. */
            shuffle();
        }
    }
    /**
     * Fling이 아닌경우(일반 Touch up상태일 때)
     * 움직여진거리가 할당된 칸의 거리절반이상일 때부터 다음칸으로 확정해준다.
     */
    private void findCommitedBoundX() {
        // Snaps currentBound to one end of availableBound by where its center lies: within the
        // first pieceSize of the span it goes to the left end, otherwise to the right end. For
        // example, with a span of 21 to 222 and pieceSize 100, center 111 snaps to left 21, and
        // center 131 snaps to left 122.
        int cX = currentBound.centerX();
        if (availableBound.left <= cX && cX <= availableBound.left + pieceSize) {
            currentBound.left = availableBound.left;
            currentBound.right = availableBound.left + pieceSize;
        } else {
            currentBound.left = availableBound.right - pieceSize;
            currentBound.right = availableBound.right;
        }
    }
    private void findCommitedBoundY() {
        // The same rule on the vertical axis: a center within the top pieceSize of the span snaps
        // to the top end, otherwise to the bottom end.
        int cY = currentBound.centerY();
        if (availableBound.top <= cY && cY <= availableBound.top + pieceSize) {
            currentBound.top = availableBound.top;
            currentBound.bottom = availableBound.top + pieceSize;
        } else {
            currentBound.top = availableBound.bottom - pieceSize;
            currentBound.bottom = availableBound.bottom;
        }
    }

    /**
     * Ends a slide. A fling puts the tile on the gap and swaps; a plain release snaps the tile and
     * swaps only if it ends on the gap side of the span's center. The drag state is cleared either
     * way, so a None or null direction just resets.
     */
    private void commit(boolean isFling) {
        if (direction != null) {
            switch (direction) {
                case Left:
                    if (isFling) {
                        currentBound.left = availableBound.left;
                        currentBound.right = availableBound.left + pieceSize;
                        switchTile();
                    } else {
                        findCommitedBoundX();
                        // For Left the gap is at the span's left end. For example, a span of 21 to
                        // 222 has center 121, and a tile snapped to 21..121 has center 71, so it
                        // swaps.
                        if (currentBound.centerX() < availableBound.centerX()) {
                            switchTile();
                        }
                    }
                    break;
                case Right:
                    if (isFling) {
                        currentBound.left = availableBound.right - pieceSize;
                        currentBound.right = availableBound.right;
                        switchTile();
                    } else {
                        findCommitedBoundX();
                        // For Right the gap is at the right end, so only a tile snapped there
                        // swaps.
                        if (currentBound.centerX() > availableBound.centerX()) {
                            switchTile();
                        }
                    }
                    break;
                case Up:
                    if (isFling) {
                        currentBound.top = availableBound.top;
                        currentBound.bottom = availableBound.top + pieceSize;
                        switchTile();
                    } else {
                        // Up and Down apply the same rule vertically: the gap is at the top end
                        // for Up and at the bottom end for Down.
                        findCommitedBoundY();
                        if (currentBound.centerY() < availableBound.centerY()) {
                            switchTile();
                        }
                    }
                    break;
                case Down:
                    if (isFling) {
                        currentBound.top = availableBound.bottom - pieceSize;
                        currentBound.bottom = availableBound.bottom;
                        switchTile();
                    } else {
                        findCommitedBoundY();
                        if (currentBound.centerY() > availableBound.centerY()) {
                            switchTile();
                        }
                    }
                    break;
            }
        }
        // Cleared after every commit, so drawing goes back to plain cells and the next onScroll
        // chooses a new tile.
        currentBound = null;
        direction = Direction.None;
        selectedX = -1;
        selectedY = -1;
    }
    /**
     * Empty Image Index와 Selected Image Index를 바꾸어준다.
     */
    private void switchTile() {
        // Moves the selected piece's index into the gap and makes the selected cell the new gap;
        // only ayIndex and the gap position change, while the cell rectangles stay fixed.
        ayIndex[emptyX][emptyY] = ayIndex[selectedX][selectedY];
        ayIndex[selectedX][selectedY] = -1;
        emptyX = selectedX;
        emptyY = selectedY;
        // Posts on the RxBus tag Move for every swap, then on the tag Complete when the new layout
        // is solved.
        RxBus.get().post("Move", "Move");
        if (isValid()) {
            RxBus.get().post("Complete", "Complete");
        }
    }
    /**
     * Image Grid 가 정방위치인가 확인한다.
     */
    private boolean isValid() {
        // Scans cells in solved order and stops at the first mismatch. That mismatch still counts
        // as solved only when it is the last cell holding -1, meaning every earlier cell held its
        // own piece. For example, a solved 2 by 2 grid reads 0, 1, 2, -1 and returns true.
        for (int i = 0; i < colCount; i++) {
            for (int j = 0; j < rowCount; j++) {
                if (ayIndex[j][i] != rowCount * i + j) {
                    if (i == colCount - 1 && j == rowCount - 1 && ayIndex[j][i] == -1) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Drops the bitmaps, bounds, paint and overlay image; with paint null, onDraw paints nothing
     * afterwards.
     */
    public void destroy() {
        paint = null;
        if (alBitmaps != null) {
            alBitmaps.clear();
            alBitmaps = null;
        }
        ayBounds = null;
        if (originalView != null) {
            originalView.setImageDrawable(null);
            originalView = null;
        }
        currentBound = null;
        availableBound = null;
    }
}
