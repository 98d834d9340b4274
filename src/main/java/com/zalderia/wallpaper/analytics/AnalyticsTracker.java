/*
 * Turns screen and event tracking calls into debug log lines under the tag "Analytics".
 */
package com.zalderia.wallpaper.analytics;

import android.content.Context;

import com.zalderia.wallpaper.util.AppLog;

/**
 * No analytics service is bundled: screens and events are logged.
 */
public class AnalyticsTracker {

    private static final String TAG = "Analytics";

    public static void trackScreen(Context ctx, String name) {
        AppLog.debug(TAG, "screen: " + name);
    }

    /**
     * Fields are joined with " / ", so ("ui", "tap", "save") logs "event: ui / tap / save".
     */
    public static void trackEvent(Context ctx, String category, String action, String label) {
        AppLog.debug(TAG, "event: " + category + " / " + action + " / " + label);
    }
}
