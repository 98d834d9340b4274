/*
 * Shows outline thumbnails using PatternAdapter unchanged: 64 dp square cells, with item strings
 * passed directly to the image loader as uris.
 */
package com.zalderia.wallpaper.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

/** Thumbnails of the outline (border) overlays. */
public class OutlineAdapter extends PatternAdapter {

    public OutlineAdapter(Context context, ImageLoader imageLoader) {
        super(context, imageLoader);
    }
}
