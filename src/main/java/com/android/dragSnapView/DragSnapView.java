/*
 * Shows one caption as the only child of a frame and handles three gestures. A tap reports the
 * TextView through onTextClicked, a long press asks for deletion through onDeleteRequested, and a
 * drag past the touch slop moves the text by translation, kept inside the frame. The drag listener
 * returns false until dragging starts, so the TextView's own click and long-press handling sees
 * the early events.
 */
package com.android.dragSnapView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Holds one draggable caption: tap to edit, long press to delete, drag to move. */
public class DragSnapView extends FrameLayout {

    public interface SnapListener {
        void onDeleteRequested();

        void onTextClicked(TextView textView);
    }

    private SnapListener snapListener;
    /**
     * Distance in pixels a finger must travel before a touch counts as a drag.
     */
    private final int touchSlop;
    /**
     * Raw screen position at touch-down and the text's translation at that moment; moves are
     * applied relative to these.
     */
    private float downX, downY, startX, startY;
    private boolean dragging;

    public DragSnapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSnapListener(SnapListener listener) {
        snapListener = listener;
    }

    /** Replaces the content with a single centred TextView showing text. */
    public void settextandaddview(String text) {
        // Removing old children keeps the caption at child index 0, which is where getSnapText
        // reads it.
        removeAllViews();
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        textView.setShadowLayer(4, 2, 2, 0xCC000000);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snapListener != null) {
                    snapListener.onTextClicked((TextView) v);
                }
            }
        });
        textView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (snapListener != null) {
                    snapListener.onDeleteRequested();
                }
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });
        textView.setOnTouchListener(dragListener);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** The caption's text, or "" when there is none. */
    public String getSnapText() {
        View child = getChildAt(0);
        return child instanceof TextView ? ((TextView) child).getText().toString() : "";
    }

    /** Moves the text once the finger passes the touch slop; until then the TextView handles taps. */
    private final OnTouchListener dragListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw coordinates are used because the text's own coordinates shift as it is
            // translated. On ACTION_DOWN these deltas are unused.
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = v.getTranslationX();
                    startY = v.getTranslationY();
                    dragging = false;
                    // Returning false lets the TextView start its press, click and long-press
                    // tracking.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                        dragging = true;
                        // Once dragging starts, the pending long press and the pressed state are
                        // cancelled so the drag does not also delete or highlight the text.
                        v.cancelLongPress();
                        v.setPressed(false);
                    }
                    if (dragging) {
                        // Clamps the translation so the text stays inside this frame: with left
                        // 100, right 300 and a frame width of 500, it ranges from -100 to 200.
                        v.setTranslationX(Math.max(-v.getLeft(), Math.min(getWidth() - v.getRight(), startX + dx)));
                        v.setTranslationY(Math.max(-v.getTop(), Math.min(getHeight() - v.getBottom(), startY + dy)));
                    }
                    return dragging;
                default:
                    // After a drag the up event is consumed, so releasing the finger does not
                    // count as a tap.
                    return dragging;
            }
        }
    };
}
