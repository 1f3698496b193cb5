/*
 * Builds an attribution screen listing libraries and image or sound resources. onCreate sets the
 * layout, starts a banner ad request, clears the container and then appends one item view per
 * entry through add, in call order. add fills four text fields and hides any whose value is empty,
 * so entries with partial data collapse. The ad view follows the activity lifecycle in onResume,
 * onPause and onDestroy, and close plays a click sound before finishing.
 */
package com.galrozo.imagepuzzle.oss;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.galrozo.imagepuzzle.R;
import com.galrozo.imagepuzzle.util.SoundUtil;

/**
 * オープンソース表記
 */
public class OSSNoticeActivity extends AppCompatActivity
{
    /**
     * Parent that add appends item views to; it must be assigned before the first add call, or add
     * throws a NullPointerException.
     */
    private LinearLayout container;
    /**
     * Banner ad view; the lifecycle callbacks skip it when findViewById returned null.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oss);
        // Volume keys on this screen adjust the music stream rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        container = findViewById(R.id.container);
        // Clears any children from the layout so only the entries added below appear, in the order
        // of the add calls.
        container.removeAllViews();
		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

        // ライブラリ
        add("AVLoadingIndicatorView",
                "https://github.com/81813780/AVLoadingIndicatorView",
                "Copyright 2015 jack wang",
                "Apache License, Version 2.0");
        add("Glide",
                "https://github.com/bumptech/glide",
                "Glide",
                "BSD, part MIT and Apache 2.0");
        add("Glide Transformations",
                "https://github.com/wasabeef/glide-transformations",
                "Copyright 2015 Wasabeef",
                "Apache License, Version 2.0");
        add("LabelView",
                "https://github.com/linger1216/labelview",
                "Copyright 2014 linger1216",
                "Apache License, Version 2.0");
        add("RxAndroid",
                "https://github.com/ReactiveX/RxAndroid",
                "Copyright 2015 The RxAndroid authors",
                "Apache License, Version 2.0");
        add("RxBus",
                "https://github.com/AndroidKnife/RxBus",
                "Copyright 2015 HwangJR, Inc.",
                "Apache License, Version 2.0");
        add("RxJava",
                "https://github.com/ReactiveX/RxJava",
                "Copyright 2013 Netflix, Inc.",
                "Apache License, Version 2.0");
        add("Shimmer",
                "http://facebook.github.io/shimmer-android/",
                "Copyright (c) 2015, Facebook, Inc.",
                "BSD License");
        add("ShineButton",
                "https://github.com/ChadCSong/ShineButton",
                "Copyright (c) 2016 Chad Song",
                "The MIT License (MIT)");

        // リソース
        add("Pixabay",
                "http://pixabay.com",
                "Pixabay",
                "CC0");
        add("Unsplash",
                "http://unsplash.com",
                "Unsplash",
                "CC0");
        add("PicJumbo",
                "http://picjumbo.com",
                "PicJumbo",
                "CC0");
        add("Pexels",
                "https://www.pexels.com",
                "Pexels",
                "CC0");
        add("freeSFX",
                "http://www.freesfx.co.uk",
                "freeSFX",
                "");
	}

	@Override
	protected void onResume()
    {
		super.onResume();
        // Ad resumes after the superclass resume and is paused before the superclass pause, so the
        // ad runs only while the activity is active.
        if(adView != null) {
            adView.resume();
        }
	}
	
	@Override
	protected void onPause()
    {
        if(adView != null) {
            adView.pause();
        }
		super.onPause();
	}

	@Override
	protected void onDestroy()
    {
        if(adView != null) {
            // Releases the ad view's resources before the activity is destroyed; it must not be
            // used afterwards.
            adView.destroy();
        }
		super.onDestroy();
	}

    /**
     * Public with a View parameter so it can be bound as a click handler from the layout.
     */
    public void close(View v)
    {
        SoundUtil.getInstance().playClick(this);
        finish();
    }

    private void add(String title,String link,String copyright,String license)
    {
        View v = View.inflate(this,R.layout.view_oss_item,null);
        TextView tvTitle = v.findViewById(R.id.title);
        TextView tvLink = v.findViewById(R.id.link);
        TextView tvCopyright = v.findViewById(R.id.copyright);
        TextView tvLicense = v.findViewById(R.id.license);
        tvTitle.setText(title);
        if(TextUtils.isEmpty(link)) {
            tvLink.setVisibility(View.GONE);
        } else {
            tvLink.setText(link);
        }
        if(TextUtils.isEmpty(copyright)) {
            tvCopyright.setVisibility(View.GONE);
        } else {
            tvCopyright.setText(copyright);
        }
        if(TextUtils.isEmpty(license)) {
            tvLicense.setVisibility(View.GONE);
        } else {
            tvLicense.setText(license);
        }
        container.addView(v,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
