/*
 * Decodes an image file at a power-of-two sample size so neither side goes past the screen's pixel
 * size, through one lazily created shared instance. A first pass reads only the bounds, and the
 * second pass decodes the pixels at the chosen sample size.
 */
package com.zalderia.wallpaper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;

public class BitmapLoader {

    private static BitmapLoader instance;

    /**
     * Synchronized so that two first calls made at the same time still create only one instance.
     */
    public static synchronized BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    /** Decodes the file subsampled so it is no larger than the screen; null if missing or undecodable. */
    public Bitmap loadBitmap(Context ctx, String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Non-positive bounds mean the first pass could not read the file as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        int maxWidth = Math.max(1, metrics.widthPixels);
        int maxHeight = Math.max(1, metrics.heightPixels);
        int sample = 1;
        // Doubles the sample until both divided sides fit. For example, 4000x3000 on a 1080x1920
        // screen tries 1 and 2, then stops at 4, which gives 1000x750.
        while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
