/*
 * Runs one round of the image sliding puzzle: it loads the picture with Glide, builds the board in
 * PuzzleView and tints the screen from the picture's colors. Each round goes through prepare
 * (waiting for a tap), play (timer running) and stop, which can open the result dialog. A round
 * ends when the countdown timer runs out, when the move budget is used up, or when a "Complete"
 * event arrives over RxBus. Realm supplies each image's stored state, and the final state is
 * posted back as "Result". Interstitial ads sit between rounds.
 */
package com.galrozo.imagepuzzle.play;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.galrozo.imagepuzzle.R;
import com.galrozo.imagepuzzle.common.Constants;
import com.galrozo.imagepuzzle.common.ImageList;
import com.galrozo.imagepuzzle.common.ImageState;
import com.galrozo.imagepuzzle.list.Image;
import com.galrozo.imagepuzzle.util.BGMPlayer;
import com.galrozo.imagepuzzle.util.MyLogger;
import com.galrozo.imagepuzzle.util.PreferenceLoader;
import com.galrozo.imagepuzzle.util.SoundUtil;
import com.wang.avi.AVLoadingIndicatorView;

import io.realm.Realm;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The activity owns all round state; the timer subscription, the remaining time and the remaining
 * moves are changed only on the main thread, through AndroidSchedulers.mainThread.
 */
public class PlayActivity extends AppCompatActivity {

    private ShimmerFrameLayout shimmerFrameLayout;
    private View loadingCont;
    private AVLoadingIndicatorView avLoading;
    /**
     * The image being played; for a gallery picture it is built locally with index -1, and
     * loadNextImage replaces it with an entry from ImageList.
     */
    private Image currentImage;

    private TextView imageLabel;
    private ImageView appBarBackground;
    private ImageButton btClose, btShowImage, btBgmOnOff, btSoundOnOff, btNumberingOnOff;
    private TextView timeView, moveView, touchToStartView;
    private PuzzleView puzzleView;

    private QuitDialog quitDialog;
    private PlayDoneDialog playDoneDialog;
    /**
     * The live countdown subscription; startTimer unsubscribes it through stopTimer before
     * replacing it.
     */
    private Subscription subscriptionTimer;
    /**
     * Holds the seconds left. It starts at the image's time and counts down once per timer tick.
     */
    private long remainingTime;
    /**
     * Holds the moves left. It starts at the image's moved value and drops by one on each "Move"
     * event.
     */
    private int remainingMoves;

    private AdView adView;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLogger.d(">> onCreate()");
        //set view
        setContentView(R.layout.activity_play);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //get arguments
        if(getIntent() != null) {
            // A puzzle image from the list arrives as a Parcelable under "Image"; otherwise the
            // activity expects a gallery Uri under "ImageUri".
            currentImage = getIntent().getParcelableExtra("Image");
        }
        if(currentImage == null) {
            Uri imageUri = getIntent().getParcelableExtra("ImageUri");
            //set local image
            currentImage = new Image();
            // Index -1 marks a gallery picture: prepare shows the gallery label for it, and
            // next-image loading starts again from list index 0.
            currentImage.setIndex(-1);
            currentImage.setImageName(imageUri.toString());
            currentImage.setRow(5);
            currentImage.setCol(5);
            currentImage.setMode(Image.MODE_TIME);
            // This gives a 5x5 board with 300 seconds (05:00) and 9999 moves, so in practice only
            // the timer or completion ends the round.
            currentImage.setTime(300);
            currentImage.setMoved(9999);
        }

        //find views
        findViewByIds();

        //initialize
        showLoading();
        // findViewByIds must run first, because showLoading and the Glide callback in initialize
        // use the views it assigns.
        initialize();

        //register
        RxBus.get().register(this);

        //----------------- set ad ---------------------------------------
        //load big appBanner
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // After an interstitial closes, a new one is requested, so the next showFullscreenAd can
        // find one already loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        //load bottom banner
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        requestNewInterstitial();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLogger.d(">> onResume()");
        if (adView != null) {
            adView.resume();
        }
        // The timer resumes only while a round is in play, meaning the tap prompt is hidden. It
        // also stays off while either dialog is open, because the dialog flows restart or end the
        // round themselves.
        if (touchToStartView.getVisibility() != View.VISIBLE) {
            if ((quitDialog == null || !quitDialog.isShowing()) &&
                    (playDoneDialog == null || !playDoneDialog.isShowing())) {
                startTimer();
            }
        }
    }

    @Override
    protected void onPause() {
        MyLogger.d(">> onPause()");
        if (adView != null) {
            adView.pause();
        }
        // While a dialog is open the timer is already stopped: the quit dialog stops it when it is
        // shown, and stop() ran before the result dialog appeared.
        if ((quitDialog == null || !quitDialog.isShowing()) &&
                (playDoneDialog == null || !playDoneDialog.isShowing())) {
            stopTimer();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        MyLogger.d(">> onDestroy()");
        stopTimer();
        // Clearing the field makes the null checks in play() and its delayed callback skip board
        // work after destruction.
        if(puzzleView != null) {
            puzzleView.destroy();
            puzzleView = null;
        }
        // Unregistering stops RxBus from delivering "Complete" and "Move" to a destroyed activity.
        RxBus.get().unregister(this);

        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The quit dialog is created once and reused, so its listener and on-show hook are
        // attached only once; its label follows the current image on each show.
        if(quitDialog == null) {
            quitDialog = new QuitDialog(this, imageLabel.getText().toString(), (action) -> {
                switch (action) {
                    // Restart plays the same image again: it stops without a dialog, then resets
                    // the counters and the tap prompt.
                    case QuitDialog.RESTART:
                        stop(false, false);
                        prepare();
                        break;

                    case QuitDialog.QUIT:
                        finishWithAnim();
                        break;

                    case QuitDialog.RESUME:
                        // Resume restarts the timer only if a round had started; before the first
                        // tap there is nothing to resume.
                        if (touchToStartView.getVisibility() != View.VISIBLE) {
                            startTimer();
                        }
                        break;

                    case QuitDialog.SKIPIMAGE:
                        showFullscreenAd();
                        break;
                }
            });
            quitDialog.setOnShowListener(dialogInterface -> stopTimer());
        }
        quitDialog.setLabel(imageLabel.getText().toString());
        quitDialog.showWithAnim();
    }

    //-------------------------------- View Listeners --------------------------------------//

    public void close(View v) {
        MyLogger.d(">> close(View)");
        SoundUtil.getInstance().playClick(this);
        finishWithAnim();
    }

    /**
     * While the reveal animation runs, taps are ignored, so the shown or hidden state read below
     * cannot change in between.
     */
    public void showOriginalImage(View v) {
        MyLogger.d(">> showOriginalImage(View)");

        if (!puzzleView.isAnimatingOriginalView()) {
            SoundUtil.getInstance().playClick(this);

            boolean isShown = puzzleView.isShownOriginalView();
            puzzleView.showOriginalView(!isShown, 800L);
            refreshOriginalButton(!isShown);
        }
    }

    public void toggleNumbering(View v) {
        MyLogger.d(">> toggleNumbering(View)");
        SoundUtil.getInstance().playClick(this);

        boolean isOn = PreferenceLoader.isNumberingOn(this);
        // The new setting is saved first and then applied to the icon and the board;
        // refreshNumberingButton also tells PuzzleView whether to draw numbers.
        PreferenceLoader.setNumberingOn(this, !isOn);
        refreshNumberingButton(!isOn);
    }

    public void toggleBgm(View v) {
        MyLogger.d(">> toggleBgm(View)");
        SoundUtil.getInstance().playClick(this);

        boolean isOn = PreferenceLoader.isBGMOn(this);
        PreferenceLoader.setBGMOn(this, !isOn);
        refreshBgmButton(!isOn);

        // The preference is read back after being written, and music starts or stops to match it.
        if (PreferenceLoader.isBGMOn(this)) {
            BGMPlayer.getInstance().play(this);
        } else {
            BGMPlayer.getInstance().stop();
        }
    }

    public void toggleSound(View v) {
        MyLogger.d(">> toggleSound(View)");
        SoundUtil.getInstance().playClick(this);

        boolean isOn = PreferenceLoader.isSoundOn(this);
        PreferenceLoader.setSoundOn(this, !isOn);
        refreshSoundButton(!isOn);
    }

    //-------------------------------- RxBus listeners --------------------------------------//

    @Subscribe(tags = {
            @Tag("Complete")
    })
    public void onCompletePuzzle(Object object) {
        MyLogger.d(">> onCompletePuzzle(object)");
        // A finished puzzle counts as success, so the full picture is revealed before the result
        // dialog.
        stop(true, true);
    }

    @Subscribe(tags = {
            @Tag("Move")
    })
    public void onMovedPiece(Object object) {
        MyLogger.d(">> onMovedPiece(object)");
        // Each move uses up the budget. For example, a budget of 1 drops to 0 here and ends the
        // round as a failure with the result dialog.
        remainingMoves--;
        refreshMoveView();

        if (remainingMoves <= 0) {
            stop(false, true);
        }

    }

    //-------------------------------- AD --------------------------------------//

    private void requestNewInterstitial() {
        MyLogger.d(">> requestNewInterstitial()");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    //-------------------------------- Private Methods --------------------------------------//

    private void finishWithAnim() {
        MyLogger.d(">> finishWithAnim()");
        // overridePendingTransition must follow finish() so that the slide animation applies to
        // this exit.
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    //-------------------------------- Initialize --------------------------------------//

    private void findViewByIds() {
        MyLogger.d(">> findViewByIds()");
        loadingCont = findViewById(R.id.loadingCont);
        avLoading = findViewById(R.id.avi);
        imageLabel = findViewById(R.id.imageLabel);
        appBarBackground = findViewById(R.id.appBarBackground);
        btClose = findViewById(R.id.close);
        btShowImage = findViewById(R.id.showOriginal);
        btBgmOnOff = findViewById(R.id.bgmOnOff);
        btSoundOnOff = findViewById(R.id.soundOnOff);
        btNumberingOnOff = findViewById(R.id.numberOnOff);
        timeView = findViewById(R.id.timeView);
        moveView = findViewById(R.id.moveView);
        puzzleView = findViewById(R.id.puzzleView);
        shimmerFrameLayout = findViewById(R.id.countShimmer);
        touchToStartView = findViewById(R.id.touchStartView);
        touchToStartView.setOnClickListener((v) -> {
            SoundUtil.getInstance().playPlay(this);
            play();
        });

        imageLabel.setTextColor(Color.WHITE);
        touchToStartView.setTextColor(Color.WHITE);
        puzzleView.setVibrantColor(Color.WHITE);
    }

    private void showLoading() {
        MyLogger.d(">> showLoading()");
        loadingCont.setVisibility(View.VISIBLE);
        avLoading.smoothToShow();
    }

    private void hideLoading() {
        MyLogger.d(">> hideLoading()");
        // On Lollipop and newer the overlay fades from alpha 1 to 0 over one second and is removed
        // once the value reaches 0. Older versions remove it at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ValueAnimator ani = ValueAnimator.ofFloat(1f, 0f);
            ani.setDuration(1000L);
            ani.addUpdateListener((va) -> {
                float alpha = (float) va.getAnimatedValue();
                loadingCont.setAlpha(alpha);
                if (alpha <= 0) {
                    avLoading.hide();
                    loadingCont.setVisibility(View.GONE);
                }
            });
            ani.start();
        } else {
            avLoading.hide();
            loadingCont.setVisibility(View.GONE);
        }
    }

    private void initialize() {
        MyLogger.d(">> initialize()");
        // 画像を読み込む
        Glide.with(this).load(Uri.parse(currentImage.getUri())).asBitmap()
                .error(R.drawable.ic_replay)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        MyLogger.d(">> onResourceReady()");
                        // The colors are set before prepare(), and the board is built with the
                        // image's row and column counts before prepare() shows the original view
                        // on it.
                        applyColor(resource);
                        puzzleView.initialize(resource, currentImage.getRow(), currentImage.getCol());
                        prepare();
                        hideLoading();
                    }
                });
    }

    private void applyColor(Bitmap image) {
        MyLogger.d(">> applyColor(Bitmap)");
        // The muted swatch from Palette sets the app bar and the counter colors. The fixed
        // constant is used when the picture has no muted swatch.
        int color = Palette.from(image).generate().getMutedColor(0x7FEEEEEE);
        appBarBackground.setBackgroundColor(color);
        timeView.setTextColor(color);
        moveView.setTextColor(color);
        // Image and background tint lists exist only from Lollipop on, so older devices keep the
        // layout's default tints.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ImageView v = findViewById(R.id.timeImage);
            v.setImageTintList(ColorStateList.valueOf(color));
            v = findViewById(R.id.moveImage);
            v.setImageTintList(ColorStateList.valueOf(color));
            touchToStartView.setBackgroundTintList(ColorStateList.valueOf(color));
            touchToStartView.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
        }

        puzzleView.setMutedColor(color);
    }

    private void prepare() {
        MyLogger.d(">> prepare()");
        // The label shows the list index counted from 1; for example index 4 on a 4x4 board reads
        // "No.5 - 4x4".
        if(currentImage.getIndex() == -1) {
            imageLabel.setText(getString(R.string.from_gallery));
        } else {
            imageLabel.setText(
                    String.format("No.%d - %dx%d", currentImage.getIndex() + 1, currentImage.getRow(), currentImage.getCol()));
        }
        // The show-original button stays disabled until play(), and the icon is set to the shown
        // state because the board opens with the full picture visible.
        btShowImage.setEnabled(false);

        refreshOriginalButton(true);
        refreshBgmButton(PreferenceLoader.isBGMOn(this));
        refreshSoundButton(PreferenceLoader.isSoundOn(this));
        refreshNumberingButton(PreferenceLoader.isNumberingOn(this));

        // The time and move budgets are reloaded from the image, so a replay always starts with
        // full counters.
        remainingTime = currentImage.getTime();
        refreshTimeView();
        remainingMoves = currentImage.getMoved();
        refreshMoveView();

        puzzleView.showOriginalView(true, 0L);
        // The board ignores touches until play() unlocks it after the reveal starts to fade.
        puzzleView.setDisallowTouch(true);

        touchToStartView.setVisibility(View.VISIBLE);
        shimmerFrameLayout.startShimmerAnimation();

    }

    //-------------------------------- Play Game --------------------------------------//

    private void play() {
        MyLogger.d(">> play()");
        touchToStartView.setVisibility(View.GONE);
        shimmerFrameLayout.stopShimmerAnimation();
        // The board is reset and the original picture fades out over 800 ms. Touch, the button
        // icon and the timer come on after 400 ms, midway through the fade.
        if (puzzleView != null) {
            btShowImage.setEnabled(true);

            puzzleView.reset();
            puzzleView.showOriginalView(false, 800L);

            Observable.timer(400L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(count -> {
                        // The screen may have closed within the delay and cleared the board.
                        if (puzzleView == null) {
                            return;
                        }
                        puzzleView.setDisallowTouch(false);
                        refreshOriginalButton(false);
                        startTimer();
                    });
        }
    }

    private void stop(boolean success, boolean withDialog) {
        MyLogger.d(">> stop()");
        // The timer stops first, so a round that ends on the last move cannot also fire the
        // timer's completion and call stop a second time.
        stopTimer();

        // When the activity is finishing, the board and dialog work is skipped; only the timer
        // stop above always runs.
        if (!isFinishing()) {
            puzzleView.setDisallowTouch(true);
            btShowImage.setEnabled(false);

            if (success) {
                puzzleView.showOriginalView(true, 800L);
            }

            if (withDialog) {
                // A 500 ms delay lets the success reveal begin before the result dialog covers the
                // board.
                Observable.timer(500L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(count -> {
                            MyLogger.d(">> remainingMoves -> " + remainingMoves);
                            showDoneContainer();
                        });
            }

        }
    }

    private void startTimer() {
        MyLogger.d(">> startTimer()");
        // take(maxCount + 1) gives one tick per remaining second, plus one. With 3 seconds left
        // the ticks show 3, 2, 1 and 0, the counter ends at -1, and then completion calls
        // stop(false, true).
        int maxCount = (int) remainingTime;
        // A timer still running is stopped first, so only one counts down.
        stopTimer();
        subscriptionTimer = Observable.interval(1, TimeUnit.SECONDS)
                .take(maxCount + 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        count -> {
                            // Each tick shows the current value before decrementing it, so the
                            // first tick after a restart repeats the value already on screen.
                            refreshTimeView();
                            remainingTime--;
                        },
                        error -> {
                        },
                        () -> stop(false, true));
    }

    private void stopTimer() {
        MyLogger.d(">> stopTimer()");
        if (subscriptionTimer != null && !subscriptionTimer.isUnsubscribed()) {
            subscriptionTimer.unsubscribe();
        }
        // Clearing the animation ends the endless shake that refreshTimeView starts at three
        // seconds left.
        timeView.clearAnimation();
    }

    private void refreshTimeView() {
        MyLogger.d(">> refreshTimeView()");
        int count = (int) remainingTime;
        int min, sec;
        // The seconds are split into minutes and seconds; for example 125 gives 02:05, and any
        // value under 60 gives 00:SS.
        if (count < 60) {
            min = 0;
            sec = count;
        } else {
            min = count / 60;
            sec = count % 60;
        }
        timeView.setText(String.format("%02d:%02d", min, sec));

        if (min == 0) {
            // The shake starts once, at 00:03, and repeats until stopTimer clears it. The
            // countdown sound plays on every tick from 3 down.
            if (sec == 3) {
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                shake.setRepeatMode(Animation.REVERSE);
                shake.setRepeatCount(Animation.INFINITE);
                timeView.startAnimation(shake);
            }

            if (sec <= 3) {
                SoundUtil.getInstance().playCountdown(this);
            }
        }
    }

    private void refreshMoveView() {
        MyLogger.d(">> refreshMoveView()");
        // The moves left are padded to four digits, so 9999 fits and 42 shows as 0042.
        moveView.setText(String.format("%04d", remainingMoves));
    }

    private void refreshOriginalButton(boolean isShown) {
        MyLogger.d(">> refreshOriginalButton(" + isShown + ")");
        // When the original is shown, the button shows the hide icon, and the other way round.
        if (isShown) {
            btShowImage.setImageResource(R.drawable.ic_hide);
        } else {
            btShowImage.setImageResource(R.drawable.ic_show);
        }

    }

    private void refreshBgmButton(boolean isOn) {
        MyLogger.d(">> refreshBgmButton(" + isOn + ")");
        if (isOn) {
            btBgmOnOff.setImageResource(R.drawable.ic_bgm_on);
        } else {
            btBgmOnOff.setImageResource(R.drawable.ic_bgm_off);
        }
    }

    private void refreshSoundButton(boolean isOn) {
        MyLogger.d(">> refreshSoundButton(" + isOn + ")");
        if (isOn) {
            btSoundOnOff.setImageResource(R.drawable.ic_volume_on);
        } else {
            btSoundOnOff.setImageResource(R.drawable.ic_volume_off);
        }
    }

    private void refreshNumberingButton(boolean isOn) {
        MyLogger.d(">> refreshNumberingButton(" + isOn + ")");
        if (isOn) {
            btNumberingOnOff.setImageResource(R.drawable.ic_number_on);
        } else {
            btNumberingOnOff.setImageResource(R.drawable.ic_number_off);
        }
        puzzleView.showNumbering(isOn);
    }

    private void showDoneContainer() {
        MyLogger.d(">> showDoneContainer()");

        // The old dialog is dismissed and dropped, so every call builds a fresh one with a new
        // listener and only one shows.
        if (playDoneDialog != null) {
            playDoneDialog.dismiss();
            playDoneDialog = null;
        }

        if (playDoneDialog == null) {
            playDoneDialog = new PlayDoneDialog(this, (action) -> {
                switch (action) {
                    case PlayDoneDialog.CANCEL:
                        finishWithAnim();
                        break;

                    case PlayDoneDialog.RETRY:
                        prepare();
                        break;

                    case PlayDoneDialog.SKIPIMAGE:
                        showFullscreenAd();
                        break;

                    case PlayDoneDialog.NEXT:
                        // Next moves straight to the next list image without the Realm state
                        // update or the "Result" post that moveToNextImage performs.
                        loadNextImage();
                        initialize();
                        break;
                }
            });
        }

        // The dialog receives the seconds and moves left at the moment the round stopped, not the
        // amounts used.
        playDoneDialog.setCurrentImage(currentImage);
        playDoneDialog.setRemainingTime(remainingTime);
        playDoneDialog.setRemainingMoves(remainingMoves);
        playDoneDialog.showWithAnim();

    }

    private void showFullscreenAd() {
        MyLogger.d(">> showFullscreenAd()");
        // The ad shows only if one has loaded; either way, play moves on to the next image at
        // once.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        moveToNextImage();
    }

    //-------------------------------- Load Next Image --------------------------------------//

    private void moveToNextImage() {
        MyLogger.d(">> moveToNextImage()");
        // Both flags are false: the board is locked without revealing the picture and without
        // opening a dialog.
        stop(false, false);

        // 挑戦済の情報を更新
        Realm realm = Realm.getDefaultInstance();
        // The state stored in Realm for this index decides the reported state. With no record, or
        // an Empty one, the image is reported as Good; any other stored state is kept.
        Image img = realm.where(Image.class).equalTo("index", currentImage.getIndex()).findFirst();
        if(img == null) {
            currentImage.setState(ImageState.Good.name());
        } else {
            ImageState lastState = ImageState.valueOf(img.getState());
            if(lastState == null || lastState == ImageState.Empty) {
                currentImage.setState(ImageState.Good.name());
            } else {
                currentImage.setState(lastState.name());
            }
        }
        realm.close();

        // Subscribers to "Result" receive the current image with its updated state before
        // currentImage is replaced.
        RxBus.get().post("Result", currentImage);

        loadNextImage();
        initialize();
    }

    private void loadNextImage() {
        MyLogger.d(">> loadNextImage()");
        // List positions run from 0 to 99. Moving past index 99 closes the activity instead of
        // loading an image, and a gallery picture (index -1) moves to index 0.
        int index = currentImage.getIndex() + 1;
        if (index >= Constants.IMAGE_COUNT) {
            finishWithAnim();
        } else {
            currentImage = ImageList.image.get(index);

            Realm realm = Realm.getDefaultInstance();
            Image img = realm.where(Image.class).equalTo("index", index).findFirst();
            // A list image with no Realm record starts as Empty; otherwise it takes its stored
            // state.
            if(img == null) {
                currentImage.setState(ImageState.Empty.name());
            } else {
                currentImage.setState(img.getState());
            }
            realm.close();
        }
    }

}
