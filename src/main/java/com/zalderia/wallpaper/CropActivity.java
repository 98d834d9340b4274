/*
 * Loads the picture and shows it in CropView. On the crop button, it cuts the chosen region out of
 * the full-resolution bitmap and writes it as a JPEG at quality 95. CropView fits the bitmap
 * inside the view and keeps the crop frame, in view coordinates, within the drawn image;
 * getCropRect converts the frame back into bitmap pixels. A load failure cancels straight away,
 * while a failure during saving is logged and the screen stays open.
 */
package com.zalderia.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.instasquare.images.R;
import com.zalderia.wallpaper.util.AppLog;
import com.zalderia.wallpaper.util.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the picture at "image_uri". Crop saves the framed region to crop.jpg in the files
 * folder and returns its path as "cropp_path"; back returns RESULT_CANCELED.
 */
public class CropActivity extends AppCompatActivity {
    private Bitmap bitmap;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole source bitmap is kept because the crop is cut from it, not from the scaled
        // drawing.
        bitmap = BitmapLoader.getInstance().loadBitmap(this, getIntent().getStringExtra("image_uri"));
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.activity_crop);
        cropView = findViewById(R.id.cropView);
        cropView.setBitmap(bitmap);
        findViewById(R.id.btnCrop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Rect r = cropView.getCropRect();
                    // The rectangle is in bitmap pixels and getCropRect has already limited it to
                    // the bitmap's bounds.
                    Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
                    // Every crop writes over the same file.
                    File file = new File(getFilesDir(), "crop.jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    out.close();
                    setResult(RESULT_OK, new Intent().putExtra("cropp_path", file.getAbsolutePath()));
                    finish();
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
        });
    }

    /** Shows a bitmap centred and fitted, with a frame moved by dragging inside and resized by its corners. */
    public static class CropView extends View {
        /**
         * Where the bitmap is drawn, in view coordinates.
         */
        private final RectF image = new RectF();
        /**
         * The crop frame in view coordinates, kept inside image by the touch handling.
         */
        private final RectF frame = new RectF();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final float touchSize;
        private Bitmap bitmap;
        // 0-3 = corner being dragged (left/right by bit 0, top/bottom by bit 1), 4 = moving, -1 = none.
        private int mode = -1;
        private float lastX, lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Corner hit radius and minimum frame size: 24 dp converted to pixels.
            touchSize = 24 * getResources().getDisplayMetrics().density;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            fit();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The frame is reset on every size change because both rectangles are in view pixels.
            fit();
        }

        // Places the bitmap and resets the frame to its central 80%.
        private void fit() {
            // fit needs both a bitmap and a measured size. It is called from setBitmap and from
            // onSizeChanged, and whichever comes last does the layout.
            if (bitmap == null || getWidth() == 0 || getHeight() == 0)
                return;
            // Example: a 1000x500 bitmap in a 500x500 view gives s = 0.5, image (0, 125, 500, 375)
            // and frame (50, 150, 450, 350).
            float s = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float w = bitmap.getWidth() * s, h = bitmap.getHeight() * s;
            image.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            frame.set(image);
            frame.inset(w / 10, h / 10);
        }

        /** The frame in bitmap pixels. */
        public Rect getCropRect() {
            // This is the inverse of the fit scale, and one factor serves both axes because fit
            // scaled them equally. Continuing the fit example, s = 2 and the frame maps to (100,
            // 50, 900, 450).
            float s = bitmap.getWidth() / image.width();
            int left = Math.max(0, Math.round((frame.left - image.left) * s));
            int top = Math.max(0, Math.round((frame.top - image.top) * s));
            return new Rect(left, top,
                    Math.min(bitmap.getWidth(), Math.round((frame.right - image.left) * s)),
                    Math.min(bitmap.getHeight(), Math.round((frame.bottom - image.top) * s)));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null)
                return;
            canvas.drawBitmap(bitmap, null, image, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            // Four rectangles darken the image outside the frame without covering its inside.
            canvas.drawRect(image.left, image.top, image.right, frame.top, paint);
            canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, paint);
            canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, paint);
            canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            // The frame outline is an eighth of the touch size thick.
            paint.setStrokeWidth(touchSize / 8);
            canvas.drawRect(frame, paint);
        }

        private static float clamp(float v, float min, float max) {
            return Math.max(min, Math.min(max, v));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mode = -1;
                // Corners are checked first, so a touch near a corner resizes the frame rather
                // than moving it. i follows the same bit order as mode.
                for (int i = 0; i < 4 && mode < 0; i++) {
                    float cx = (i & 1) == 0 ? frame.left : frame.right;
                    float cy = (i & 2) == 0 ? frame.top : frame.bottom;
                    if (Math.abs(x - cx) < touchSize && Math.abs(y - cy) < touchSize)
                        mode = i;
                }
                // A touch outside both the corners and the frame leaves mode at -1. Returning
                // false then lets the rest of the gesture go elsewhere.
                if (mode < 0 && frame.contains(x, y))
                    mode = 4;
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mode >= 0) {
                if (mode == 4) {
                    // The move is clamped per axis, so the frame stops at the image edges and
                    // keeps its size.
                    frame.offset(clamp(x - lastX, image.left - frame.left, image.right - frame.right),
                            clamp(y - lastY, image.top - frame.top, image.bottom - frame.bottom));
                } else {
                    // Each dragged edge stays within the image and at least touchSize away from
                    // the opposite edge.
                    if ((mode & 1) == 0)
                        frame.left = clamp(x, image.left, frame.right - touchSize);
                    else
                        frame.right = clamp(x, frame.left + touchSize, image.right);
                    if ((mode & 2) == 0)
                        frame.top = clamp(y, image.top, frame.bottom - touchSize);
                    else
                        frame.bottom = clamp(y, frame.top + touchSize, image.bottom);
                }
                invalidate();
            }
            // Stored on every event, including down, so the first move is measured from the
            // touch-down point.
            lastX = x;
            lastY = y;
            return mode >= 0;
        }
    }
}
