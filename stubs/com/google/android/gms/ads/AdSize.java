// Stand-in for the Google Mobile Ads SDK's AdSize (the SDK is not available here).
package com.google.android.gms.ads;

/** Ad dimensions in dp; FULL_WIDTH means the width of the screen. */
public class AdSize {

    public static final int FULL_WIDTH = -1;
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
