/*
 * Static helpers over default shared preferences, external storage, bitmaps and dialogs. The ad
 * helpers keep counters in preferences: updateAdSession resets the interstitial count after 30
 * idle minutes, the increase methods add one, and the due checks compare those counts with fixed
 * or stored intervals. saveImage writes into a Pictures subfolder and asks the media scanner to
 * index the file. getSavedImages lists that same folder, newest first.
 */
package com.zalderia.wallpaper.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class AppUtils {

    private static final String FOLDER_NAME = "Insta Square";
    private static final String KEY_SESSION_TIME = "ad_session_time";
    private static final String KEY_INTERSTITIAL_COUNT = "interstitial_count";
    private static final String KEY_DIRECT_COUNT = "direct_count";
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
     */
    private static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000L;
    private static final int INTERSTITIAL_EVERY = 3;

    private static SharedPreferences prefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static boolean getBoolean(Context ctx, String key, boolean def) {
        return prefs(ctx).getBoolean(key, def);
    }

    public static void putBoolean(Context ctx, String key, boolean val) {
        prefs(ctx).edit().putBoolean(key, val).apply();
    }

    public static int getInt(Context ctx, String key, int def) {
        return prefs(ctx).getInt(key, def);
    }

    /** Stores a Boolean or an Integer by its type. */
    public static void putPreference(Context ctx, String key, Object value) {
        // Values of any other type are skipped, and apply then commits an empty edit.
        SharedPreferences.Editor editor = prefs(ctx).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        }
        editor.apply();
    }

    public static boolean canShowAds(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAdBlocked(Context ctx) {
        return getBoolean(ctx, AppConstants.PREF_NO_SERVICE, false);
    }

    public static boolean isAdEnabled(Context ctx) {
        return getBoolean(ctx, "ads_enabled", true);
    }

    /** False on low-RAM devices (API 19+). */
    public static boolean isAdSupported(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager is treated as supported.
        return am == null || !am.isLowRamDevice();
    }

    public static boolean shouldShowAds(Context ctx) {
        // All four checks must pass, and the connectivity check runs first.
        return canShowAds(ctx) && !isAdBlocked(ctx) && isAdEnabled(ctx) && isAdSupported(ctx);
    }

    /** Starts a new session (interstitial count back to 0) after 30 idle minutes. */
    public static void updateAdSession(Context ctx) {
        long now = System.currentTimeMillis();
        // The reset and the new timestamp go through one editor, so they are written together.
        SharedPreferences.Editor editor = prefs(ctx).edit();
        // On first run the stored time defaults to 0, so the gap exceeds the timeout and the count
        // starts at 0.
        if (now - prefs(ctx).getLong(KEY_SESSION_TIME, 0L) > SESSION_TIMEOUT_MS) {
            editor.putInt(KEY_INTERSTITIAL_COUNT, 0);
        }
        editor.putLong(KEY_SESSION_TIME, now).apply();
    }

    public static void increaseInterstitialCount(Context ctx) {
        putPreference(ctx, KEY_INTERSTITIAL_COUNT, getInt(ctx, KEY_INTERSTITIAL_COUNT, 0) + 1);
    }

    public static boolean isInterstitialDue(Context ctx) {
        int count = getInt(ctx, KEY_INTERSTITIAL_COUNT, 0);
        // count > 0 stops a fresh session from being due at once; counts 3, 6 and 9 are due.
        return count > 0 && count % INTERSTITIAL_EVERY == 0;
    }

    public static void increaseDirectCount(Context ctx) {
        putPreference(ctx, KEY_DIRECT_COUNT, getInt(ctx, KEY_DIRECT_COUNT, 0) + 1);
    }

    /** Due every "direct_position"-th count (default 5); never when it is 0. */
    public static boolean isDirectInterstitialDue(Context ctx) {
        int position = getInt(ctx, "direct_position", 5);
        // With the default 5, counts 0, 5 and 10 are due. A stored position of 0 or less is never
        // due, which also avoids dividing by zero.
        return position > 0 && getInt(ctx, KEY_DIRECT_COUNT, 0) % position == 0;
    }

    private static File getSaveFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER_NAME);
    }

    /** Writes name.format ("png" or JPEG) into Pictures/Insta Square; the path, or null on failure. */
    public static String saveImage(Context ctx, Bitmap bitmap, String name, int quality, String format) {
        File folder = getSaveFolder();
        // Returns null only when the folder is missing and mkdirs cannot create it.
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        // An existing file with the same name is overwritten.
        File file = new File(folder, name + "." + format);
        // Any format other than "png" (ignoring case) is written as JPEG, though the file keeps
        // the given extension. PNG ignores quality.
        Bitmap.CompressFormat compress = "png".equalsIgnoreCase(format)
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(compress, quality, out)) {
                return null;
            }
        } catch (Exception e) {
            AppLog.logException(e);
            return null;
        }
        // Runs after try-with-resources has closed the stream, so the scanner reads the complete
        // file.
        notifyFileSaved(ctx, file);
        return file.getAbsolutePath();
    }

    /** Saved images, newest first. */
    public static ArrayList<String> getSavedImages() {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = getSaveFolder().listFiles();
        // listFiles returns null when the folder is missing or cannot be read, which gives an
        // empty list.
        if (files == null) {
            return paths;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a puts the larger lastModified, the newer file, first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File f : files) {
            String n = f.getName().toLowerCase();
            // Directories and other extensions are skipped. Lower-casing the name lets ".PNG" and
            // ".JPG" match as well.
            if (f.isFile() && (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png"))) {
                paths.add(f.getAbsolutePath());
            }
        }
        return paths;
    }

    public static boolean deleteImage(Context ctx, String path) {
        // Only deletes the file; the media scanner is told separately through notifyFileDeleted.
        return new File(path).delete();
    }

    public static void notifyFileSaved(Context ctx, File file) {
        scanFile(ctx, file);
    }

    public static void notifyFileDeleted(Context ctx, File file) {
        scanFile(ctx, file);
    }

    private static void scanFile(Context ctx, File file) {
        // With null mime types, the scanner infers the type from the extension; the null callback
        // means the result is not reported back.
        MediaScannerConnection.scanFile(ctx, new String[]{file.getAbsolutePath()}, null, null);
    }

    /** The view drawn into a bitmap of its size; null when it has no size. */
    public static Bitmap getBitmapFromView(View view) {
        // Bitmap.createBitmap throws for a zero size, so a view that has not been laid out yet
        // gives null instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Renders the view and its children in their current state onto the new bitmap.
        view.draw(new Canvas(b));
        return b;
    }

    public static Bitmap getBitmapFromAsset(Context ctx, String path) {
        try (InputStream in = ctx.getAssets().open(path)) {
            // decodeStream returns null for data it cannot decode. A failure to open the asset is
            // logged and also returns null.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            AppLog.logException(e);
            return null;
        }
    }

    public static Bitmap createColorBitmap(int color) {
        // A fixed 100x100 ARGB_8888 bitmap filled entirely with the given color.
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    public static Context getDialogContext(Activity activity) {
        return new ContextThemeWrapper(activity, android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
    }

    public static int getVersionCode(Context ctx) {
        try {
            // Returns 0 whenever the package info cannot be read.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            AppLog.logException(e);
            return 0;
        }
    }
}
