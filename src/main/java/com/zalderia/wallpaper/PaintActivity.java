/*
 * Lets the user finger-paint in a DrawView over an optional background image and save the whole
 * canvas as a PNG. onCreate connects every toolbar button to one click listener, fills the brush
 * color strip from R.array.colorArray, and sets up two pickers that start empty. Solid colors go
 * to backgroundAdapter and asset image URIs go to patternAdapter, each loaded on an AsyncTask the
 * first time its button is pressed. Picking an item puts a bitmap into backImageView behind the
 * drawing, and the option panels are toggled so that at most the tapped one stays open. Done
 * renders canvasLayout into Paint_1.png in internal storage and returns its path to the caller as
 * paint_path.
 */
package com.zalderia.wallpaper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.android.fingerpaint.DrawView;
import com.android.hlistview.widget.HAdapterView;
import com.android.hlistview.widget.HListView;
import com.android.progressview.ProgressView;
import com.zalderia.wallpaper.adapter.BackgroundAdapter;
import com.zalderia.wallpaper.adapter.ColorAdapter;
import com.zalderia.wallpaper.adapter.PatternAdapter;
import com.zalderia.wallpaper.analytics.AnalyticsTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zalderia.wallpaper.util.AppConstants;
import com.zalderia.wallpaper.util.AppLog;
import com.zalderia.wallpaper.util.AppUtils;
import com.instasquare.images.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class PaintActivity extends InterstitialBannerActivity {

    private String tag = this.getClass().getSimpleName();
    ImageLoader imageLoader;
    ProgressView progressView;
    ColorAdapter colorAdapter;
    /**
     * Toolbar buttons. They all share clickListener, which decides what to do by comparing the
     * clicked view with these references.
     */
    LinearLayout backgroundButton, textColorButton, colorToggleButton, undoButton, redoButton;
    SeekBar sizeSeekBar;
    /**
     * Brush color strings for colorGallery, copied from R.array.colorArray in onCreate.
     */
    ArrayList<String> colorNames = new ArrayList<>();
    HListView colorGallery;
    private HListView patternList, backgroundList;
    private LinearLayout colorListLayout, backgroundListLayout;
    private BackgroundAdapter backgroundAdapter;
    private PatternAdapter patternAdapter;
    LinearLayout cancelButton;
    ImageView doneButton;
    FrameLayout canvasLayout;
    DrawView drawView;
    LinearLayout colorLayout;
    private ImageView backImageView;
    File paintFile;
    /**
     * Colors for backgroundAdapter: the same resource array with a transparent entry at the front,
     * built by loadColorList on a worker thread.
     */
    private ArrayList<String> colorList = new ArrayList<>();
    /**
     * Set as soon as loading starts, not when it finishes, so later taps on the button do not
     * start another task.
     */
    private boolean colorsLoaded = false;
    /**
     * Asset URIs for patternAdapter, filled by loadBackgroundsAsync.
     */
    private ArrayList<String> backgroundPaths = new ArrayList<>();
    private boolean backgroundsLoaded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            AppLog.logError(getHostActivity(), "PaintActivity Init", e);
        }
        setContentView(R.layout.activity_paint);
        // The window gets a transparent background and fills the screen in both directions.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        AnalyticsTracker.trackScreen(getHostActivity(), "PaintView");
        // Has to run before the PatternAdapter is built below, because that adapter is given
        // imageLoader when it is constructed.
        initImageLoader();
        cancelButton = findViewById(R.id.btn_cancel);
        doneButton = findViewById(R.id.btn_done);
        canvasLayout = findViewById(R.id.textviewLayout);
        drawView = findViewById(R.id.drawView);
        backImageView = findViewById(R.id.backImageview);
        colorToggleButton = findViewById(R.id.lay10);
        textColorButton = findViewById(R.id.btn_textColor);
        undoButton = findViewById(R.id.btn_undo_paint);
        backgroundButton = findViewById(R.id.lay1);
        colorLayout = findViewById(R.id.colorLayout);
        redoButton = findViewById(R.id.btn_redo_paint);
        cancelButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
        colorToggleButton.setOnClickListener(clickListener);
        textColorButton.setOnClickListener(clickListener);
        undoButton.setOnClickListener(clickListener);
        backgroundButton.setOnClickListener(clickListener);
        redoButton.setOnClickListener(clickListener);
        colorNames.clear();
        String[] textColor = getResources().getStringArray(R.array.colorArray);
        Collections.addAll(colorNames, textColor);

        colorAdapter = new ColorAdapter(getHostActivity());
        colorGallery = findViewById(R.id.colorGallery);
        colorGallery.setAdapter(colorAdapter);
        colorAdapter.setColors(colorNames);
        colorGallery.setOnItemClickListener(colorItemClickListener);

        colorListLayout = findViewById(R.id.viewColorList);
        // Both picker panels start hidden. The toolbar buttons toggle them through showView and
        // hideView.
        colorListLayout.setVisibility(View.GONE);
        backgroundListLayout = findViewById(R.id.viewBackList);
        backgroundListLayout.setVisibility(View.GONE);
        patternList = findViewById(R.id.listpattern);
        patternAdapter = new PatternAdapter(getHostActivity(), imageLoader);
        patternList.setAdapter(patternAdapter);
        patternList.setOnItemClickListener(itemClickListener);
        backgroundList = findViewById(R.id.listbackgroud);
        backgroundAdapter = new BackgroundAdapter(getHostActivity());
        backgroundList.setAdapter(backgroundAdapter);
        backgroundList.setOnItemClickListener(itemClickListener);
        sizeSeekBar = findViewById(R.id.paintSizeSeekBar);
        // Each change of the seek bar updates the DrawView's stroke width right away.
        sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Ads load only when AppUtils.shouldShowAds allows them.
        if (AppUtils.shouldShowAds(this.getHostActivity())) {
            loadBanner();
            showStartupAd();
        }

    }

    /**
     * Parses the tapped color string and sets it as the brush color. For example, "#FF0000"
     * becomes opaque red. The parent check limits this to colorGallery.
     */
    HAdapterView.OnItemClickListener colorItemClickListener = new HAdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(HAdapterView<?> parent, View view,
                      int position, long id) {

            if (parent == colorGallery) {
                Log.i("check", "in textcolor text" + position);
                drawView.setColorChanged(Color.parseColor(colorAdapter.getColor(position)));
            }
        }
    };
    /**
     * Shared by both picker lists. A pattern tap loads that asset URI through loadImage, and a
     * background tap builds a bitmap filled with the chosen color. Both paths end in showBitmap,
     * which replaces the current background.
     */
    HAdapterView.OnItemClickListener itemClickListener = new HAdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(HAdapterView<?> parent, View view,
                      int position, long id) {
            if (parent == patternList) {
                loadImage(patternAdapter.getItemPath(position));
            } else {
                if (parent == backgroundList) {
                    showBitmap(AppUtils.createColorBitmap(Color.parseColor(backgroundAdapter.getColor(position))));
                }
            }
        }
    };
    /**
     * Maps seek bar progress to stroke width with an offset of 5. Progress 0 gives width 5 and
     * progress 20 gives 25, so the brush stays at least 5 wide for non-negative progress.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            try {
                drawView.setstrokeWidth(progress + 5);
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
    };

    /**
     * One handler for every toolbar button. Without storage permission it only requests the
     * permission with REQUEST_STORAGE_PERMISSION and ignores the click, so the user has to tap
     * again after granting it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            boolean isRequested = false;
            if (!hasStoragePermission()) {
                requestStoragePermission(AppConstants.REQUEST_STORAGE_PERMISSION);
                isRequested = true;
            }
            if (!isRequested) {
                if (view == doneButton) {
                    try {
                        // Always the same file name in getFilesDir, so each save overwrites the
                        // previous painting. paintFile has to be set before savePaintedImage runs,
                        // because that method writes to it.
                        paintFile = new File(getFilesDir(), "Paint_1.png");
                        Intent intent = new Intent();
                        // savePaintedImage writes the PNG and returns its absolute path. That path
                        // becomes the paint_path extra, and RESULT_OK then closes the screen.
                        intent.putExtra("paint_path", savePaintedImage());
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (view == cancelButton) {
                    // Cancel keeps the activity open. It closes all panels, removes and hides the
                    // background image, and clears the drawing.
                    showInterstitialIfEligible();
                    hideAllViews(null);
                    backImageView.setImageResource(0);
                    backImageView.setImageBitmap(null);
                    if (backImageView.getVisibility() == View.VISIBLE) {
                        backImageView.setVisibility(View.GONE);
                    }
                    drawView.clear();
                } else if (view == textColorButton) {
                    showInterstitialIfEligible();
                    // hideAllViews leaves the target panel alone, so the panel's own visibility
                    // decides whether this tap opens or closes it.
                    hideAllViews(colorLayout);
                    if (colorLayout.getVisibility() == View.GONE) {
                        showView(colorLayout);
                    } else {
                        hideView(colorLayout);
                    }
                } else if (view == undoButton) {
                    // Undo and redo close any open panel first, so the canvas is unobstructed.
                    hideAllViews(null);
                    drawView.undo();
                } else if (view == colorToggleButton) {
                    showInterstitialIfEligible();
                    hideAllViews(colorListLayout);
                    try {
                        // The color list loads once. The panel toggles immediately, even while the
                        // task is still filling the adapter.
                        if (!colorsLoaded) {
                            loadColorsAsync();
                            colorsLoaded = true;
                        }
                    } catch (Exception e) {
                        AppLog.logException(e);
                    }
                    if (colorListLayout.getVisibility() == View.VISIBLE) {
                        hideView(colorListLayout);
                    } else {
                        showView(colorListLayout);
                    }
                } else if (view == backgroundButton) {
                    showInterstitialIfEligible();
                    try {
                        // Loads the asset URIs only on the first press. Here the other panels are
                        // closed after the load starts, which is the reverse of the order used for
                        // colorToggleButton.
                        if (!backgroundsLoaded) {
                            loadBackgroundsAsync();
                            backgroundsLoaded = true;
                        }
                    } catch (Exception e) {
                        AppLog.logException(e);
                    }
                    hideAllViews(backgroundListLayout);
                    if (backgroundListLayout.getVisibility() == View.GONE) {
                        showView(backgroundListLayout);
                    } else {
                        hideView(backgroundListLayout);
                    }
                } else if (view == redoButton) {
                    hideAllViews(null);
                    drawView.redo();
                }
            }
        }
    };

    // Initializes the image loader.
    private void initImageLoader() {
        // If getInstance throws, the error is logged and imageLoader stays null. loadImage and the
        // PatternAdapter both rely on this field.
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Creates a single ProgressView on first use and reuses it after that. A hide request before
     * any spinner exists does nothing. Errors are logged here rather than passed to the AsyncTask
     * and loader callbacks that call this method.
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
                AppLog.logException(e);
            } catch (Exception ex) {
                AppLog.logException(ex);
            }
        }

    }

    /**
     * Rebuilds colorList in place. For example, a resource array of 3 colors gives 4 entries, with
     * transparent at index 0. It runs on the AsyncTask worker thread and touches only the list,
     * not any view.
     */
    private void loadColorList() {
        colorList.clear();
        String[] colors = getResources().getStringArray(R.array.colorArray);
        Collections.addAll(colorList, colors);
        // Transparent comes first in the list
        colorList.add(0, "#00000000");
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, so the spinner and the adapter are
     * touched only there, while the list itself is built in doInBackground.
     */
    private void loadColorsAsync() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toggleProgressDialog(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    loadColorList();
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // colorList goes to backgroundAdapter only after doInBackground returns, so the
                // adapter never sees a list that is still being filled.
                backgroundAdapter.setColors(colorList);
                toggleProgressDialog(false);
            }
        }.execute();
    }

    private void loadBackgroundsAsync() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toggleProgressDialog(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    final String[] files = getAssets().list("backgroud");
                    backgroundPaths.clear();
                    backgroundPaths.add("assets://border/border_00.png");
                    for (String file : files) {
                        backgroundPaths.add("assets://backgroud/" + file);
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The spinner is hidden only after patternAdapter has the new paths.
                patternAdapter.setData(backgroundPaths);
                toggleProgressDialog(false);
            }
        }.execute();
    }

    /**
     * Removes the URI from both the disk and memory caches before loading, so each pick decodes
     * the source again instead of reusing a cached bitmap. The spinner appears when loading starts
     * and hides on completion, failure or cancellation. Only a successful load reaches showBitmap.
     */
    private void loadImage(final String filePath) {
        AppLog.debug(tag, "file_path:" + filePath);
        DiskCacheUtils.removeFromCache(filePath, imageLoader.getDiskCache());
        MemoryCacheUtils.removeFromCache(filePath, imageLoader.getMemoryCache());
        imageLoader.loadImage(filePath, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                AppLog.debug(tag, "onLoadingStarted");
                toggleProgressDialog(true);

            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                          FailReason failReason) {
                AppLog.debug(tag, "onLoadingFailed");
                toggleProgressDialog(false);

            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                          Bitmap loadedImage) {
                AppLog.debug(tag, "Image Loaded");
                toggleProgressDialog(false);
                showBitmap(loadedImage);

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                AppLog.debug(tag, "onLoadingCancelled");
                toggleProgressDialog(false);

            }
        });

    }

    /**
     * Null bitmaps are ignored. Any other bitmap replaces the background and makes backImageView
     * visible if it was GONE. Exceptions are printed, not passed on.
     */
    private void showBitmap(Bitmap loadedImage) {
        if (loadedImage != null) {
            try {
                backImageView.setImageBitmap(loadedImage);
                if (backImageView.getVisibility() == View.GONE) {
                    backImageView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Sets RESULT_CANCELED so the caller receives no paint_path when the user backs out.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Hides any leftover spinner before StateHolder.reset runs.
            toggleProgressDialog(false);
            // Any failure here goes to AppLog.reportException instead of propagating.
            StateHolder.reset();
        } catch (Exception e) {
            AppLog.reportException(e);
        }
    }

    /**
     * Turns on the drawing cache and lays canvasLayout out at its measured size, so the cached
     * bitmap covers the whole canvas, including the background image and the DrawView inside it.
     * The PNG is written to paintFile through try-with-resources, so the stream closes after
     * compress. PNG is lossless, so the quality value of 100 has no effect. Write errors are
     * logged here, and the method still calls notifyFileSaved and returns the absolute path.
     */
    private String savePaintedImage() {
        canvasLayout.setDrawingCacheEnabled(true);
        canvasLayout.layout(0, 0, canvasLayout.getMeasuredWidth(),
                canvasLayout.getMeasuredHeight());
        Bitmap bitmap = canvasLayout.getDrawingCache(true);
        try (FileOutputStream fileOutputStream = new FileOutputStream(paintFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (IOException e) {
            AppLog.logException(e);
        }

        AppUtils.notifyFileSaved(getHostActivity(), paintFile);
        AppLog.debug(tag, "text_path:" + paintFile.getAbsolutePath());
        return paintFile.getAbsolutePath();
    }

    /**
     * Closes every visible panel except the one passed in, and null closes all three. For example,
     * with colorLayout and colorListLayout open, hideAllViews(colorListLayout) hides only
     * colorLayout.
     */
    public void hideAllViews(View view) {
        if (view != null) {
            if (view != colorLayout
                    && colorLayout.getVisibility() == View.VISIBLE) {
                hideView(colorLayout);
            }
            if (view != backgroundListLayout && backgroundListLayout.getVisibility() == View.VISIBLE) {
                hideView(backgroundListLayout);
            }
            if (view != colorListLayout && colorListLayout.getVisibility() == View.VISIBLE) {
                hideView(colorListLayout);
            }
        } else {
            if (colorLayout.getVisibility() == View.VISIBLE) {
                hideView(colorLayout);
            }
            if (backgroundListLayout.getVisibility() == View.VISIBLE) {
                hideView(backgroundListLayout);
            }
            if (colorListLayout.getVisibility() == View.VISIBLE) {
                hideView(colorListLayout);
            }
        }
    }


    /**
     * From Jelly Bean on, this fades alpha to 0 over 100 ms and sets GONE only when the animation
     * ends, so getVisibility still returns VISIBLE during the fade. Older versions switch to GONE
     * at once.
     */
    public void hideView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate()
                    .alpha(0)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.GONE);
                        }
                    });
        } else {
            view.setVisibility(View.GONE);
        }

    }

    /**
     * From Jelly Bean on, this fades alpha back to 1 over 100 ms and sets VISIBLE in the end
     * listener, so the panel becomes visible once the animation finishes. Older versions show it
     * at once without changing alpha.
     */
    public void showView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate()
                    .alpha(1)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }
}
