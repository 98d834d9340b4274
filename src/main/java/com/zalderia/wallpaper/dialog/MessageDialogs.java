/*
 * Builds alert dialogs for permission help, plain messages, updates and generic alerts. Each
 * public method returns at once when the activity is finishing, so no dialog is attached to a
 * window that is going away. Every builder is themed through AppUtils.getDialogContext. Button
 * callbacks act on the given activity: they open its settings page, open an update url, or finish
 * it.
 */
package com.zalderia.wallpaper.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.zalderia.wallpaper.util.AppUtils;

/**
 * Simple alert dialogs; nothing is shown once the activity is finishing.
 */
public class MessageDialogs {

    /**
     * Wraps the activity in the AppCompat light alert dialog theme, so the dialogs look the same
     * whatever the activity's own theme is.
     */
    private AlertDialog.Builder builder(Activity activity) {
        return new AlertDialog.Builder(AppUtils.getDialogContext(activity));
    }

    /** Explains the storage permission and offers the app's settings screen. */
    public void showPermissionDialog(final Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        builder(activity)
                .setTitle("Permission needed")
                .setMessage("Storage access is needed to open and save pictures. Please allow it in Settings.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package:" uri opens the details page of this app itself, where the
                        // user can grant storage access.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void showMessage(Activity activity, String text) {
        if (activity.isFinishing()) {
            return;
        }
        builder(activity).setMessage(text).setPositiveButton("OK", null).show();
    }

    /** updateApp 1: optional ("Later"); 2: required (not cancelable). */
    public void showUpdateDialog(final Activity activity, int updateApp, final String url) {
        if (activity.isFinishing()) {
            return;
        }
        // Any value other than 2 counts as optional, so both 0 and 1 give a cancelable dialog with
        // a Later button.
        boolean optional = updateApp != 2;
        AlertDialog.Builder b = builder(activity)
                .setTitle("Update")
                .setMessage("A new version is available.")
                .setCancelable(optional)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uri.parse accepts any string. If no installed app handles the url,
                        // startActivity throws ActivityNotFoundException.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                });
        // Only an optional update gets a dismiss button. A required one, being non-cancelable,
        // leaves Update as the only way out.
        if (optional) {
            b.setNegativeButton("Later", null);
        }
        b.show();
    }

    public void showAlert(final Activity activity, String text, boolean cancelable, final boolean finishOnOk) {
        if (activity.isFinishing()) {
            return;
        }
        builder(activity)
                .setMessage(text)
                .setCancelable(cancelable)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishOnOk) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }
}
