// Stand-in for the Google Mobile Ads SDK's AdView (the SDK is not available here).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A banner that never gets an ad: loadAd posts onAdFailedToLoad(ERROR_CODE_NO_FILL) to the main
 * looper, delivered to the listener set when it runs. pause() holds it back until resume();
 * destroy() drops it.
 */
public class AdView extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            pending = false;
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }
    };
    private AdListener listener;
    private String adUnitId;
    private AdSize adSize;
    private boolean pending;
    private boolean paused;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        pending = true;
        handler.removeCallbacks(noFill);
        if (!paused) {
            handler.post(noFill);
        }
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(noFill);
    }

    public void resume() {
        paused = false;
        if (pending) {
            handler.removeCallbacks(noFill);
            handler.post(noFill);
        }
    }

    public void destroy() {
        pending = false;
        handler.removeCallbacks(noFill);
    }
}
