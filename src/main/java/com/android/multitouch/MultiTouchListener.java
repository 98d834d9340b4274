/*
 * Turns touch events into changes of the view's translation, scale and rotation, then passes every
 * event to the callback. One pointer moves the view by the change in raw screen position. When a
 * second pointer is down, pinch compares the two-pointer vector with the previous one to scale and
 * rotate. Changing the number of fingers resets the pinch baseline and the drag anchor, so neither
 * gesture jumps.
 */
package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/** One finger drags the view, two fingers scale and rotate it. */
public class MultiTouchListener implements View.OnTouchListener {

    private static final float MIN_SCALE = 0.3f;
    private static final float MAX_SCALE = 5f;

    private final MultiTouchCallback callback;
    private boolean dragging;
    private float lastX, lastY;
    /**
     * A prevDist below zero means there is no pinch baseline yet, so the next pinch call only
     * records one.
     */
    private float prevDist = -1, prevAngle;

    public MultiTouchListener(MultiTouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                // Raw coordinates are used for dragging because the view's local coordinates move
                // with its own translation.
                dragging = true;
                prevDist = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A change in pointer count stops dragging and drops the pinch baseline. On
                // pointer down the new pair is measured at once to set the baseline.
                dragging = false;
                prevDist = -1;
                if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                    pinch(view, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    pinch(view, event);
                } else if (dragging) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                } else {
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                prevDist = -1;
                break;
        }
        if (callback != null) {
            callback.onTouch(view, event);
        }
        // Always consumes the event so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Applies the change of distance and angle between the first two pointers since the
     * previous event. The pointer vector is mapped to parent space so the view's own
     * scale and rotation do not feed back.
     */
    private void pinch(View view, MotionEvent event) {
        float lx = (event.getX(1) - event.getX(0)) * view.getScaleX();
        float ly = (event.getY(1) - event.getY(0)) * view.getScaleY();
        double r = Math.toRadians(view.getRotation());
        float dx = (float) (lx * Math.cos(r) - ly * Math.sin(r));
        float dy = (float) (lx * Math.sin(r) + ly * Math.cos(r));
        float dist = (float) Math.hypot(dx, dy);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        // Scale follows the ratio of distances: at scale 1, a pair going from 100 to 150 px apart
        // gives 1.5. The result is limited to 0.3..5.
        if (prevDist > 0 && dist > 0) {
            float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, view.getScaleX() * dist / prevDist));
            view.setScaleX(scale);
            view.setScaleY(scale);
            float delta = angle - prevAngle;
            // Wraps the angle change across the atan2 seam: going from 170 to -170 degrees gives
            // -340, which is corrected to +20.
            if (delta > 180) {
                delta -= 360;
            } else if (delta < -180) {
                delta += 360;
            }
            view.setRotation(view.getRotation() + delta);
        }
        prevDist = dist;
        prevAngle = angle;
    }
}
