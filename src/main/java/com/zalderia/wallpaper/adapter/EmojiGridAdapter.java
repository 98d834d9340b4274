/*
 * Grid adapter for emoji stickers that keeps its own copy of the list of EmojiObject references.
 * toggleSelection flips isSelected on the shared object and refreshes the grid. getView then
 * paints the tint from that flag, while the image loader fills the cell from emoji_path. Cells are
 * 64 dp squares.
 */
package com.zalderia.wallpaper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.objects.EmojiObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** Grid of emoji stickers; a selected one gets a tinted background. */
public class EmojiGridAdapter extends BaseAdapter {

    /**
     * The alpha byte 0x66 is 102 of 255, so the tint stays translucent over the emoji.
     */
    private static final int SELECTED_COLOR = 0x6633B5E5;
    private final Context context;
    private final ImageLoader imageLoader;
    private ArrayList<EmojiObject> items = new ArrayList<>();

    public EmojiGridAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    /** Shows the given emojis; the objects are shared, so selections change them. */
    public void setData(ArrayList<EmojiObject> data) {
        items = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        EmojiObject emoji = items.get(position);
        // position must be within 0 to getCount() - 1, or items.get throws.
        emoji.isSelected = !emoji.isSelected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // Converts 64 dp to pixels. At density 2.0 this gives 128 px, and the padding px / 8
            // is 16 px on each side.
            int px = Math.round(64 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(px, px));
            imageView.setPadding(px / 8, px / 8, px / 8, px / 8);
        }
        EmojiObject emoji = items.get(position);
        // Set on every bind, because a recycled view may still carry the previous item's tint.
        imageView.setBackgroundColor(emoji.isSelected ? SELECTED_COLOR : Color.TRANSPARENT);
        imageLoader.displayImage(emoji.emoji_path, imageView);
        return imageView;
    }
}
