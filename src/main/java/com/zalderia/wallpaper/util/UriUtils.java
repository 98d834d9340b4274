/*
 * Resolves an image uri to a filesystem path. A file uri gives its path directly, a content uri is
 * queried for the media data column, and any other scheme, or none, gives null.
 */
package com.zalderia.wallpaper.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

    /** File path of a file:// or content:// image uri, or null. */
    public static String getPath(Context ctx, Uri uri) {
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(scheme)) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = ctx.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A missing column (index -1) or an empty result gives null, and the finally block
            // closes the cursor on every path.
            if (column >= 0 && cursor.moveToFirst()) {
                return cursor.getString(column);
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
