/*
 * Hosts the main screen: a two-column grid of puzzle images, a collapsing app bar whose background
 * is a blurred copy of the image at the stored last index, and a bottom sheet of sound, music and
 * numbering switches. onCreate builds the views and opens a Realm instance, then registers on
 * RxBus. A "Result" event saves the finished image's state to Realm, raises the stored last index
 * when needed, and refreshes the adapter and header. The Realm instance and the last index kept in
 * preferences are shared by the list build, the result handler and the header. The option switches
 * write their values straight to preferences.
 */
package com.galrozo.imagepuzzle.list;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.galrozo.imagepuzzle.PuzzleApplication;
import com.galrozo.imagepuzzle.R;
import com.galrozo.imagepuzzle.common.Constants;
import com.galrozo.imagepuzzle.common.ImageList;
import com.galrozo.imagepuzzle.common.ImageState;
import com.galrozo.imagepuzzle.oss.OSSNoticeActivity;
import com.galrozo.imagepuzzle.play.PickerActivity;
import com.galrozo.imagepuzzle.play.PlayActivity;
import com.galrozo.imagepuzzle.util.BGMPlayer;
import com.galrozo.imagepuzzle.util.MyLogger;
import com.galrozo.imagepuzzle.util.PreferenceLoader;
import com.galrozo.imagepuzzle.util.SoundUtil;

import io.realm.Realm;

import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class ImageListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView tvSoundOn;
    private TextView tvSoundOff;
    private TextView tvBgmOn;
    private TextView tvBgmOff;
    private TextView tvNumberOn;
    private TextView tvNumberOff;
    private BottomSheetBehavior behaviorOption;
    private AdView adView;

    private Realm realm;
    private ImageView mainImage;
    private ShimmerFrameLayout shimmerLayout;
    private ImageAdapter imageAdapter;
    /**
     * Time of the first back press in milliseconds; 0 means no press is pending.
     */
    private long pressedBackKeyTime;

    private ImageView dimmedBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Hardware volume keys then adjust the music stream, which the click sounds and background
        // music are expected to use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        ((PuzzleApplication) getApplication()).applyScreenSize(metric);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        initialize();
        // Registration comes last, after initialize has opened Realm and built the adapter,
        // because onFinishedImage uses both.
        RxBus.get().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        shimmerLayout.startShimmerAnimation();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        // The shimmer and the ad are stopped before super.onPause, mirroring onResume, which
        // restarts them after super.onResume.
        shimmerLayout.stopShimmerAnimation();
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before realm.close means no "Result" event can reach onFinishedImage once
        // the Realm instance is closed.
        RxBus.get().unregister(this);
        realm.close();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    // A second back press within 3 seconds closes the activity
    @Override
    public void onBackPressed() {
        // An open option sheet takes the back press first, so closing it never starts the exit
        // countdown.
        if (behaviorOption.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            showOption(false);
        } else {
            if (pressedBackKeyTime <= 0) {
                pressedBackKeyTime = System.currentTimeMillis();
                Toast.makeText(this, R.string.press_back_one_more_to_exit, Toast.LENGTH_SHORT).show();
                // The timer resets the field to 0 after three seconds, so a later press starts a
                // new countdown instead of exiting.
                Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> pressedBackKeyTime = 0);
            } else if (System.currentTimeMillis() - pressedBackKeyTime < 3000) {
                finish();
            }
        }
    }

    public void showOption(View v) {
        SoundUtil.getInstance().playClick(this);
        int state = behaviorOption.getState();
        // Taps during a drag or settle animation are ignored; otherwise the sheet toggles between
        // expanded and collapsed.
        if (state != BottomSheetBehavior.STATE_DRAGGING && state != BottomSheetBehavior.STATE_SETTLING) {
            showOption(behaviorOption.getState() != BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public void clickOSSInfo(View v) {
        SoundUtil.getInstance().playClick(this);
        showOption(false);
        startActivity(new Intent(ImageListActivity.this, OSSNoticeActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void clickWithGallery(View v) {
        SoundUtil.getInstance().playClick(this);
        Intent i = new Intent(ImageListActivity.this, PickerActivity.class);
        // The "GALLERY" flag tells PickerActivity that it was opened from the gallery option.
        i.putExtra("GALLERY", true);
        startActivity(i);
    }

    public void clickSound(View v) {
        SoundUtil.getInstance().playClick(this);
        // One handler serves both labels: the tapped view's id decides the value, so tapping "on"
        // when it is already on just writes true again.
        applySoundOnOff(v.getId() == R.id.soundOn);
    }

    public void clickBgm(View v) {
        SoundUtil.getInstance().playClick(this);
        applyBgmOnOff(v.getId() == R.id.bgmOn);
    }

    public void clickNumber(View v) {
        SoundUtil.getInstance().playClick(this);
        applyNumberOnOff(v.getId() == R.id.numberOn);
    }

    @Subscribe(tags = @Tag("Result"))
    public void onFinishedImage(Image image) {
        MyLogger.d("onFinishedImage(" + image + ")");
        // The lookup and the write share one transaction, so the record is updated if one exists
        // for this index and created otherwise.
        realm.beginTransaction();
        Image saved = realm.where(Image.class).equalTo("index", image.getIndex()).findFirst();
        if (saved == null) {
            saved = realm.createObject(Image.class);
            saved.setIndex(image.getIndex());
            saved.setState(image.getState());
        } else {
            saved.setState(image.getState());
        }
        realm.commitTransaction();

        int lastIndex = PreferenceLoader.getLastImageIndex(this);
        // The stored last index is only ever raised. For example, with 5 stored, finishing image 4
        // stores 5, while finishing image 2 leaves 5 unchanged.
        if (lastIndex < image.getIndex() + 1) {
            PreferenceLoader.setLastImageIndex(this, image.getIndex() + 1);
        }

        // The adapter receives the last index as stored now, so replaying an earlier image
        // unlocks nothing new.
        imageAdapter.refresh(PreferenceLoader.getLastImageIndex(this), image.getIndex(), image.getState());
        // The header blur is reloaded because the last index may have moved.
        refreshActionBarBackground();
    }

    private void initialize() {
        pressedBackKeyTime = 0;

        // Realm must be initialised before getDefaultInstance. The instance stays open for the
        // activity's whole life and is closed in onDestroy.
        Realm.init(this);
        realm = Realm.getDefaultInstance();

        initAppBar();
        initList();
        initOption();
    }

    private void initAppBar() {
        mainImage = findViewById(R.id.mainImage);
        shimmerLayout = findViewById(R.id.shimmerContainer);
        shimmerLayout.setRepeatDelay(3000);
        shimmerLayout.setTilt(60);
        shimmerLayout.setBaseAlpha(0.6f);

        final TextView collapseTitle = findViewById(R.id.collapseTitle);
        collapseTitle.setAlpha(0f);

        AppBarLayout appBarLayout = findViewById(R.id.appBar);
        appBarLayout.addOnOffsetChangedListener((appBar, verticalOffset) -> {
            float offset = Math.abs(verticalOffset);
            float totalRange = appBar.getTotalScrollRange();
            // percent runs from 0 when the bar is fully expanded to 1 when it is fully collapsed.
            float percent = offset / totalRange;

            shimmerLayout.setAlpha(1f - percent);
            // The title fades in only over the last 30% of the collapse and peaks at 0.6 alpha.
            // For example, percent 0.85 gives 0.15 / 0.3 * 0.6 = 0.3.
            if (percent > 0.7f) {
                float alpha = percent - 0.7f;
                collapseTitle.setAlpha(alpha / 0.3f * 0.6f);
            } else {
                collapseTitle.setAlpha(0f);
            }
        });

        refreshActionBarBackground();
    }

    private void refreshActionBarBackground() {
        int index = PreferenceLoader.getLastImageIndex(this);
        // The asset name is the last index zero-padded to four digits, so index 7 loads
        // images/image0007.jpg, drawn blurred into the header.
        Glide.with(this)
                .load(Uri.parse(String.format("file:///android_asset/images/image%04d.jpg", index)))
                .bitmapTransform(new BlurTransformation(this, 22, 3))
                .into(mainImage);
    }

    private void initList() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Tapping a grid item plays a click and opens PlayActivity with that Image as the "Image"
        // extra. The adapter also receives the stored last index when it is built.
        imageAdapter = new ImageAdapter((image, imageView) -> {
            SoundUtil.getInstance().playClick(ImageListActivity.this);
            Intent intent = new Intent(ImageListActivity.this, PlayActivity.class);
            intent.putExtra("Image", image);

            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }, PreferenceLoader.getLastImageIndex(this));
        recyclerView.setAdapter(imageAdapter);

        applyList();
    }

    private void initOption() {
        dimmedBackground = findViewById(R.id.dimmedBackground);
        dimmedBackground.setAlpha(0f);
        // Tapping the dim layer closes the sheet, but only while it is clickable, which showDimmed
        // allows just when the sheet is expanded.
        dimmedBackground.setOnClickListener(v -> showOption(false));
        dimmedBackground.setClickable(false);

        tvSoundOn = findViewById(R.id.soundOn);
        tvSoundOff = findViewById(R.id.soundOff);
        tvBgmOn = findViewById(R.id.bgmOn);
        tvBgmOff = findViewById(R.id.bgmOff);
        tvNumberOn = findViewById(R.id.numberOn);
        tvNumberOff = findViewById(R.id.numberOff);

        behaviorOption = BottomSheetBehavior.from(findViewById(R.id.optionContainer));
        behaviorOption.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    showDimmed(false);
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    showDimmed(true);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // slideOffset is 0 when collapsed and 1 when expanded, so the dim layer fades in
                // step with the sheet.
                dimmedBackground.setAlpha(slideOffset);
            }
        });
    }

    private void showOption(boolean show) {
        // Each open or close re-reads the three preferences and re-applies them. This syncs the
        // selected labels, writes the same values back, and starts or stops background music to
        // match.
        applySoundOnOff(PreferenceLoader.isSoundOn(this));
        applyBgmOnOff(PreferenceLoader.isBGMOn(this));
        applyNumberOnOff(PreferenceLoader.isNumberingOn(this));

        if (show) {
            behaviorOption.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            behaviorOption.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void showDimmed(boolean show) {
        if (show) {
            // While collapsed the layer stays unclickable, so taps reach the list beneath it.
            dimmedBackground.setClickable(true);
        } else {
            dimmedBackground.setClickable(false);
        }
    }

    private void applyList() {
        imageAdapter.clear();
        // Exactly 100 entries are built, by index 0 to 99, from ImageList.image. That list must
        // hold at least 100 items or get(index) throws.
        Observable.range(0, Constants.IMAGE_COUNT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(index -> {
                    // The shared ImageList object is changed in place. Its state comes from the
                    // Realm record for the same index, or Empty when none has been saved.
                    Image img = ImageList.image.get(index);
                    Image saved = realm.where(Image.class).equalTo("index", index).findFirst();
                    if (saved == null) {
                        img.setState(ImageState.Empty.name());
                    } else {
                        img.setState(saved.getState());
                    }

                    imageAdapter.add(img);
                });
    }

    private void applySoundOnOff(boolean on) {
        if (on) {
            // Exactly one of each on/off label pair is selected at a time.
            tvSoundOn.setSelected(true);
            tvSoundOff.setSelected(false);
        } else {
            tvSoundOn.setSelected(false);
            tvSoundOff.setSelected(true);
        }

        PreferenceLoader.setSoundOn(this, on);
    }

    private void applyBgmOnOff(boolean on) {
        if (on) {
            tvBgmOn.setSelected(true);
            tvBgmOff.setSelected(false);
        } else {
            tvBgmOn.setSelected(false);
            tvBgmOff.setSelected(true);
        }

        PreferenceLoader.setBGMOn(this, on);
        // The player follows the value just stored, playing when music is on and stopping when it
        // is off.
        if (PreferenceLoader.isBGMOn(this)) {
            BGMPlayer.getInstance().play(this);
        } else {
            BGMPlayer.getInstance().stop();
        }
    }

    private void applyNumberOnOff(boolean on) {
        if (on) {
            tvNumberOn.setSelected(true);
            tvNumberOff.setSelected(false);
        } else {
            tvNumberOn.setSelected(false);
            tvNumberOff.setSelected(true);
        }

        // Only the preference changes here; screens that draw numbers read it from there.
        PreferenceLoader.setNumberingOn(this, on);
    }
}
