/*
 * Keeps finger strokes as paths and draws them in order. Each stroke gets its own paint, copied
 * from the current colour and width when the touch goes down. Undo moves the newest stroke onto a
 * redo stack, redo moves it back, and starting a new stroke empties that stack.
 */
package com.android.fingerpaint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/** Finger painting on a transparent view; each stroke keeps the colour and width it started with. */
public class DrawView extends View {

    /**
     * Each stroke owns its paint, so later colour or width changes do not alter strokes already
     * drawn.
     */
    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private final ArrayList<Stroke> undone = new ArrayList<>();
    private Stroke current;
    private int color = Color.BLACK;
    private float strokeWidth = 5;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorChanged(int color) {
        this.color = color;
    }

    public void setstrokeWidth(int width) {
        strokeWidth = width;
    }

    /** Clears all strokes and the redo stack. */
    public void clear() {
        strokes.clear();
        undone.clear();
        current = null;
        invalidate();
    }

    /** Undo: moves the last stroke to the redo stack. */
    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            // Ends the stroke in progress so further moves do not extend a stroke that was undone.
            current = null;
            invalidate();
        }
    }

    /** Redo: brings back the last undone stroke. */
    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke();
                current.paint.setStyle(Paint.Style.STROKE);
                current.paint.setStrokeCap(Paint.Cap.ROUND);
                current.paint.setStrokeJoin(Paint.Join.ROUND);
                current.paint.setColor(color);
                current.paint.setStrokeWidth(strokeWidth);
                current.path.moveTo(x, y);
                strokes.add(current);
                // A new stroke invalidates the redo history.
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.path.lineTo(x, y);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    current = null;
                }
                break;
            // Cancel and multi-touch actions, such as a second finger going down, end the stroke.
            // Later moves are ignored until the next touch-down.
            default:
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke s : strokes) {
            canvas.drawPath(s.path, s.paint);
        }
    }
}
