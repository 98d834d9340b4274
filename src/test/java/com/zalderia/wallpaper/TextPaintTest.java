/*
 * Exercises the text and paint editors, starting each test with storage permission granted unless
 * the test denies it. The text screen's Done must write a PNG, close its output stream and return
 * the path as an extra. Cancel and back must return a cancelled result, the gradient and shadow
 * controls must swap the paint's shader, and the style dialog must set the typeface style. The
 * paint screen is checked through synthetic touch strokes: the stroke must appear in the returned
 * PNG and follow undo, redo and clear. Without permission, each paint control must request storage
 * permission again.
 */
package com.zalderia.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.instasquare.images.R;
import com.zalderia.wallpaper.util.AppConstants;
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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextPaintTest {

    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void grantStorage() {
        // Runs before every test, so a test that denies permission overrides this grant
        // afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Shared check for a finished editor: it must be finishing, with RESULT_OK and a .png path in
     * the given extra. decodeFile gives null if that file cannot be decoded.
     */
    private static Bitmap png(Activity done, String extra) {
        assertTrue(done.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        String path = shadowOf(done).getResultIntent().getStringExtra(extra);
        assertTrue(path.endsWith(".png"));
        return BitmapFactory.decodeFile(path);
    }

    @Test
    public void textDoneReturnsThePngOfTheStyledText() throws Exception {
        TextActivity text = open(TextActivity.class);
        text.findViewById(R.id.btn_done).performClick();
        File saved = new File(text.getFilesDir(), "Text_1.png").getCanonicalFile();
        // Linux's /proc/self/fd lists this process's open descriptors. Canonicalising each one
        // resolves it to its file, so a still-open stream to the PNG would match.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals("the PNG's stream is closed", saved, fd.getCanonicalFile());
        }
        Bitmap bitmap = png(text, "text_path");
        // The saved picture is a render of the text layout, so its width must match that view's.
        assertEquals(text.findViewById(R.id.textviewLayout).getWidth(), bitmap.getWidth());
        int[] row = new int[bitmap.getWidth()];
        // Reads one row across the middle of the image. At least one fully white pixel there shows
        // the text was drawn.
        bitmap.getPixels(row, 0, row.length, 0, bitmap.getHeight() / 2, row.length, 1);
        assertTrue(java.util.Arrays.stream(row).anyMatch(c -> c == Color.WHITE));
    }

    @Test
    public void textCancelAndBackReturnCanceled() {
        // Two separate instances, one left through the cancel button and one through back, each
        // checked for a cancelled result.
        TextActivity text = open(TextActivity.class), back = open(TextActivity.class);
        text.findViewById(R.id.btn_cancel).performClick();
        back.onBackPressed();
        for (TextActivity a : new TextActivity[] {text, back}) {
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        }
    }

    @Test
    public void textButtonsDoNothingWithoutStoragePermission() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        TextActivity text = open(TextActivity.class);
        // Done, cancel, input and font style are clicked in turn. None of them may finish the
        // screen, start an activity or open a dialog.
        for (int id : new int[] {R.id.btn_done, R.id.btn_cancel, R.id.inputKet, R.id.btn_normal_bold_font}) {
            text.findViewById(id).performClick();
        }
        assertFalse(text.isFinishing());
        assertNull(shadowOf(text).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The gradient box sets a gradient shader that a shadow colour removes; style items 1-3 are Typeface styles 1-3. */
    @Test
    public void textGradientAndStyleDialogStyleTheText() {
        TextActivity text = open(TextActivity.class);
        TextView view = text.findViewById(R.id.textView);
        assertNull(view.getPaint().getShader());
        text.findViewById(R.id.colorCheckBox).performClick();
        assertTrue(view.getPaint().getShader() instanceof LinearGradient);
        ((ViewGroup) ((ViewGroup) text.findViewById(R.id.shadowcolorGallery)).getChildAt(0)).getChildAt(3).performClick();
        assertNull(view.getPaint().getShader());

        for (int item : new int[] {1, 2, 3}) {
            text.findViewById(R.id.btn_normal_bold_font).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Passes the item as both position and id. Styles 1, 2 and 3 are Typeface.BOLD, ITALIC
            // and BOLD_ITALIC.
            dialog.getListView().performItemClick(null, item, item);
            assertEquals(item, view.getTypeface().getStyle());
        }
    }

    /**
     * Renders the view into a fresh bitmap and tests one point that lies on the stroke from
     * stroke(). A fully opaque pixel there means ink.
     */
    private static boolean inked(View drawView) {
        Bitmap b = Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Bitmap.Config.ARGB_8888);
        drawView.draw(new Canvas(b));
        return Color.alpha(b.getPixel(100, 50)) == 255;
    }

    /**
     * A horizontal drag at y = 50 from x = 50 through 100 to 150, so the point (100, 50) is
     * covered.
     */
    private static void stroke(View drawView) {
        drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        drawView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 50, 0));
        drawView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 150, 50, 0));
    }

    @Test
    public void paintDoneReturnsThePngOfTheStroke() {
        PaintActivity paint = open(PaintActivity.class);
        stroke(paint.findViewById(R.id.drawView));
        paint.findViewById(R.id.btn_done).performClick();
        Bitmap bitmap = png(paint, "paint_path");
        // (100, 50) lies on the stroke and must be opaque black. (100, 150) lies off it and must
        // stay fully transparent.
        assertEquals(Color.BLACK, bitmap.getPixel(100, 50));
        assertEquals(0, Color.alpha(bitmap.getPixel(100, 150)));
    }

    @Test
    public void paintUndoRedoAndClearActOnTheDrawing() {
        PaintActivity paint = open(PaintActivity.class);
        View drawView = paint.findViewById(R.id.drawView);
        stroke(drawView);
        assertTrue(inked(drawView));
        // Traced in order: undo removes the stroke, redo brings it back, cancel clears the
        // drawing, and the later redo must not restore it.
        int[] buttons = {R.id.btn_undo_paint, R.id.btn_redo_paint, R.id.btn_cancel, R.id.btn_redo_paint};
        boolean[] inkedAfter = {false, true, false, false};
        for (int i = 0; i < buttons.length; i++) {
            paint.findViewById(buttons[i]).performClick();
            assertEquals(inkedAfter[i], inked(drawView));
        }
    }

    @Test
    public void paintButtonsFirstAskForStoragePermission() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        PaintActivity paint = open(PaintActivity.class);
        ShadowActivity.PermissionsRequest last = null;
        // Seven controls, each of which must trigger a fresh permission request.
        for (int id : new int[] {R.id.btn_done, R.id.btn_cancel, R.id.lay10, R.id.btn_textColor,
                R.id.btn_undo_paint, R.id.lay1, R.id.btn_redo_paint}) {
            // Set before each click, so that every click starts from the same stored flag value.
            AppUtils.putBoolean(paint, "firstTimePermission", true);
            paint.findViewById(id).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(paint).getLastRequestedPermission();
            // A different request object from the previous click proves this click made its own
            // request.
            assertNotSame(last, request);
            assertEquals(AppConstants.REQUEST_STORAGE_PERMISSION, request.requestCode);
            last = request;
        }
        assertFalse(paint.isFinishing());
    }
}
