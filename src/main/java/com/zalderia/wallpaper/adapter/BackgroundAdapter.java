package com.zalderia.wallpaper.adapter;

import android.content.Context;

/** Color swatches for the plain color backgrounds. */
public class BackgroundAdapter extends ColorAdapter {

    public BackgroundAdapter(Context context) {
        super(context);
    }
}
