package com.zalderia.wallpaper;

import com.zalderia.wallpaper.util.AppConstants;

/**
 * Static state shared by the screens.
 */
public class StateHolder {

    public static void reset() {
        AppConstants.showProgress = false;
    }
}
