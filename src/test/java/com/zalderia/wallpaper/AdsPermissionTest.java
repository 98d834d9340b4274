/*
 * Robolectric tests of the storage permission flow, the banner fallback, the conditions for
 * showing ads, and the counters that make interstitials due. Permission requests and started
 * activities are read from Robolectric shadows instead of being answered by a user. Preferences
 * are written through the utility class into the test application before each check.
 */
package com.zalderia.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.instasquare.images.R;
import com.zalderia.wallpaper.util.AppConstants;
import com.zalderia.wallpaper.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsPermissionTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Presses the pick button and returns the permissions it asked for, after checking that the
     * request used the storage request code.
     */
    private String[] askAgain(StartActivity start) {
        start.findViewById(R.id.btn_pick).performClick();
        PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        assertEquals(AppConstants.REQUEST_STORAGE_PERMISSION, request.requestCode);
        return request.requestedPermissions;
    }

    /**
     * Sets, for each permission, whether the package manager reports that a rationale should be
     * shown.
     */
    private void rationale(boolean write, boolean read) {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, write);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ, read);
    }

    @Test
    public void storagePermissionAsksBothThenTheExplainedOneThenSendsToSettings() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With no rationale set, both permissions are requested. With a rationale for only one,
        // only that one is asked for again.
        assertArrayEquals(new String[]{WRITE, READ}, askAgain(start));
        rationale(true, false);
        assertArrayEquals(new String[]{WRITE}, askAgain(start));
        rationale(false, true);
        assertArrayEquals(new String[]{READ}, askAgain(start));

        // With neither rationale set, a dialog appears instead, and its positive button opens this
        // app's details screen in system settings.
        rationale(false, false);
        start.findViewById(R.id.btn_pick).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(start).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void unfilledBannerIsRetriedOnceAtBannerSizeThenHidden() {
        // Built with create() only, and the queued main-looper tasks are then run by hand below.
        MyGallaryActivity gallery = Robolectric.buildActivity(MyGallaryActivity.class).create().get();
        LinearLayout adLayout = gallery.findViewById(R.id.adLayout);
        assertSame(AdSize.SMART_BANNER, ((AdView) adLayout.getChildAt(0)).getAdSize());
        List<AdSize> retries = new ArrayList<>();
        // Records the ad size of every ad view added after the first one, that is, of each retry.
        adLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                retries.add(((AdView) child).getAdSize());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // Steps the main looper one task at a time, ten times, instead of idling it.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Expects exactly one retry, at BANNER size, after which the layout is hidden and emptied.
        assertEquals(Arrays.asList(AdSize.BANNER), retries);
        assertEquals(View.GONE, adLayout.getVisibility());
        assertEquals(0, adLayout.getChildCount());
    }

    @Test
    public void adsAreShownOnlyWithServiceAdsEnabledAndNetwork() {
        // Ads show by default. The no-service flag, a false ads_enabled value, or a disconnected
        // active network each turns them off.
        assertTrue(AppUtils.shouldShowAds(app));
        AppUtils.putBoolean(app, AppConstants.PREF_NO_SERVICE, true);
        assertFalse(AppUtils.shouldShowAds(app));
        AppUtils.putBoolean(app, AppConstants.PREF_NO_SERVICE, false);
        AppUtils.putBoolean(app, "ads_enabled", false);
        assertFalse(AppUtils.shouldShowAds(app));
        AppUtils.putBoolean(app, "ads_enabled", true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(AppUtils.shouldShowAds(app));
    }

    /** direct_position 0 sends every startup ad to the on-demand interstitial, due every 3rd time. */
    @Test
    public void interstitialIsDueEveryThirdTimeAndDirectOneEveryDirectPositionTime() {
        AppUtils.putPreference(app, "direct_position", 0);
        MyGallaryActivity gallery = Robolectric.buildActivity(MyGallaryActivity.class).create().get();
        // The loop index is the showing count. It starts at 2 because the check before the loop
        // counts the activity's creation as the first showing, so the interstitial is due only at
        // 3 and 6.
        assertFalse(AppUtils.isInterstitialDue(app));
        for (int i = 2; i <= 6; i++) {
            gallery.showStartupAd();
            assertEquals(i % 3 == 0, AppUtils.isInterstitialDue(app));
        }
        // With direct_position 0, the direct interstitial is never due.
        assertFalse(AppUtils.isDirectInterstitialDue(app));

        // With direct_position 2, the direct one is due on every second increase, at counts 2 and
        // 4.
        AppUtils.putPreference(app, "direct_position", 2);
        for (int i = 1; i <= 4; i++) {
            AppUtils.increaseDirectCount(app);
            assertEquals(i % 2 == 0, AppUtils.isDirectInterstitialDue(app));
        }
    }
}
