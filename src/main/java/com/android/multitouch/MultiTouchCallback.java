package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/** Receives every touch event handled by a MultiTouchListener. */
public interface MultiTouchCallback {
    void onTouch(View view, MotionEvent event);
}
