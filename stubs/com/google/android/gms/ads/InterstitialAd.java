// Stand-in for the Google Mobile Ads SDK's InterstitialAd (the SDK is not available here).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * An interstitial that never loads: loadAd posts onAdFailedToLoad(ERROR_CODE_NO_FILL) to the
 * main looper, delivered to the listener set when it runs.
 */
public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }
    };
    private AdListener listener;
    private String adUnitId;

    public InterstitialAd(Context context) {
        // No ad network here, so the context is not needed.
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        handler.removeCallbacks(noFill);
        handler.post(noFill);
    }

    /** Always false: no ad ever loads here. */
    public boolean isLoaded() {
        return false;
    }

    /** Like the SDK before an ad has loaded: logs and shows nothing. */
    public void show() {
        Log.w("InterstitialAd", "The interstitial has not loaded.");
    }
}
