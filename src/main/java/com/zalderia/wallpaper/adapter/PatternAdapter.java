package com.zalderia.wallpaper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * A list of string items, each shown as a square UIL thumbnail of its uri
 * (e.g. "assets://backgroud/a.png"). Also the base of the other string adapters.
 */
public class PatternAdapter extends BaseAdapter {

    protected final Context context;
    private final ImageLoader imageLoader;
    private ArrayList<String> items = new ArrayList<>();
    /** Item edge in dp. */
    protected int itemSizeDp = 64;

    public PatternAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    /** Replaces the items with a copy of the given list. */
    public void setData(ArrayList<String> data) {
        items = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public String getItemPath(int position) {
        return items.get(position);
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

    /** The uri handed to the image loader for an item. */
    protected String getUri(int position) {
        return items.get(position);
    }

    /** Gives a new item view its square itemSizeDp size. */
    protected <T extends View> T sized(T view) {
        int px = Math.round(itemSizeDp * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new AbsListView.LayoutParams(px, px));
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView != null ? (ImageView) convertView : sized(new ImageView(context));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageLoader.displayImage(getUri(position), imageView);
        return imageView;
    }
}
