/*
 * Robolectric tests of the screens the editor opens for a result: crop, effects, snap text
 * editing, and save followed by share. Each tool is started by a click, and the started intent is
 * read from the editor's shadow. The target activity is then built from that intent and driven.
 * Finally, its result code and intent are fed back to the editor. Layers are compared by bitmap
 * identity to detect when the editor has replaced them.
 */
package com.zalderia.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.instasquare.images.R;
import com.zalderia.wallpaper.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorScreensTest {

    private File photo;
    private MainActivity main;

    @Before
    public void openEditor() throws Exception {
        photo = TestPictures.photo(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("image_uri", photo.getPath())).setup().get();
        // Waits until both layers hold decoded bitmaps, since later checks compare against them.
        TestPictures.await(() -> front() != null && layer(R.id.backImageview) != null);
    }

    private Bitmap front() {
        return layer(R.id.frontImageview);
    }

    private Bitmap layer(int id) {
        Drawable d = ((ImageView) main.findViewById(id)).getDrawable();
        // Null when the view shows no drawable, or one that is not a bitmap.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private Intent tap(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * The screen must have finished itself. Its result code and data are then delivered to the
     * editor as the result of the started intent.
     */
    private void handBack(Intent started, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void cropRebuildsBothLayersFromTheCrop() throws Exception {
        Intent started = tap(R.id.lay11);
        // The crop screen receives the same path the editor was opened with.
        assertEquals(photo.getPath(), started.getStringExtra("image_uri"));
        CropActivity crop = open(CropActivity.class, started);
        View view = crop.findViewById(R.id.cropView);
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        // s is the scale that fits a 200x150 image in the view, and x,y lies 80 and 60 image
        // pixels right of and below the view centre.
        float s = Math.min(view.getWidth() / 200f, view.getHeight() / 150f);
        float x = (view.getWidth() + 160 * s) / 2, y = (view.getHeight() + 120 * s) / 2;
        // Drags from x,y to a point 60 image pixels further left. The rebuilt layers are then
        // expected to have a 100:120 aspect ratio, within 0.03.
        for (int a : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, a == MotionEvent.ACTION_DOWN ? x : x - 60 * s, y, 0));
        }
        crop.findViewById(R.id.btnCrop).performClick();
        // Captured before the result is delivered, so the wait below can tell by identity when
        // both layers have been rebuilt.
        Bitmap front = front(), back = layer(R.id.backImageview);
        handBack(started, crop);
        TestPictures.await(() -> front() != front && layer(R.id.backImageview) != back);
        for (Bitmap b : new Bitmap[] {front(), layer(R.id.backImageview)}) {
            assertEquals(100 / 120f, b.getWidth() / (float) b.getHeight(), 0.03f);
        }
    }

    private int effect(int position) throws Exception {
        Bitmap before = front();
        Intent started = tap(R.id.lay13);
        // The editor passes the effect screen a path to a file that exists.
        assertTrue(new File(started.getStringExtra("image_uri")).isFile());
        EffectsActivity effects = open(EffectsActivity.class, started);
        ViewGroup row = (ViewGroup) ((ViewGroup) effects.findViewById(R.id.effectList)).getChildAt(0);
        row.getChildAt(position).performClick();
        effects.findViewById(R.id.btnDone).performClick();
        assertEquals(position, shadowOf(effects).getResultIntent().getIntExtra("effect_position", -1));
        handBack(started, effects);
        TestPictures.await(() -> front() != before);
        // Returns a pixel from the left part of the new front layer.
        return front().getPixel(20, 75);
    }

    @Test
    public void effectAppliesItsLookupToTheFrontLayer() throws Exception {
        int p = effect(4);
        // Position 4 must turn that pixel cyan, with red low and green and blue high.
        assertTrue(Color.red(p) < 40 && Color.green(p) > 215 && Color.blue(p) > 215);
    }

    /** Position 1 reads lookup0 (the identity): p reads lookup(p-1); 0 is the unfiltered layer. */
    @Test
    public void effectPositionReadsLookupOfPositionMinusOneAndZeroIsTheOriginal() throws Exception {
        Bitmap original = front();
        int p = effect(1);
        // Position 1 keeps the pixel red, and position 0 must restore the very bitmap the layer
        // first held.
        assertTrue(Color.red(p) > 215 && Color.green(p) < 40 && Color.blue(p) < 40);
        effect(0);
        assertSame(original, front());
    }

    @Test
    public void snapTextIsShownEditedOnTapAndDeletedOnLongPress() {
        Intent started = tap(R.id.lay14);
        // A new snap text starts from an empty edit_text extra.
        assertEquals("", started.getStringExtra("edit_text"));
        EditTextDialogActivity editor = open(EditTextDialogActivity.class, started);
        ((EditText) editor.findViewById(R.id.editText)).setText("Hello");
        editor.findViewById(R.id.btnDone).performClick();
        handBack(started, editor);
        ViewGroup snap = main.findViewById(R.id.drag_snap_view);
        assertEquals(View.VISIBLE, snap.getVisibility());
        assertEquals("Hello", ((TextView) snap.getChildAt(0)).getText().toString());

        // A tap on the shown text reopens the editor with request code 555. A long press asks for
        // deletion, and a positive answer removes the text and hides the view.
        snap.getChildAt(0).performClick();
        assertEquals(555, shadowOf(main).getNextStartedActivityForResult().requestCode);

        snap.getChildAt(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("delete"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, snap.getChildCount());
        assertEquals(View.INVISIBLE, snap.getVisibility());
    }

    /** Robolectric keeps Pictures outside the storage root; the root is set to its parent, as on a device. */
    @Test
    public void saveWritesTheCanvasAndShareDoneClosesTheEditor() throws Exception {
        main.findViewById(R.id.imagesave).performClick();
        // Waits for the start, since it does not happen within the click.
        TestPictures.await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(666, forResult.requestCode);
        Intent started = forResult.intent;
        String path = started.getStringExtra("image_uri");
        assertTrue(started.getBooleanExtra("from_main", false));
        // The path must equal the first entry of the saved images list and end in .jpg.
        assertEquals(AppUtils.getSavedImages().get(0), path);
        assertTrue(path.endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // Samples a quarter and three quarters of the way across the middle row, expecting red on
        // the left and blue on the right, as in the generated photo.
        int left = saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2);
        int right = saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60 && Color.blue(right) > 200 && Color.red(right) < 60);

        ShareActivity share = open(ShareActivity.class, started);
        ShadowEnvironment.setExternalStorageDirectory(new File(path).getParentFile().getParentFile().toPath());
        // Activities started earlier are cleared, so the next one read is the chooser.
        shadowOf(share).clearNextStartedActivities();
        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The chooser wraps a SEND intent whose stream uri ends with the saved file's name.
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(new File(path).getName()));

        // Done finishes the share screen, and its result makes the editor finish too.
        share.findViewById(R.id.btnDone).performClick();
        handBack(started, share);
        assertTrue(main.isFinishing());
    }
}
