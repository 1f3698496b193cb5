/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (an ad service, not rebuilt here): told
 * when a shown interstitial closes.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
