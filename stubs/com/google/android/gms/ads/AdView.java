/*
 * Stand-in for the Google Mobile Ads SDK's AdView (an ad service, not rebuilt here): a banner
 * view that the layouts hold. As on a device that is offline, no ad fills, so it stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
