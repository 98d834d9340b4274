/*
 * Covers the start screen and the gallery end to end. The helpers grant storage permission, save
 * solid-colour pictures through AppUtils with fixed modification times, and idle the main looper
 * before the grid is read. The start screen's pick result must open the editor with the file path.
 * The gallery must list pictures only once permission is granted, newest first. A tapped picture
 * opens a dialog that can delete it or send it to ShareActivity, and the share result finishes the
 * gallery.
 */
package com.zalderia.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.instasquare.images.R;
import com.zalderia.wallpaper.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGalleryTest {

    /**
     * Shared by the helpers and the tests, so permissions and saved files all belong to the same
     * Robolectric application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Returns the path that saveImage wrote. Setting the modification time fixes the gallery's
     * order, so a picture at 2,000,000 ms comes before one at 1,000,000 ms.
     */
    private String save(String name, int color, long modified) {
        Bitmap bitmap = AppUtils.createColorBitmap(color);
        String path = AppUtils.saveImage(app, bitmap, name, 100, "png");
        new File(path).setLastModified(modified);
        return path;
    }

    private GridView grid(Activity gallery) {
        // Runs the work posted to the main looper first, so the grid's adapter is filled before
        // the caller counts or reads items.
        shadowOf(Looper.getMainLooper()).idle();
        return (GridView) gallery.findViewById(R.id.gridview);
    }

    @Test
    public void pickedPictureOpensTheEditorAndGalleryButtonOpensTheGallery() throws Exception {
        grant();
        File photo = TestPictures.photo(app.getFilesDir(), "picked.jpg");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        start.findViewById(R.id.btn_pick).performClick();
        Intent pick = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Delivers a file URI as the picked picture. The start screen must turn it into the plain
        // absolute path carried in the image_uri extra.
        shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent editor = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), editor.getStringExtra("image_uri"));

        start.findViewById(R.id.btn_gallery).performClick();
        assertEquals(MyGallaryActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryShowsSavedPicturesNewestFirstOnlyWithPermission() {
        String older = save("older", Color.RED, 1_000_000L);
        String newer = save("newer", Color.GREEN, 2_000_000L);
        // Both files already exist, yet without storage permission the grid must stay empty.
        assertEquals(0, grid(Robolectric.buildActivity(MyGallaryActivity.class).setup().get()).getCount());

        grant();
        GridView grid = grid(Robolectric.buildActivity(MyGallaryActivity.class).setup().get());
        assertEquals(2, grid.getCount());
        assertEquals(newer, grid.getItemAtPosition(0));
        assertEquals(older, grid.getItemAtPosition(1));
    }

    @Test
    public void tappedPictureCanBeDeletedOrShared() throws Exception {
        grant();
        String older = save("older", Color.RED, 1_000_000L);
        String newer = save("newer", Color.GREEN, 2_000_000L);
        MyGallaryActivity gallery = Robolectric.buildActivity(MyGallaryActivity.class).setup().get();
        GridView grid = grid(gallery);

        // Position 0 is the newer, green picture, because the grid lists the newest first.
        grid.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = dialog.findViewById(R.id.dialog_image);
        // The dialog's picture is loaded off the main thread, so the test polls until a bitmap has
        // been set.
        TestPictures.await(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        assertEquals(Color.GREEN, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(50, 50));
        dialog.findViewById(R.id.lydelete).performClick();
        // Idles the looper so the grid refresh after the delete has run. The returned view is the
        // same grid already held.
        grid(gallery);
        assertFalse(new File(newer).exists());
        assertEquals(1, grid.getCount());

        // After the delete, position 0 holds the older picture, the only one left.
        grid.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.lyshare).performClick();
        Intent share = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(older, share.getStringExtra("image_uri"));
        // The default of true makes the assertion pass only if the gallery explicitly puts false
        // in the extra.
        assertFalse(share.getBooleanExtra("from_main", true));
        // An OK result from the share screen must finish the gallery.
        shadowOf(gallery).receiveResult(share, Activity.RESULT_OK, null);
        assertTrue(gallery.isFinishing());
    }
}
