package com.zalderia.wallpaper.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * CPU blur: three passes of a separable box blur, which is close to a gaussian.
 */
public class BlurFilter {

    /** Returns a new ARGB_8888 blurred copy of src; radius is clamped to 1..25. */
    public static Bitmap blur(Context ctx, Bitmap src, int radius) {
        int r = Math.max(1, Math.min(25, radius));
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            // Each call blurs rows and writes them transposed, so two calls blur both ways.
            blurRowsTransposed(pixels, temp, w, h, r);
            blurRowsTransposed(temp, pixels, h, w, r);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** Box blurs each of the h rows of width w in in (edges repeated) and stores pixel (x, y) at out[x * h + y]. */
    private static void blurRowsTransposed(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.max(0, Math.min(w - 1, i))];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((sa + r) / div) << 24 | ((sr + r) / div) << 16
                        | ((sg + r) / div) << 8 | (sb + r) / div;
                int add = in[row + Math.min(w - 1, x + r + 1)];
                int sub = in[row + Math.max(0, x - r)];
                sa += (add >>> 24) - (sub >>> 24);
                sr += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                sg += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                sb += (add & 0xff) - (sub & 0xff);
            }
        }
    }
}
