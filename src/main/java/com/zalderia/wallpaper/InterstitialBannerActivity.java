/*
 * Gives subclasses banner ads, interstitial ads and storage-permission helpers on top of an
 * AppCompat activity. A banner is built by checkAndLoadBanner and loadBanner and placed into the
 * adLayout container, and the shared bannerAdListener either records success or retries once
 * before hiding the container. Interstitials come two ways: loadOrShowInterstitial shows this
 * activity's own ad if it is loaded, or else requests one and shows it on arrival behind an
 * optional progress dialog; showPreloadedInterstitial uses a static ad held across instances and
 * refills it when it is missing or closed. showStartupAd chooses between the two paths from stored
 * settings and counters, while the lifecycle overrides pause, resume and release the banner.
 */
package com.zalderia.wallpaper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zalderia.wallpaper.analytics.AnalyticsTracker;
import com.zalderia.wallpaper.dialog.MessageDialogs;
import com.zalderia.wallpaper.util.AppLog;
import com.zalderia.wallpaper.util.AppUtils;
import com.zalderia.wallpaper.util.TestDevices;
import com.instasquare.images.R;

/**
 * Baseactivity class to handle AD functionality
 */
public class InterstitialBannerActivity extends AppCompatActivity {

    /**
     * Log Tag
     */
    private String logTag = "LocalBaseActivity";

    /**
     * Preloaded Interstitial Ad
     */
    public static InterstitialAd preloadedInterstitialAd = null;

    /**
     * Interstitial Ad object
     */
    private InterstitialAd interstitialAd;

    /**
     * Progress Dialog display while loding interstitial ad
     */
    private ProgressDialog progressDialog;

    /**
     * Banner Ad Container
     */
    private LinearLayout adContainer;

    /**
     * Banner Ad View
     */
    private AdView bannerAdView;

    /**
     * Permission Helper
     */
    public MessageDialogs permissionHelper = new MessageDialogs();

    /**
     * Getting Host Activity
     *
     * @return HostActivity
     */
    public FragmentActivity getHostActivity() {
        // Returns the activity itself, which lets the anonymous listeners and the runnable below
        // pass it as the context for AppUtils, AnalyticsTracker and ad constructors without
        // qualifying this.
        return this;
    }

    /**
     * Public Handler Object
     */
    public Handler handler = new Handler();

    /**
     * Check If Banner Reloading
     */
    boolean bannerRetried = false;

    /**
     * Banner Ad Listener
     */
    AdListener bannerAdListener = new AdListener() {
        // After a first failure this destroys the view, sets bannerRetried and calls
        // checkAndLoadBanner, which, if ads are still allowed, builds a new view with
        // AdSize.BANNER. After a second failure the flag is already set, so the container is
        // emptied and hidden instead. This class never clears bannerRetried, so one retry at most
        // happens per instance.
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            try {
                AnalyticsTracker.trackEvent(getHostActivity(),
                        "Google Play Store", "Google App", "Banner Failed To ReceiveAd");
                bannerLoaded = false;

                // The view is destroyed and nulled so the retry starts from a fresh AdView, and
                // onResume and onPause skip it while it is null.
                if (bannerAdView != null) {
                    bannerAdView.destroy();
                    bannerAdView = null;
                }

                if (!bannerRetried) {
                    AnalyticsTracker.trackEvent(getHostActivity(),
                            "Google Play Store", "Google App", "Banner Add Retry");
                    bannerRetried = true;
                    checkAndLoadBanner();
                } else {
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                bannerLoaded = true;
                AnalyticsTracker.trackEvent(getHostActivity(),
                        "Google Play Store", "Google App", "Banner Add Displayed");
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }

        // Fires when the user opens the banner; it only records an analytics event and changes no
        // state.
        @Override
        public void onAdOpened() {
            super.onAdOpened();
            try {
                AnalyticsTracker.trackEvent(getHostActivity(),
                        "Google Play Store", "Google App", "Banner Add Clicked");
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
    };

    /**
     * Check for If banner is Loaded
     */
    boolean bannerLoaded = false;

    /**
     * Method to Check And Load Banner
     */
    public void checkAndLoadBanner() {
        try {
            // The stored "rotate_data" value, true when absent, is copied into autoToggleEnabled
            // before the ad checks, so toggleBannerTask sees the current setting even when no
            // banner is loaded.
            setAutoToggleEnabled(AppUtils.getBoolean(getHostActivity(),
                    "rotate_data", true));
            AppLog.debug(logTag, "isRotateDataStop:" + AppUtils.getBoolean(getHostActivity(), "rotate_data", true));
            // All four AppUtils checks must pass; the same chain also gates
            // showInterstitialIfEligible and the counter branch of showStartupAd.
            if (AppUtils.canShowAds(getHostActivity())
                    && !AppUtils.isAdBlocked(getHostActivity()) &&
                    AppUtils.isAdEnabled(getHostActivity()) && AppUtils.isAdSupported(getHostActivity())) {
                loadBanner();
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Method to show interstitial
     */
    public void showInterstitial() {
        // Performs no eligibility checks itself; callers such as showInterstitialIfEligible check
        // first, and any exception from loading or showing is logged instead of thrown.
        try {
            loadOrShowInterstitial();
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Method To Load Banner
     */
    public void loadBanner() {

        // Reseting Flag
        bannerLoaded = false;

        // Initializing adContainer Once
        if (adContainer == null) {
            // The container is looked up only on the first call and reused afterwards. If the
            // layout has no adLayout view, findViewById gives null; the banner is then still
            // requested but never added to a container.
            adContainer = findViewById(R.id.adLayout);
            try {
                // Software rendering for the ad container on Android 5.0 and Nexus devices
                boolean withAndroidL = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                // Matches exactly API 21 or any model name containing "nexus" in any case; for
                // example SDK_INT 21, or a model "Nexus 5X" on API 25, both get a software layer,
                // while API 22 on another model does not.
                boolean nexus = Build.MODEL.toLowerCase().contains("nexus");
                if (withAndroidL || nexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }

        // Creating Banner Ad View
        bannerAdView = new AdView(getHostActivity());
        bannerAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        // Determining Banner Ad Size According to Retries
        if (bannerRetried) {
            // The retry uses the fixed 320x50 BANNER size instead of SMART_BANNER, whose size
            // follows the screen width.
            bannerAdView.setAdSize(AdSize.BANNER);
        } else {
            bannerAdView.setAdSize(AdSize.SMART_BANNER);
        }

        // Setting AdListener To Banner Ad View
        bannerAdView.setAdListener(bannerAdListener);

        // Loading Banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(TestDevices.firstDeviceId)
                .addTestDevice(TestDevices.secondDeviceId)
                .addTestDevice(TestDevices.thirdDeviceId)
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        // Loading is asynchronous and its result arrives through bannerAdListener, so the view
        // below is added and the container shown before any ad has arrived.
        bannerAdView.loadAd(adRequest);

        // Adding And Showing Banner Ad View
        if (adContainer != null) {
            // Clears any earlier view, such as one from before a retry, so the container holds
            // only the current AdView.
            adContainer.removeAllViews();
            adContainer.addView(bannerAdView);

            // Making Sure To Show adContainer Layout
            if (adContainer.getVisibility() == View.GONE) {
                // The container may have been hidden by the failure path or by toggleBannerTask,
                // so it is shown again for the new request.
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (bannerAdView != null) {
                // Forwards resume to the banner so it restarts its activity; the field is null
                // when no banner was built or after a failure or destroy.
                bannerAdView.resume();
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    @Override
    protected void onPause() {
        try {
            if (bannerAdView != null) {
                // The banner is paused before super.onPause, the reverse of the order in onResume.
                bannerAdView.pause();
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {

            // Dismisses a still-visible progress dialog so it is not left on the finishing
            // activity's window.
            toggleProgressDialog(false);

            // Drops any pending post of toggleBannerTask so it cannot change the container after
            // the activity is gone.
            handler.removeCallbacks(toggleBannerTask);

            if (adContainer != null) {
                adContainer.removeAllViews();
            }

            if (bannerAdView != null) {
                bannerAdView.destroy();
                bannerAdView = null;
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }

        super.onDestroy();

        try {
            // Requests a collection after the ad references are released; in Java this is only a
            // hint to the runtime.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    /**
     * Flag to Hide Or Show Banner
     */
    private boolean bannerHidden = true;

    /**
     * Flag to determine auto toggle behaviour
     */
    private boolean autoToggleEnabled = true;

    /**
     * Method to enable auto toggle
     *
     * @param value true to keep the banner shown
     */
    public void setAutoToggleEnabled(boolean value) {
        // Read by toggleBannerTask; checkAndLoadBanner overwrites it with the stored "rotate_data"
        // value on each call.
        this.autoToggleEnabled = value;
    }

    /**
     * Toggle Banner Ads
     */
    protected Runnable toggleBannerTask = new Runnable() {
        @Override
        public void run() {

            // When enabled, the task makes the container visible and does not repost itself. When
            // disabled, it flips: since bannerHidden starts true, the first run shows the banner
            // and stops, and a run with the banner shown hides it and reposts itself to run 3000
            // ms later, when it shows the banner again and stops.
            if (autoToggleEnabled) {
                bannerHidden = false;
                if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (!bannerHidden) {
                    // Making Sure To Hide adContainer
                    bannerHidden = true;
                    if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }
                    handler.postDelayed(toggleBannerTask, 3000);
                } else {
                    // Making Sure To Show adContainer
                    bannerHidden = false;
                    if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Method to show interstitial if eligible
     */
    public void showInterstitialIfEligible() {
        try {
            if (AppUtils.canShowAds(getHostActivity())
                    && !AppUtils.isAdBlocked(getHostActivity()) &&
                    AppUtils.isAdEnabled(getHostActivity()) && AppUtils.isAdSupported(getHostActivity())) {
                // The session and the counter are updated on every eligible call, before the due
                // check, so calls that show nothing still advance toward the next interstitial.
                AppUtils.updateAdSession(getHostActivity());
                AppUtils.increaseInterstitialCount(getHostActivity());

                // AppUtils decides from the stored counter whether this call is the one that shows
                // an ad.
                if (AppUtils.isInterstitialDue(getHostActivity())) {
                    showInterstitial();
                }
            }
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    /**
     * Method to Toggle Progress Dialog Visibility
     *
     * @param isShow true to show the dialog, false to dismiss it
     */
    private void toggleProgressDialog(boolean isShow) {
        try {
            if (isShow) {

                // The dialog appears only when the stored "show_progress" value is true; it is
                // created once, then reused by later calls.
                if (AppUtils.getBoolean(getHostActivity(), "show_progress", false)) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(AppUtils.getDialogContext(getHostActivity()));
                        progressDialog.setMessage(getString(R.string.please_wait));
                        progressDialog.setTitle("");
                        progressDialog.setIndeterminate(true);
                        // With "rotate_data" true, or absent, the dialog cannot be cancelled by
                        // the user; otherwise it can.
                        if (AppUtils.getBoolean(getHostActivity(), "rotate_data", true)) {
                            progressDialog.setCancelable(false);
                        } else {
                            progressDialog.setCancelable(true);
                        }
                    }
                    progressDialog.show();
                }
            } else {

                // The reference is cleared only after dismissing a dialog that is showing, so a
                // created but hidden dialog is kept and reused by the next show.
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
        } catch (Exception e) {
            try {
                // Errors here are only printed to the stack trace and are not passed to AppLog.
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Method to load or show interstitial
     */
    private void loadOrShowInterstitial() {
        // Loading Interstitial
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // A loaded ad from an earlier request is shown at once, with no new request and no
            // progress dialog.
            AppLog.debug(logTag, "interstitialAd Loaded");

            try {
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Google App", "Interstitial Add Loaded Displayed");
            } catch (Exception e) {
                AppLog.logError(e);
            }

            interstitialAd.show();
        } else {
            AppLog.debug(logTag, "interstitialAd Load");
            // Otherwise a new InterstitialAd replaces the field on every such call, and the
            // progress dialog, if enabled, covers the wait.
            toggleProgressDialog(true);

            interstitialAd = new InterstitialAd(getHostActivity());
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(TestDevices.firstDeviceId)
                    .addTestDevice(TestDevices.secondDeviceId)
                    .addTestDevice(TestDevices.thirdDeviceId)
                    .build();
            interstitialAd.loadAd(adRequest);

            // The listener turns a load into an immediate display, so a request made here ends
            // with the ad shown as soon as it arrives, or with the dialog removed if it fails.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        toggleProgressDialog(false);
                        // Checks isLoaded again before showing, and the dialog is hidden first so
                        // it does not sit above the ad.
                        if (interstitialAd.isLoaded()) {

                            try {
                                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store",
                                        "Google App", "Interstitial Add Displayed");
                            } catch (Exception e) {
                                AppLog.logError(e);
                            }

                            interstitialAd.show();
                        }
                    } catch (Exception e) {
                        AppLog.logError(e);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        // Hides the dialog again on open in case it is still up, then records the
                        // click.
                        toggleProgressDialog(false);
                        AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Google App", "Interstitial Add Clicked");
                    } catch (Exception e) {
                        AppLog.logError(e);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        // On failure only the dialog and analytics are handled; the field keeps an
                        // unloaded ad, so the next call takes the request branch again.
                        toggleProgressDialog(false);
                        AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Google App", "Interstitial Failed To ReceiveAd");
                    } catch (Exception e) {
                        AppLog.logError(e);
                    }
                }
            });
        }
    }

    /**
     * Method to show startup ad
     */
    public void showStartupAd() {
        try {
            // When "show_progress" is true, the regular interstitial path is used directly and its
            // own eligibility checks apply.
            if (AppUtils.getBoolean(getHostActivity(), "show_progress", false)) {
                showInterstitialIfEligible();
            } else {

                if (AppUtils.canShowAds(getHostActivity())
                        && !AppUtils.isAdBlocked(getHostActivity()) &&
                        AppUtils.isAdEnabled(getHostActivity()) && AppUtils.isAdSupported(getHostActivity())) {

                    // A missing "direct_position" reads as 5, which selects the counter path with
                    // the preloaded ad; only a stored 0 falls back to showInterstitialIfEligible.
                    if (AppUtils.getInt(getHostActivity(), "direct_position", 5) != 0) {
                        // The direct counter is raised on every eligible call, and AppUtils then
                        // decides whether this call shows the preloaded ad.
                        AppUtils.increaseDirectCount(getHostActivity());
                        if (AppUtils.isDirectInterstitialDue(getHostActivity())) {
                            showPreloadedInterstitial();
                        }

                    } else {
                        showInterstitialIfEligible();
                    }
                }

            }
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    /**
     * Method to show preloaded interstitial
     */
    public void showPreloadedInterstitial() {
        // The static ad is shown only once fully loaded; if it is still loading or missing, the
        // else branch starts a new request instead.
        if (preloadedInterstitialAd != null && preloadedInterstitialAd.isLoaded()) {
            AppLog.debug(logTag, "interstitialAd Already Loaded");

            try {
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Google App", "Interstitial Add Loaded Displayed");
            } catch (Exception e) {
                AppLog.logError(e);
            }

            preloadedInterstitialAd.show();

            // This replaces the listener set in preloadInterstitial, so after display only the
            // close is handled, and closing starts the next preload.
            preloadedInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    preloadInterstitial();
                }
            });
        } else {
            // A new request replaces the static field, so an ad still loading from an earlier
            // request is no longer referenced here.
            preloadInterstitial();
        }
    }

    /**
     * Method to preload interstitial
     */
    public void preloadInterstitial() {
        AppLog.debug(logTag, "preloadGoogleInterstitialAd  Call");
        // The local final copy lets the failure callback compare identity with whatever the static
        // field holds when the failure arrives.
        final InterstitialAd requestedAd = new InterstitialAd(getHostActivity());
        // The field is assigned before loading, so any instance can check isLoaded on it while the
        // request is still pending.
        preloadedInterstitialAd = requestedAd;
        preloadedInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        preloadedInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    AppLog.debug(logTag, "preloadGoogleInterstitialAd New onAdLoaded");
                } catch (Exception e) {
                    AppLog.logError(e);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                try {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Google App", "Interstitial Add Clicked");
                } catch (Exception e) {
                    AppLog.logError(e);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Google App", "Interstitial Failed To ReceiveAd");
                    // Nulling the field on failure means the next showPreloadedInterstitial finds
                    // no ad and starts a fresh request. A newer request that replaced this one
                    // stays.
                    if (preloadedInterstitialAd == requestedAd)
                        preloadedInterstitialAd = null;
                } catch (Exception e) {
                    AppLog.logError(e);
                }
            }
        });

        AppLog.debug(logTag, "preloadGoogleInterstitialAd  New Request");
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(TestDevices.firstDeviceId)
                .addTestDevice(TestDevices.secondDeviceId)
                .addTestDevice(TestDevices.thirdDeviceId)
                .build();
        // Loading is asynchronous; nothing is shown here, and display happens later only through
        // showPreloadedInterstitial.
        preloadedInterstitialAd.loadAd(adRequest);
    }

    /**
     * Method to ask permission
     *
     * @param permissionRequestCode Integer value for request code
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(int permissionRequestCode) {

        // Reads the stored flag, true when absent, which marks whether the combined first request
        // has been made yet.
        boolean firstTimePermission = AppUtils.getBoolean(getHostActivity(), "firstTimePermission", true);

        // When Android asks for a rationale for write access, only write is requested; failing
        // that, a rationale for read leads to requesting read alone.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getHostActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permissionRequestCode);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getHostActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    permissionRequestCode);
        } else {
            if (firstTimePermission) {
                // The flag is cleared before the request, so this combined request happens only
                // while the stored flag is still true.
                AppUtils.putBoolean(getHostActivity(), "firstTimePermission", false);
                ActivityCompat.requestPermissions(getHostActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
            } else {
                // With no rationale due and the first request already made, the helper's dialog is
                // shown instead of a system request.
                permissionHelper.showPermissionDialog(getHostActivity());
            }
        }
    }

    /**
     * Method to check for storage permission
     *
     * @return boolean
     */
    public boolean hasStoragePermission() {
        // Below API 23 this returns true without checking, as runtime grants do not apply; from
        // API 23, write is checked first, then read, and both must be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasStoragePermission = ContextCompat.checkSelfPermission(getHostActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                int hasAccessStoragePermission = ContextCompat.checkSelfPermission(getHostActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                if (hasAccessStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }
}
