package com.zalderia.wallpaper.util;

import android.content.Context;
import android.util.Log;

/**
 * Logging helpers on top of android.util.Log.
 */
public class AppLog {

    private static final String TAG = "AppLog";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logException(Exception e) {
        Log.e(TAG, "Exception", e);
    }

    public static void logError(Exception e) {
        Log.e(TAG, "Error", e);
    }

    public static void logError(Context ctx, String tag, Exception e) {
        Log.e(tag, "Error", e);
    }

    /** Failures that would be reported to a crash service; logged here. */
    public static void reportException(Exception e) {
        Log.e(TAG, "Reported exception", e);
    }
}
