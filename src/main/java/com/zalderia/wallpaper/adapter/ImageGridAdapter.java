/*
 * Shows saved image files as a grid of 110dp square thumbnails, turning each stored path into a
 * file uri for the image loader.
 */
package com.zalderia.wallpaper.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** Grid of saved images given as plain file paths. */
public class ImageGridAdapter extends PatternAdapter {

    public ImageGridAdapter(Context context, ImageLoader imageLoader) {
        super(context, imageLoader);
        // Set after super so it replaces the base 64dp size before any view is sized.
        itemSizeDp = 110;
    }

    public void setPaths(ArrayList<String> paths) {
        setData(paths);
    }

    public String getPath(int position) {
        return getItemPath(position);
    }

    @Override
    protected String getUri(int position) {
        return "file:///" + getItemPath(position);
    }
}
