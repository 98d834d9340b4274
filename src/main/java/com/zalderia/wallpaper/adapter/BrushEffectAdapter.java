/*
 * Shows brush effect thumbnails using PatternAdapter's behaviour unchanged: 64 dp square image
 * cells whose strings go straight to the image loader.
 */
package com.zalderia.wallpaper.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

/** Thumbnails of the brush effects. */
public class BrushEffectAdapter extends PatternAdapter {

    public BrushEffectAdapter(Context context, ImageLoader imageLoader) {
        super(context, imageLoader);
    }
}
