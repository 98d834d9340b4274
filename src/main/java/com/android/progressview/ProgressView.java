/*
 * Wraps a dialog whose only content is an indeterminate progress bar. run shows it and hide
 * dismisses it, and each does nothing if the dialog is already in that state. Back presses and
 * outside taps do not close it, so hide has to be called.
 */
package com.android.progressview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/** A modal, non-cancelable spinner dialog without title or background. */
public class ProgressView {

    private final Context context;
    private final Dialog dialog;
    private final ProgressBar progressBar;

    public ProgressView(Context context) {
        this.context = context;
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(progressBar);
        dialog.setCancelable(false);
        // A transparent window background leaves only the spinner visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setColor(int color) {
        // SRC_IN keeps the drawable's shape and alpha but replaces its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** Shows the spinner unless it is already showing or the activity is finishing. */
    public void run() {
        // An activity that is finishing is skipped rather than given a new dialog window.
        if (dialog.isShowing() || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        dialog.show();
    }

    public void hide() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
