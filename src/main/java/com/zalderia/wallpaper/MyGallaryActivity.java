/*
 * Shows the saved images from AppUtils.getSavedImages in a grid, and opens a full-screen preview
 * dialog with share and delete actions when one is tapped. onCreate sets up the window, gets the
 * shared ImageLoader and then builds the grid, whose adapter is given that loader. loadSavedImages
 * fills the grid through the inherited handler, and only when storage permission is granted.
 * Deleting an image reloads the grid. Sharing starts ShareActivity with request code 666, and an
 * OK result for that request closes this screen as well.
 */
package com.zalderia.wallpaper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.progressview.ProgressView;
import com.zalderia.wallpaper.adapter.ImageGridAdapter;
import com.zalderia.wallpaper.analytics.AnalyticsTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalderia.wallpaper.dialog.MessageDialogs;
import com.zalderia.wallpaper.util.AppLog;
import com.zalderia.wallpaper.util.AppUtils;
import com.instasquare.images.R;

import java.io.File;
import java.util.ArrayList;

public class MyGallaryActivity extends InterstitialBannerActivity {
    private GridView gridView;
    private ImageGridAdapter adapter;
    ImageLoader imageLoader;
    ProgressView progressView;
    /**
     * The preview dialog currently open, if any. showSaveDialog dismisses it before building a new
     * one, so repeated taps never stack dialogs.
     */
    private Dialog dialog;
    private String tag = this.getClass().getSimpleName();
    private MessageDialogs messageDialogs = new MessageDialogs();

    /**
     * Opens the preview only for a non-null, non-empty path, then calls showStartupAd in either
     * case. Any exception, including one thrown while building the dialog, shows the
     * failed_to_save toast and is logged rather than crashing the activity.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v,
                                int position, long id) {

            try {
                String imagePath = adapter.getPath(position);
                if (imagePath != null && imagePath.length() != 0) {
                    showSaveDialog(getHostActivity(), imagePath);
                }
                showStartupAd();
            } catch (Exception e) {
                Toast.makeText(getHostActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                AppLog.logException(e);
            }
        }
    };
    /**
     * The same list instance is reused across reloads: loadSavedImages clears it and refills it
     * before handing it to the adapter.
     */
    ArrayList<String> imagePaths = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            AppLog.logError(getHostActivity(), "MyGallaryActivity Init", e);
        }
        this.setContentView(R.layout.activity_gallery);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        AnalyticsTracker.trackScreen(getHostActivity(), "Downloads");
        // This must run before initGridView, because the adapter receives imageLoader when it is
        // constructed. If ImageLoader.getInstance() throws, the adapter gets null.
        initImageLoader();
        initGridView();
        // Ads are set up only when AppUtils.shouldShowAds allows them for this host activity.
        if (AppUtils.shouldShowAds(this.getHostActivity())) {
            checkAndLoadBanner();
            showStartupAd();
        }
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    private void initGridView() {
        gridView = findViewById(R.id.gridview);
        adapter = new ImageGridAdapter(getHostActivity(), imageLoader);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(onItemClickListener);
        loadSavedImages();
    }

    // Reloads the saved images into the grid.
    public void loadSavedImages() {
        // The spinner is shown here and hidden inside the posted runnable, so it stays up until
        // the handler runs the reload.
        toggleProgressDialog(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing first means that without storage permission the grid ends up empty
                // instead of keeping stale paths.
                imagePaths.clear();
                if (hasStoragePermission()) {
                    imagePaths.addAll(AppUtils.getSavedImages());
                }
                toggleProgressDialog(false);
                // The adapter gets the list after the spinner is hidden, and the list is now
                // complete.
                adapter.setPaths(imagePaths);
            }
        });
    }


    /**
     * Builds a new untitled, full-screen dialog with a transparent background that previews one
     * image file. Its share and delete buttons use the imagePath captured here, so each dialog
     * acts only on the image it was opened for.
     */
    public void showSaveDialog(final Context context, final String imagePath) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(context);
        final Window window = dialog.getWindow();
        // On a Dialog, requestWindowFeature has to be called before setContentView, or the
        // platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_saveimage);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(false);
        ImageView dialogImageView = window.findViewById(R.id.dialog_image);
        try {
            // Clears any previous drawable and bitmap, so no old image shows while the new one
            // loads.
            dialogImageView.setImageResource(0);
            dialogImageView.setImageBitmap(null);
            AppLog.debug(tag, "background_path:" + imagePath);
            imageLoader.displayImage("file:///" + imagePath, dialogImageView);
        } catch (Exception e) {
            AppLog.logException(e);
        }
        LinearLayout lyShare = window.findViewById(R.id.lyshare);

        LinearLayout lyDelete = window.findViewById(R.id.lydelete);

        // The ripple_bg background is set only on Lollipop and above; older devices keep the
        // layout's default background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lyShare.setBackgroundResource(R.drawable.ripple_bg);
            lyDelete.setBackgroundResource(R.drawable.ripple_bg);
        }

        lyShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // The dialog is dismissed before ShareActivity starts. Request code 666 is
                    // matched in onActivityResult, where RESULT_OK finishes this activity too.
                    dialog.dismiss();
                    Intent intent = new Intent(getHostActivity(), ShareActivity.class);
                    intent.putExtra("image_uri", imagePath);
                    intent.putExtra("from_main", false);
                    startActivityForResult(intent, 666);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        lyDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The grid is refreshed only when deleteImage reports success. After a successful
                // delete, the event is tracked, notifyFileDeleted is given the file, and the
                // images are reloaded.
                dialog.dismiss();
                if (AppUtils.deleteImage(getHostActivity(), imagePath)) {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store",
                            "Image Views", "Delete");
                    final File file = new File(imagePath);
                    AppUtils.notifyFileDeleted(getHostActivity(), file);
                    loadSavedImages();
                }
            }
        });
        dialog.show();
    }


    /**
     * Creates a single ProgressView on first use and reuses it after that. A hide request before
     * any spinner exists does nothing. Exceptions are caught and logged here rather than passed to
     * the caller.
     */
    private void toggleProgressDialog(boolean show) {
        try {
            if (show) {
                if (progressView == null) {
                    progressView = new ProgressView(getHostActivity());
                }
                progressView.setColor(Color.parseColor("#547DF9"));
                progressView.run();
            } else {
                if (progressView != null) {
                    progressView.hide();
                }
            }
        } catch (Exception e) {
            try {
                AppLog.logError(getHostActivity(), tag, e);
            } catch (Exception ex) {
                AppLog.logError(getHostActivity(), tag, ex);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Sets RESULT_CANCELED before the default back handling finishes the activity.
        this.setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides any spinner still showing when another activity returns here.
        toggleProgressDialog(false);
        if (requestCode == 666) {
            if (resultCode == RESULT_OK) {
                this.finish();
            }
        } else if (requestCode == 108) {
            // A result for request 108 gives the interstitial a chance to show. Other request
            // codes do nothing more.
            showInterstitialIfEligible();
        }
    }
}
