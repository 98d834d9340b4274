/*
 * Records finger strokes as lists of bitmap stamps and redraws every stored stroke on each frame.
 * A touch-down starts a new stroke and stamps once. Later move and up events fill the path from
 * the last stamp to the finger, cycling through the brush bitmaps in order and spacing them by
 * half the width of the previous stamp. undo drops the most recent whole stroke and clearBrush
 * drops all of them.
 */
package com.android.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Transparent overlay that stamps the selected brush's bitmaps along finger strokes.
 * Touches pass through while touchDisabled is set or no brush is selected.
 */
public class OverlayBrushView extends View {

    /**
     * Static, so one setting covers every instance. While it is true, onTouchEvent returns false
     * and the touch reaches the views underneath.
     */
    public static boolean touchDisabled = true;

    private static class Stamp {
        final Bitmap bitmap;
        final float x, y;

        Stamp(Bitmap bitmap, float x, float y) {
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
        }
    }

    private final ArrayList<ArrayList<Stamp>> strokes = new ArrayList<>();
    private ArrayList<Stamp> current;
    private ArrayList<Bitmap> brush;
    /**
     * Index into brush for the next stamp, taken modulo its size. It is reset to 0 for each
     * stroke, so every stroke starts with the first bitmap.
     */
    private int nextStamp;
    /**
     * Position of the last stamp and the spacing for the next one; stamp updates both.
     */
    private float lastX, lastY, gap;

    public OverlayBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBrushResFoundMap(ArrayList<Bitmap> stamps) {
        brush = stamps;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchDisabled || brush == null || brush.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new ArrayList<>();
                // The stroke is added before it is filled so onDraw shows it while it grows.
                strokes.add(current);
                nextStamp = 0;
                stamp(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    strokeTo(x, y);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    current = null;
                }
                break;
            // Cancel and any other action end the stroke without adding more stamps.
            default:
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    /** Places stamps from the last stamp towards (x, y), half a stamp width apart. */
    private void strokeTo(float x, float y) {
        // A leftover distance shorter than gap is not carried over. The next event measures again
        // from the last stamp, not from the last finger position.
        float dist = (float) Math.hypot(x - lastX, y - lastY);
        if (dist == 0) {
            return;
        }
        float ux = (x - lastX) / dist;
        float uy = (y - lastY) / dist;
        // Example with bitmaps 24, 36 and 48 wide, a 24-wide stamp last placed (gap 12) and a 50
        // px move: stamps land 12 and 30 px along, gap grows to 24, and the remaining 20 px stop
        // the loop.
        while (dist >= gap) {
            float step = gap;
            dist -= step;
            stamp(lastX + ux * step, lastY + uy * step);
        }
    }

    private void stamp(float x, float y) {
        Bitmap bitmap = brush.get(nextStamp % brush.size());
        nextStamp++;
        current.add(new Stamp(bitmap, x, y));
        lastX = x;
        lastY = y;
        gap = Math.max(1, bitmap.getWidth() / 2);
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
        }
        current = null;
        invalidate();
    }

    public void clearBrush() {
        strokes.clear();
        current = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ArrayList<Stamp> stroke : strokes) {
            for (Stamp s : stroke) {
                // Each stamp is centred on its recorded point.
                canvas.drawBitmap(s.bitmap, s.x - s.bitmap.getWidth() / 2f, s.y - s.bitmap.getHeight() / 2f, null);
            }
        }
    }
}
