/*
 * Draws one bitmap sticker and moves it by touch. bitmapRect is the single source of geometry:
 * onDraw paints the bitmap, frame and delete corner from it, and onTouchEvent hit-tests the same
 * rectangle, so what is drawn and what is touched stay in step. A down on the delete corner calls
 * onDeleteClick. A down on the bitmap calls onEdit and starts a drag that adds finger movement to
 * the offsets until up or cancel.
 */
package com.zalderia.wallpaper.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A draggable bitmap sticker, drawn centred (plus the drag offset) and scaled to fit half the
 * view. In edit mode it has a frame and a delete corner at the frame's top-left. Touches that
 * miss the bitmap (and the delete corner) are not consumed, so views below receive them.
 */
public class StickerView extends View {

    /**
     * Callbacks for the host. onDeleteClick fires on a tap on the delete corner in edit mode,
     * onEdit on a touch on the bitmap. Neither changes inEdit; the host must call setInEdit
     * itself.
     */
    public interface StickerOperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * 12 dp, used both as the drawn circle's radius and as its touch radius.
     */
    private final float deleteRadius;
    private Bitmap bitmap;
    private boolean inEdit;
    private boolean dragging;
    /**
     * offsetX and offsetY shift the sticker from the view centre. lastX and lastY hold the
     * previous touch point, so each move adds only the change since then.
     */
    private float offsetX, offsetY, lastX, lastY;
    private StickerOperationListener listener;

    public StickerView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        deleteRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        crossPaint.setColor(Color.WHITE);
        crossPaint.setStrokeWidth(2 * density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    /** Where the bitmap is drawn now. */
    private RectF bitmapRect() {
        // Fits the bitmap into half the view on each axis while keeping its aspect ratio. For
        // example, a 400x200 view and a 100x100 bitmap give min(2, 1) = 1, so the sticker is drawn
        // at 100x100. bitmap must be non-null here, which both callers ensure first.
        float scale = Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight());
        float halfW = bitmap.getWidth() * scale / 2;
        float halfH = bitmap.getHeight() * scale / 2;
        float cx = getWidth() / 2f + offsetX;
        float cy = getHeight() / 2f + offsetY;
        return new RectF(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        RectF rect = bitmapRect();
        canvas.drawBitmap(bitmap, null, rect, bitmapPaint);
        if (inEdit) {
            canvas.drawRect(rect, framePaint);
            // The delete circle is centred on the frame's top-left corner, so part of it lies
            // outside the bitmap.
            canvas.drawCircle(rect.left, rect.top, deleteRadius, deletePaint);
            float d = deleteRadius / 2;
            canvas.drawLine(rect.left - d, rect.top - d, rect.left + d, rect.top + d, crossPaint);
            canvas.drawLine(rect.left - d, rect.top + d, rect.left + d, rect.top - d, crossPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF rect = bitmapRect();
                // Tested before the bitmap rectangle, because the circle extends beyond it;
                // otherwise taps on its outer part would be rejected by the contains test.
                if (inEdit && Math.hypot(x - rect.left, y - rect.top) <= deleteRadius) {
                    if (listener != null) {
                        listener.onDeleteClick();
                    }
                    return true;
                }
                if (!rect.contains(x, y)) {
                    // Returning false on down means this view receives no further events of that
                    // gesture, and they go to views underneath.
                    return false;
                }
                if (listener != null) {
                    listener.onEdit(this);
                }
                dragging = true;
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    offsetX += x - lastX;
                    offsetY += y - lastY;
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Once a down has been accepted, the moves and ups that follow are consumed here.
        return true;
    }
}
