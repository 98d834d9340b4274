/*
 * Robolectric tests, drawn with native graphics, of the editor's overlay layers: the brush
 * overlay, emoji, text and paint stickers, photo replacement, and the server status broadcast.
 * Each test starts the editor on a generated photo in the cache directory and destroys it
 * afterwards. The helpers click views and then let the main looper run for a fixed time, draw
 * views into bitmaps to read their pixels, and write solid-colour PNG files to hand back as
 * activity results. Another helper reads the message of whichever alert is showing.
 */
package com.zalderia.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.Brusheffect.OverlayBrushView;
import com.instasquare.images.R;
import com.zalderia.wallpaper.util.AppConstants;
import com.zalderia.wallpaper.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorLayersTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private File dir;

    @Before
    public void open() throws Exception {
        dir = RuntimeEnvironment.getApplication().getCacheDir();
        String photo = TestPictures.photo(dir, "photo.jpg").getAbsolutePath();
        // setup() takes the editor through create, start and resume, with the photo path as the
        // image_uri extra.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("image_uri", photo)).setup();
        main = controller.get();
    }

    @After
    public void close() {
        // The flag is static, so it is set back to true here instead of being left as the last
        // test set it.
        OverlayBrushView.touchDisabled = true;
        controller.pause().stop().destroy();
    }

    @Test
    public void magicBrushStampsStrokesThatUndoAndDeleteRemove() throws Exception {
        OverlayBrushView overlay = main.findViewById(R.id.brushoverlay);
        click(R.id.lay2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.brush_effects_hor).getVisibility());
        // Uses the brush at position 9. Each stroke must be consumed and leave ink along its row.
        // Undo removes only the later stroke at y 140, and delete clears the rest.
        pickBrush(9);
        assertTrue(stroke(overlay, 40));
        assertTrue(stroke(overlay, 140));
        assertTrue(inked(overlay, 40) && inked(overlay, 140));
        click(R.id.imgMagicBrushUndo);
        assertTrue(inked(overlay, 40));
        assertFalse(inked(overlay, 140));
        click(R.id.imgMagicBrushDelete);
        assertFalse(inked(overlay, 40));
    }

    @Test
    public void brushDoneAndBackStopDrawing() throws Exception {
        OverlayBrushView overlay = main.findViewById(R.id.brushoverlay);
        click(R.id.lay2);
        pickBrush(0);
        // Both Done and Back must leave the overlay refusing the down event of a new stroke.
        click(R.id.imgMagicBrushDone);
        assertFalse(stroke(overlay, 40));
        click(R.id.lay2);
        pickBrush(0);
        main.onBackPressed();
        assertFalse(stroke(overlay, 40));
    }

    @Test
    public void tickedEmojisOfEachTabBecomeStickersOnDone() throws Exception {
        // Waits for the emoji list to load. It then ticks the first item in the first tab and the
        // first item in the ryemoj3 tab before pressing Done.
        TestPictures.await(() -> main.emojiList3.size() > 0);
        ViewGroup layer = main.findViewById(R.id.img_sticker_edit);
        click(R.id.lay3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gvStickerlist);
        grid.performItemClick(null, 0, 0);
        dialog.findViewById(R.id.ryemoj3).performClick();
        grid.performItemClick(null, 0, 0);
        dialog.findViewById(R.id.rydone).performClick();
        assertFalse(dialog.isShowing());
        // Two ticked emojis give two stickers. Reopening the dialog and pressing Done with nothing
        // ticked must add none, which is checked after a pause for any background work.
        TestPictures.await(() -> layer.getChildCount() == 2);
        click(R.id.lay3);
        ShadowDialog.getLatestDialog().findViewById(R.id.rydone).performClick();
        Thread.sleep(300);
        idle();
        assertEquals(2, layer.getChildCount());
    }

    /** The top sticker is dragged off the other; a touch selects, the selected one's corner deletes. */
    @Test
    public void stickerDragsSelectsAndDeletesByItsCorner() throws Exception {
        ViewGroup layer = main.findViewById(R.id.img_sticker_edit);
        sticker(R.id.lay4, TextActivity.class, 444, "text_path", Color.GREEN);
        sticker(R.id.lay7, PaintActivity.class, 777, "paint_path", Color.YELLOW);
        // s is half the smaller side, and x,y lies two pixels inside the top-left corner of an
        // s-sized square centred in the layer. For example, a 400x300 layer gives s 150 and x,y
        // 127,77.
        int w = layer.getWidth(), h = layer.getHeight(), s = Math.min(w, h) / 2;
        float x = (w - s) / 2f + 2, y = (h - s) / 2f + 2;
        // Dragging from the centre by (s, s) moves the top sticker so that its corner lies at x+s,
        // y+s, and leaves the lower sticker's corner at x,y.
        touch(MotionEvent.ACTION_DOWN, w / 2f, h / 2f);
        touch(MotionEvent.ACTION_MOVE, w / 2f + s, h / 2f + s);
        touch(MotionEvent.ACTION_UP, w / 2f + s, h / 2f + s);
        // At each corner the first tap leaves the count unchanged, and the second tap removes one
        // sticker.
        tap(x, y);
        assertEquals(2, layer.getChildCount());
        tap(x, y);
        assertEquals(1, layer.getChildCount());
        tap(x + s, y + s);
        assertEquals(1, layer.getChildCount());
        tap(x + s, y + s);
        assertEquals(0, layer.getChildCount());
    }

    @Test
    public void textAndPaintResultsBecomeStickers() throws Exception {
        ViewGroup layer = main.findViewById(R.id.img_sticker_edit);
        sticker(R.id.lay4, TextActivity.class, 444, "text_path", Color.GREEN);
        // The centre pixel of each sticker must be the colour of the PNG that was handed back.
        assertEquals(Color.GREEN, centre(layer.getChildAt(0)));
        sticker(R.id.lay7, PaintActivity.class, 777, "paint_path", Color.YELLOW);
        assertEquals(Color.YELLOW, centre(layer.getChildAt(1)));
    }

    @Test
    public void changePhotoAsksForStorageFirst() {
        click(R.id.lay6);
        // Without storage permission, the first press starts no picker and asks for permission.
        // After the grant, the result callback opens the image picker with request code 292.
        assertNotEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(AppConstants.REQUEST_STORAGE_PERMISSION, asked.requestCode);
        grant();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        assertEquals(292, picker.requestCode);
    }

    @Test
    public void pickedPhotoFillsBothLayersAndAMissingOneIsReported() throws Exception {
        grant();
        ImageView front = main.findViewById(R.id.frontImageview), back = main.findViewById(R.id.backImageview);
        // Picking a green PNG must turn both layers green, and picking a file that does not exist
        // shows the not-found message.
        TestPictures.await(() -> front.getDrawable() != null && back.getDrawable() != null);
        pick(Uri.fromFile(png("new.png", Color.GREEN)));
        TestPictures.await(() -> isGreen(front) && isGreen(back));
        pick(Uri.fromFile(new File(dir, "gone.jpg")));
        assertEquals(main.getString(R.string.Picture_not_exist_in_memory_card), message());
    }

    @Test
    public void updateDialogOnlyForAnEnabledUpdateOfAHigherVersion() {
        // Neither update_app 1 with version code 1 nor update_app 0 with version code 5 shows a
        // dialog, while update_app 1 with version code 2 does.
        send("{'statuscode':1,'meta_values':{'update_app':1,'current_version_code':1}}");
        send("{'statuscode':1,'meta_values':{'update_app':0,'current_version_code':5}}");
        assertNull(message());
        send("{'statuscode':1,'meta_values':{'update_app':1,'current_version_code':2,'update_url':'http://u'}}");
        assertEquals("A new version is available.", message());
    }

    @Test
    public void noServiceIsStoredAndItsAlertClosesTheEditor() {
        // Status code 3 stores the no-service flag and shows an alert whose positive button
        // finishes the editor.
        send("{'statuscode':3}");
        assertTrue(AppUtils.getBoolean(main, AppConstants.PREF_NO_SERVICE, false));
        assertEquals(main.getString(R.string.no_service_available), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Advances the main looper clock by 200 ms, so delayed work posted by the click runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void pickBrush(int position) throws Exception {
        ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.brush_effects_layout)).getChildAt(0);
        // Waits until the brush row holds its 10 buttons before clicking one.
        TestPictures.await(() -> row.getChildCount() == 10);
        row.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Draws a horizontal stroke from x 20 to x 120 at height y and returns whether the down event
     * was consumed, which shows whether the overlay is drawing.
     */
    private static boolean stroke(View view, float y) {
        boolean down = view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 20, y));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 120, y));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 120, y));
        return down;
    }

    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    private static Bitmap shot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Ink means any pixel in row y of a snapshot of the view that is not 0, the fully transparent
     * value.
     */
    private static boolean inked(View view, int y) {
        Bitmap bitmap = shot(view);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (bitmap.getPixel(x, y) != 0) return true;
        }
        return false;
    }

    private static int centre(View view) {
        return shot(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static boolean isGreen(ImageView view) {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.green(c) > 200 && Color.red(c) + Color.blue(c) < 100;
    }

    private File png(String name, int color) throws Exception {
        // Writes an 80x80 PNG of one solid colour into the cache directory and returns the file.
        Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Clicks the tool button and checks which activity it started and with what request code. It
     * then returns RESULT_OK with a PNG path under the given extra key.
     */
    private void sticker(int button, Class<?> screen, int code, String extra, int color) throws Exception {
        click(button);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(code, started.requestCode);
        String path = png(extra + ".png", color).getAbsolutePath();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(extra, path));
        idle();
    }

    private void pick(Uri uri) {
        click(R.id.lay6);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    private void touch(int action, float x, float y) {
        main.findViewById(R.id.canvasSticker).dispatchTouchEvent(event(action, x, y));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void send(String json) {
        String p = main.getPackageName();
        // Sent through LocalBroadcastManager, then idled so the receiver runs before the caller
        // checks for dialogs.
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent(p + ".UPDATE_ACTION").putExtra(p + ".SPLASH_DATA", json));
        idle();
    }

    private static String message() {
        // Returns the message of the first shown AlertDialog that is still showing, or null if
        // none is.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
            }
        }
        return null;
    }
}
