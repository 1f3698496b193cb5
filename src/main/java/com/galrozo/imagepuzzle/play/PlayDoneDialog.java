/*
 * Shows a full-screen end-of-round dialog that the player cannot dismiss by touching outside it.
 * The dialog grades the finished puzzle, shows a colored shine badge and label, and passes the
 * player's choice back to the caller. Callers must set the image, remaining time and remaining
 * moves before calling showWithAnim, because grading reads all three. Every button and the back
 * key first start dismissAnim's closing animation, then after a 500 ms timer on the main thread
 * pass one of the int constants to the callback. A winning grade is posted on the RxBus "Result"
 * topic only when it beats the stored state.
 */
package com.galrozo.imagepuzzle.play;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.galrozo.imagepuzzle.R;
import com.galrozo.imagepuzzle.common.ImageState;
import com.galrozo.imagepuzzle.list.Image;
import com.galrozo.imagepuzzle.util.SoundUtil;
import com.galrozo.imagepuzzle.util.Util;
import com.sackcentury.shinebuttonlib.ShineButton;

import io.realm.Realm;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 *
 * 게임 종료창
 */

public class PlayDoneDialog extends Dialog{
    /**
     * Codes passed to the callback. The back key and moveToList both report CANCEL.
     */
    public static final int CANCEL = 0;
    public static final int RETRY = 1;
    public static final int SKIPIMAGE = 2;
    public static final int NEXT = 3;

    private Image currentImage;
    private TextView label;
    LinearLayout container;
    ShineButton shineButton;

    /**
     * Read only by generateGrade, which compares it with the image's getMoved() as a ratio.
     */
    private int remainingMoves;
    /**
     * Compared as a ratio against currentImage.getTime(), so it must use the same unit.
     */
    private long remainingTime;

    public PlayDoneDialog(Activity context, Action1<Integer> cb){
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.dialog_play_done);
        setCanceledOnTouchOutside(false);
        // With cancel turned off, the back key reaches only the key listener below, so closing
        // always runs the animation.
        setCancelable(false);

        container = findViewById(R.id.finishContainer);
        // The badge is built in code at 80 dp square and replaces whatever shineContainer held. It
        // stays unchecked until showWithAnim checks it.
        shineButton = new ShineButton(context);
        shineButton.setBtnColor(Color.GRAY);
        shineButton.setAllowRandomColor(true);
        shineButton.setAnimDuration(2000);
        shineButton.setShineDistanceMultiple(1.5f);
        shineButton.setShineCount(8);
        shineButton.setLayoutParams(new LinearLayout.LayoutParams(Util.d2p(context, 80), Util.d2p(context, 80)));
        LinearLayout shineContainer = findViewById(R.id.shineContainer);
        shineContainer.removeAllViews();
        shineContainer.addView(shineButton);

        label = findViewById(R.id.label);

        setOnKeyListener((dialog, keyCode, event) -> {
            // Reacting only to key up makes one press close the dialog once. Key down returns
            // false and is left to the default handling.
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                dismissAnim();
                // This 500 ms delay equals dismissAnim's duration, so the caller is told about
                // when the closing animation ends.
                Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe((v) -> cb.call(CANCEL));
                return true;
            }
            return false;
        });

        findViewById(R.id.retry).setOnClickListener((v) -> {
            SoundUtil.getInstance().playClick(getContext());
            dismissAnim();
            Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe((lv) -> cb.call(RETRY));
        });

        findViewById(R.id.next).setOnClickListener((v) -> {
            SoundUtil.getInstance().playClick(getContext());
            dismissAnim();
            Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe((lv) -> cb.call(NEXT));
        });

        findViewById(R.id.skipImage).setOnClickListener((v) -> {
            SoundUtil.getInstance().playClick(getContext());
            dismissAnim();
            Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe((lv) -> cb.call(SKIPIMAGE));
        });

        findViewById(R.id.moveToList).setOnClickListener((v) -> {
            SoundUtil.getInstance().playClick(getContext());
            dismissAnim();
            Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe((lv) -> cb.call(CANCEL));
        });
    }

    public void setCurrentImage(Image image){
        currentImage = image;
    }

    public void setRemainingTime(long time){
        remainingTime = time;
    }

    public void setRemainingMoves(int count){
        remainingMoves = count;
    }

    /**
     * Shows the dialog, grades or styles the result, then reveals the container and plays the
     * badge animation.
     */
    public void showWithAnim(){
        // show
        show();

        // grade from data
        if(currentImage.getIndex() != -1){
            applyResult();
        }else{
            // no indexed image: fixed grade
            ImageState state = ImageState.Good;
            // An image with index -1 always gets the Good style and is never graded or posted.
            // Hiding next and skipImage leaves only retry and moveToList.
            label.setText(getContext().getString(state.label));
            label.setTextColor(state.color);

            shineButton.setBtnFillColor(state.color);
            shineButton.setBigShineColor(state.color);
            shineButton.setShapeResource(state.imageId);

            findViewById(R.id.next).setVisibility(View.GONE);
            findViewById(R.id.skipImage).setVisibility(View.GONE);

            SoundUtil.getInstance().playWin(getContext());
        }

        container.setVisibility(View.VISIBLE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Before the first layout the container has zero size, so the reveal waits for a
            // layout change. The listener removes itself so the reveal runs only once.
            container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    container.removeOnLayoutChangeListener(this);
                    int cx = (container.getLeft()+container.getRight())/2;
                    int cy = (container.getTop()+container.getBottom())/2;
                    // The radius max(width, height) is always at least the half-diagonal from the
                    // center. For example, a 400×300 container has a half-diagonal of 250 and gets
                    // radius 400, which fully covers the view.
                    int finalRadius = Math.max(container.getWidth(), container.getHeight());

                    Animator anim = ViewAnimationUtils.createCircularReveal(container, cx, cy, 0, finalRadius);
                    anim.setDuration(500);
                    anim.start();

                    // The 600 ms delay starts the shine after the 500 ms reveal ends. Disabling
                    // the button keeps the player from unchecking the badge.
                    Observable.timer(600, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe((v2) -> {
                        shineButton.setEnabled(false);
                        shineButton.setChecked(true);
                        shineButton.showAnim();
                    });
                }
            });
        }else{
            // Older versions skip the reveal but keep the same delay before the badge animation.
            Observable.timer(600, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe((v2) -> {
                shineButton.setEnabled(false);
                shineButton.setChecked(true);
                shineButton.showAnim();
            });
        }
    }

    /**
     * Stores the grade's name on currentImage and styles the label and badge. A loss (Empty) hides
     * next, and a win hides skipImage.
     */
    private void applyResult(){
        ImageState state = generateGrade();
        currentImage.setState(state.name());
        label.setText(getContext().getString(state.label));
        label.setTextColor(state.color);
        shineButton.setBtnFillColor(state.color);
        shineButton.setBigShineColor(state.color);
        shineButton.setShapeResource(state.imageId);

        if(state == ImageState.Empty){
            SoundUtil.getInstance().playLose(getContext());
            findViewById(R.id.next).setVisibility(View.GONE);
        }else{
            SoundUtil.getInstance().playWin(getContext());
            findViewById(R.id.skipImage).setVisibility(View.GONE);

            // The stored copy is looked up by index. The result is posted when no copy exists or
            // when the new grade has a higher ordinal, so this relies on ImageState's declaration
            // order ranking the grades. The Realm is closed once the comparison is done.
            Realm realm = Realm.getDefaultInstance();
            Image realmImage = realm.where(Image.class).equalTo("index", currentImage.getIndex()).findFirst();
            if(realmImage == null) {
                RxBus.get().post("Result", currentImage);
            }else{
                ImageState localState = ImageState.valueOf(realmImage.getState());
                if(localState.ordinal() < state.ordinal()) {
                    RxBus.get().post("Result", currentImage);
                }
            }
            realm.close();
        }
    }

    /**
     * Both remainingTime >= 0 and remainingMoves > 0 are required in every mode, otherwise the
     * result is Empty. MODE_MOVE uses the moves ratio, MODE_TIME_MOVE averages both ratios, and
     * any other mode uses only the time ratio. For example, 30 of 100 time left and 8 of 10 moves
     * left gives (0.3 + 0.8) / 2 = 0.55, which is Perfect.
     */
    private ImageState generateGrade(){
        ImageState grade;

        int imageMode = currentImage.getMode();
        if(remainingTime >= 0 && remainingMoves > 0){
            switch (imageMode){
                case Image.MODE_MOVE:
                    float moveRate = (float)remainingMoves/(float)currentImage.getMoved();
                    grade = rateToState(moveRate);
                    break;

                case Image.MODE_TIME_MOVE:
                    float timeRate = (float)remainingTime/(float)currentImage.getTime();
                    float moveRate2 = (float)remainingMoves/(float)currentImage.getMoved();
                    float rate = (timeRate+moveRate2)/2f;
                    grade = rateToState(rate);
                    break;

                default:
                    grade = rateToState((float)remainingTime/(float)currentImage.getTime());
                    break;
            }
        }else{
            grade = ImageState.Empty;
        }

        return grade;
    }

    /**
     * A rate above 0.5 is Perfect, above 0.2 up to exactly 0.5 is Nice, and everything else is
     * Good. So 0.5 gives Nice and 0.2 gives Good.
     */
    private ImageState rateToState(float rate){
        if(rate > 0.5){
            return ImageState.Perfect;
        }else if(0.5 >= rate && rate > 0.2f){
            return ImageState.Nice;
        }else{
            return ImageState.Good;
        }
    }

    /**
     * Shrinks the container from full radius to zero over 500 ms and dismisses the dialog when
     * that ends. Before Lollipop it dismisses at once. The callers' timers run alongside this
     * animation rather than after it.
     */
    private void dismissAnim(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int cx = (container.getLeft()+container.getRight())/2;
            int cy = (container.getTop()+container.getBottom())/2;
            int finalRadius = Math.max(container.getWidth(), container.getHeight());

            Animator anim = ViewAnimationUtils.createCircularReveal(container, cx, cy, finalRadius, 0);
            anim.setDuration(500);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Android's Animator also calls onAnimationEnd after a cancel, so the dialog
                    // is still dismissed if the animation is cut short.
                    dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
        }else{
            dismiss();
        }
    }
}
