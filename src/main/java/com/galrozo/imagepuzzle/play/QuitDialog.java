/*
 * Shows a full-screen translucent menu over the play screen and reports one of four choices to a
 * callback. Each button plays the click sound and, like the back key, passes its code to choose.
 * choose closes the dialog with a shrinking circular reveal on Lollipop and later, or at once
 * before it, and calls back 500 ms later on the main thread. showWithAnim opens it with the
 * growing reveal once the first layout has given the container a size.
 */
package com.galrozo.imagepuzzle.play;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.TextView;

import com.galrozo.imagepuzzle.R;
import com.galrozo.imagepuzzle.util.SoundUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Quit dialog shown by the back key during play. The callback gets one of the codes below once
 * the dialog has gone; the back key resumes.
 */
public class QuitDialog extends Dialog {
    /**
     * Codes passed to the callback; the back key gives RESUME.
     */
    public static final int RESTART = 0;
    public static final int QUIT = 1;
    public static final int RESUME = 2;
    public static final int SKIPIMAGE = 3;

    private View container;
    private Action1<Integer> cb;

    public QuitDialog(Activity context, String label, Action1<Integer> cb) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.dialog_quit);
        setCanceledOnTouchOutside(false);
        // Not cancelable, so back never closes the dialog silently; the key listener below turns
        // it into a RESUME choice.
        setCancelable(false);
        this.cb = cb;

        container = findViewById(R.id.quitContainer);
        setLabel(label);

        setOnKeyListener((dialog, keyCode, event) -> {
            // Only ACTION_UP counts, so one press, which delivers both a down and an up, chooses
            // once.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                choose(RESUME);
                return true;
            }
            return false;
        });
        bind(R.id.restart, RESTART);
        bind(R.id.quit, QUIT);
        bind(R.id.resume, RESUME);
        bind(R.id.skipImage, SKIPIMAGE);
    }

    public void setLabel(String label) {
        ((TextView) findViewById(R.id.label)).setText(label);
    }

    public void showWithAnim() {
        show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removed first so the reveal runs on the first layout only, not on later
                    // ones.
                    container.removeOnLayoutChangeListener(this);
                    reveal(0, radius()).start();
                }
            });
        }
    }

    private void bind(int id, int action) {
        findViewById(id).setOnClickListener((v) -> {
            SoundUtil.getInstance().playClick(getContext());
            choose(action);
        });
    }

    /**
     * Closes with the shrinking reveal; the callback follows after the 500 ms it takes.
     */
    private void choose(int action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator anim = reveal(radius(), 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    dismiss();
                }
            });
            anim.start();
        } else {
            dismiss();
        }
        // The timer runs on RxJava's computation scheduler and comes back on the main thread, so
        // the callback arrives about when the 500 ms reveal has ended and dismissed the dialog.
        Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe((v) -> cb.call(action));
    }

    private int radius() {
        // At least half the diagonal, so a circle from the centre covers the container: for 300 by
        // 400 px the half-diagonal is 250 and the radius 400.
        return Math.max(container.getWidth(), container.getHeight());
    }

    private Animator reveal(int from, int to) {
        Animator anim = ViewAnimationUtils.createCircularReveal(container,
                container.getWidth() / 2, container.getHeight() / 2, from, to);
        anim.setDuration(500);
        return anim;
    }
}
