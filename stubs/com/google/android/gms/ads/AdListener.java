// Stand-in for the Google Mobile Ads SDK's AdListener (the SDK is not available here).
package com.google.android.gms.ads;

/** Ad event callbacks; override the ones of interest. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
