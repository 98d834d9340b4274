/*
 * Draws each color string as a plain square view filled with that color, not an image, so no image
 * loader is needed and null is passed up. Items are stored and read through the base list, and
 * cells are 40 dp.
 */
package com.zalderia.wallpaper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/** Color swatches for "#RRGGBB" or "#AARRGGBB" strings. */
public class ColorAdapter extends PatternAdapter {

    public ColorAdapter(Context context) {
        super(context, null);
        itemSizeDp = 40;
    }

    public void setColors(ArrayList<String> colors) {
        setData(colors);
    }

    public String getColor(int position) {
        return getItemPath(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View swatch = convertView != null ? convertView : sized(new View(context));
        // Color.parseColor throws IllegalArgumentException for a malformed string, so one bad
        // entry fails getView for that cell.
        swatch.setBackgroundColor(Color.parseColor(getColor(position)));
        return swatch;
    }
}
