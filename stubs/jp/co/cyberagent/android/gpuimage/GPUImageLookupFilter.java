// Stand-in for GPUImage's GPUImageLookupFilter (jp.co.cyberagent.android.gpuimage): the library
// runs it as an OpenGL ES shader, which does not exist here, so this version works on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Color lookup through a 512x512 table of 8x8 squares of 64x64 cells: blue picks the square
 * (row b / 8, column b % 8, mixing the two nearest), red the cell column, green the cell row.
 * Alpha is kept.
 */
public class GPUImageLookupFilter {

    private int[] table;
    private int tableWidth;

    public void setBitmap(Bitmap lookup) {
        tableWidth = lookup.getWidth();
        table = new int[tableWidth * lookup.getHeight()];
        lookup.getPixels(table, 0, tableWidth, 0, 0, tableWidth, lookup.getHeight());
    }

    Bitmap apply(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int cx = (((p >> 16) & 0xff) * 63 + 127) / 255;
            int cy = (((p >> 8) & 0xff) * 63 + 127) / 255;
            int blue = (p & 0xff) * 63;
            int b0 = blue / 255;
            int f = blue % 255;
            int c0 = lookup(b0, cx, cy);
            int c1 = lookup(Math.min(b0 + 1, 63), cx, cy);
            int rgb = 0;
            for (int shift = 0; shift < 24; shift += 8) {
                int v = (((c0 >> shift) & 0xff) * (255 - f) + ((c1 >> shift) & 0xff) * f + 127) / 255;
                rgb |= v << shift;
            }
            pixels[i] = (p & 0xff000000) | rgb;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private int lookup(int square, int cx, int cy) {
        return table[((square / 8) * 64 + cy) * tableWidth + (square % 8) * 64 + cx];
    }
}
