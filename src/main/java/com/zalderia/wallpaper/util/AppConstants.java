package com.zalderia.wallpaper.util;

public class AppConstants {

    public static final int REQUEST_STORAGE_PERMISSION = 101;

    public static final String PREF_NO_SERVICE = "PREF_NO_SERVICE";

    /** Shared by the screens: whether a progress view should be shown. */
    public static boolean showProgress = false;
}
