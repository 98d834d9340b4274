/*
 * Robolectric tests of the editor's in-place tools: the sharp front and blurred back layers, the
 * blur bar, the pattern, colour and outline panels, flip, rotate, and Back handling. open() starts
 * the editor on a generated photo and waits for both layers. click() lets the main looper run for
 * 200 ms so work posted by the click can run. row() returns the first child of a list view group,
 * which holds its items.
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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.instasquare.images.R;
import com.zalderia.wallpaper.blur.BlurFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {

    private MainActivity activity;

    private void open() throws Exception {
        File photo = TestPictures.photo(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("image_uri", photo.getAbsolutePath());
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestPictures.await(() -> layer(R.id.frontImageview) != null && layer(R.id.backImageview) != null);
    }

    private Bitmap layer(int id) {
        // Null when the view has no drawable, or one that is not a bitmap.
        Drawable d = ((ImageView) activity.findViewById(id)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private LinearLayout row(int listId) {
        return (LinearLayout) ((ViewGroup) activity.findViewById(listId)).getChildAt(0);
    }

    private Bitmap asset(String path) throws Exception {
        // Reads a bitmap from the app's assets and closes the stream afterwards.
        try (InputStream in = activity.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static boolean red(int p) {
        // Loose channel thresholds, so pixels near pure red or pure blue still match.
        return Color.red(p) > 180 && Color.blue(p) < 80;
    }

    private static boolean blue(int p) {
        return Color.blue(p) > 180 && Color.red(p) < 80;
    }

    @Test
    public void opensThePictureSharpInFrontAndBlurredBehind() throws Exception {
        open();
        Bitmap front = layer(R.id.frontImageview);
        // The generated photo is 200 pixels wide, red on the left and blue on the right. The back
        // layer must equal the front blurred at radius 1, recomputed here.
        assertEquals(200, front.getWidth());
        assertTrue(red(front.getPixel(20, 75)) && blue(front.getPixel(180, 75)));
        Bitmap back = layer(R.id.backImageview);
        assertFalse(back.sameAs(front));
        assertTrue(back.sameAs(BlurFilter.blur(activity, front, 1)));
    }

    @Test
    public void withoutAPictureTheEditorCloses() {
        Activity editor = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Without an image_uri extra, the editor finishes during setup.
        assertTrue(editor.isFinishing());
    }

    /** Progress 0 is clamped to radius 1 and every blur starts again from the original. */
    @Test
    public void blurSeekBarBlursTheBackLayerFromTheOriginalOnRelease() throws Exception {
        open();
        Bitmap initial = layer(R.id.backImageview);
        click(R.id.lay12);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewBlurseekbar).getVisibility());
        SeekBar seekBar = activity.findViewById(R.id.blurseekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();

        seekBar.setProgress(25);
        // Moving the bar alone changes nothing, and only the stop-tracking callback blurs.
        assertSame(initial, layer(R.id.backImageview));
        listener.onStopTrackingTouch(seekBar);
        Bitmap strong = layer(R.id.backImageview);
        // At x 90, ten pixels left of the midline, the sharp layer is red, but a blur at progress
        // 25 pulls in blue.
        assertTrue(red(initial.getPixel(90, 75)));
        assertTrue(Color.blue(strong.getPixel(90, 75)) > 40);

        seekBar.setProgress(0);
        listener.onStopTrackingTouch(seekBar);
        assertTrue(layer(R.id.backImageview).sameAs(initial));
    }

    @Test
    public void tappedPatternBecomesTheBlurredBackLayer() throws Exception {
        open();
        click(R.id.lay1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewBackList).getVisibility());
        // Three patterns are listed, and the second one's asset, blurred at radius 1, must become
        // the back layer.
        TestPictures.await(() -> row(R.id.listpattern).getChildCount() == 3);
        row(R.id.listpattern).getChildAt(1).performClick();
        Bitmap expected = BlurFilter.blur(activity, asset("backgroud/pattern_2.png"), 1);
        TestPictures.await(() -> layer(R.id.backImageview).sameAs(expected));
    }

    @Test
    public void tappedColourBecomesTheBackLayer() throws Exception {
        open();
        click(R.id.lay10);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewColorList).getVisibility());
        String[] colors = activity.getResources().getStringArray(R.array.colorArray);
        // There is one swatch for each entry of colorArray. The fourth fills the back layer with
        // its parsed colour, checked at a corner and at the centre.
        TestPictures.await(() -> row(R.id.listbackgroud).getChildCount() == colors.length);
        row(R.id.listbackgroud).getChildAt(3).performClick();
        Bitmap back = layer(R.id.backImageview);
        assertEquals(Color.parseColor(colors[3]), back.getPixel(0, 0));
        assertEquals(Color.parseColor(colors[3]), back.getPixel(back.getWidth() / 2, back.getHeight() / 2));
    }

    @Test
    public void tappedOutlineLiesOverTheWholeCanvas() throws Exception {
        open();
        click(R.id.lay5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textOutlineLayout).getVisibility());
        TestPictures.await(() -> row(R.id.outlineGallery).getChildCount() == 3);
        // The second outline must become the canvas foreground, equal pixel for pixel to
        // border_01.
        row(R.id.outlineGallery).getChildAt(1).performClick();
        FrameLayout canvas = activity.findViewById(R.id.canvasSticker);
        TestPictures.await(() -> canvas.getForeground() instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) canvas.getForeground()).getBitmap().sameAs(asset("border/border_01.png")));
    }

    /** Before a picture is shown (here one that does not decode) flip leaves the empty layers alone. */
    @Test
    public void flipMirrorsBothLayers() throws Exception {
        // A path that does not decode leaves the front layer empty, and flipping must keep it
        // null.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("image_uri", "missing.jpg")).setup().get();
        click(R.id.lay8);
        assertNull(layer(R.id.frontImageview));
        // open() replaces the activity field with one showing the real photo. After a flip, both
        // layers have blue on the left and red on the right.
        open();
        click(R.id.lay8);
        Bitmap front = layer(R.id.frontImageview);
        Bitmap back = layer(R.id.backImageview);
        assertTrue(blue(front.getPixel(20, 75)) && red(front.getPixel(180, 75)));
        assertTrue(blue(back.getPixel(20, 75)) && red(back.getPixel(180, 75)));
    }

    @Test
    public void rotateTurnsTheFrontLayerByNinetyDegrees() throws Exception {
        open();
        click(R.id.lay9);
        // Each press adds 90 degrees to the front view only, and the back view stays at 0.
        assertEquals(90f, activity.findViewById(R.id.frontImageview).getRotation(), 0f);
        click(R.id.lay9);
        assertEquals(180f, activity.findViewById(R.id.frontImageview).getRotation(), 0f);
        assertEquals(0f, activity.findViewById(R.id.backImageview).getRotation(), 0f);
    }

    /** Each panel is closed by one Back press; only then does Back leave the screen. */
    @Test
    public void backClosesTheOpenPanelBeforeTheScreen() throws Exception {
        open();
        // Each pair holds a tool button and the panel it shows.
        int[][] panels = {{R.id.lay12, R.id.viewBlurseekbar}, {R.id.lay1, R.id.viewBackList},
                {R.id.lay10, R.id.viewColorList}, {R.id.lay5, R.id.textOutlineLayout}};
        for (int[] panel : panels) {
            click(panel[0]);
            assertEquals(View.VISIBLE, activity.findViewById(panel[1]).getVisibility());
            activity.onBackPressed();
            // Each panel is opened, then closed by one Back press, and must leave the editor
            // running.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(View.GONE, activity.findViewById(panel[1]).getVisibility());
            assertFalse(activity.isFinishing());
        }
        // With no panel open, Back finishes the editor with RESULT_CANCELED.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
