/*
 * Lists font asset paths and draws each one as the sample "Abc" in that font. Text, size and
 * gravity are set only when a view is first created. Every bind loads the typeface from assets
 * again, falling back to Typeface.DEFAULT and logging if loading throws.
 */
package com.zalderia.wallpaper.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalderia.wallpaper.util.AppLog;

import java.util.ArrayList;

/** Font asset paths, each shown as "Abc" in its typeface (the default one if it fails to load). */
public class FontAdapter extends PatternAdapter {

    public FontAdapter(Context context) {
        super(context, null);
    }

    public void setItems(ArrayList<String> fonts) {
        setData(fonts);
    }

    public String getItemAt(int position) {
        return getItemPath(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            // sized gives the view the base adapter's square size, 64 dp by default.
            textView = sized(new TextView(context));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(20);
            textView.setText("Abc");
        }
        Typeface typeface = Typeface.DEFAULT;
        try {
            // Runs on every bind, so the font file is read again each time a cell is shown.
            typeface = Typeface.createFromAsset(context.getAssets(), getItemAt(position));
        } catch (Exception e) {
            AppLog.logException(e);
        }
        textView.setTypeface(typeface);
        return textView;
    }
}
