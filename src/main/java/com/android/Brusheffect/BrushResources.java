/*
 * Loads a brush's picture from the app assets once and scales it into one stamp for each width in
 * STAMP_SIZES, keeping its aspect ratio. The resulting list goes into a process-wide cache keyed
 * by brush position. getInstance creates the single shared object on first use, and later calls
 * return that object whatever context they pass.
 */
package com.android.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalderia.wallpaper.util.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/** Builds and caches the stamp bitmaps of the ten brushes from assets brushthumb/b1..b10.jpg. */
public class BrushResources {

    private static final int[] STAMP_SIZES = {24, 36, 48};
    private static BrushResources instance;

    private final Context context;
    private final HashMap<Integer, ArrayList<Bitmap>> cache = new HashMap<>();

    private BrushResources(Context context) {
        // The application context is kept so the shared instance does not hold on to the activity
        // that created it.
        this.context = context.getApplicationContext();
    }

    public static synchronized BrushResources getInstance(Context context) {
        if (instance == null) {
            instance = new BrushResources(context);
        }
        return instance;
    }

    /** The stamps of brush position (0-9) at each stamp width; empty if its asset is missing. */
    public ArrayList<Bitmap> getBrushMap(int position) {
        ArrayList<Bitmap> stamps = cache.get(position);
        if (stamps != null) {
            return stamps;
        }
        // A missing or undecodable asset leaves this list empty. The empty list is cached too, so
        // the asset is not opened again for that position.
        stamps = new ArrayList<>();
        Bitmap art = null;
        try {
            // Positions start at zero while asset names start at one, so position 0 opens
            // brushthumb/b1.jpg.
            InputStream in = context.getAssets().open("brushthumb/b" + (position + 1) + ".jpg");
            try {
                art = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            AppLog.logException(e);
        }
        if (art != null) {
            for (int size : STAMP_SIZES) {
                // Integer arithmetic keeps the aspect ratio: a 200x100 picture at width 24 gives
                // 24*100/200 = 12. The floor of 1 keeps very wide pictures from asking for a zero
                // height.
                int height = Math.max(1, size * art.getHeight() / art.getWidth());
                stamps.add(Bitmap.createScaledBitmap(art, size, height, true));
            }
        }
        cache.put(position, stamps);
        return stamps;
    }
}
