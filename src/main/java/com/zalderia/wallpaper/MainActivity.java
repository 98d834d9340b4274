/*
 * Runs the main photo-editing screen. The picture named in the launch intent is decoded, written
 * twice into app-private storage, and loaded back: one copy becomes the front image, which gets a
 * multi-touch listener, and the other becomes a blurred back image behind it. Toolbar clicks
 * either open slide-in panels (colors, background images, brush effects, border overlays, blur
 * strength) or launch other activities (crop, text, paint, effects, snap-text editing, gallery
 * pick), whose results return through onActivityResult keyed by request code. Panel lists are
 * filled by AsyncTasks that share one progress indicator. Saving draws the whole canvas into one
 * bitmap and opens the share screen, while a local broadcast receiver may raise update or service
 * alerts.
 */
package com.zalderia.wallpaper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.Brusheffect.BrushResources;
import com.android.Brusheffect.OverlayBrushView;
import com.android.dragSnapView.DragSnapView;
import com.android.hlistview.widget.HAdapterView;
import com.android.hlistview.widget.HListView;
import com.android.multitouch.MultiTouchCallback;
import com.android.multitouch.MultiTouchListener;
import com.android.objects.EmojiObject;
import com.android.objects.ResponceData;
import com.android.progressview.ProgressView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zalderia.wallpaper.adapter.BackgroundAdapter;
import com.zalderia.wallpaper.adapter.BrushEffectAdapter;
import com.zalderia.wallpaper.adapter.EmojiGridAdapter;
import com.zalderia.wallpaper.adapter.OutlineAdapter;
import com.zalderia.wallpaper.adapter.PatternAdapter;
import com.zalderia.wallpaper.analytics.AnalyticsTracker;
import com.zalderia.wallpaper.blur.BlurFilter;
import com.zalderia.wallpaper.dialog.MessageDialogs;
import com.zalderia.wallpaper.sticker.StickerView;
import com.zalderia.wallpaper.util.AppConstants;
import com.zalderia.wallpaper.util.AppLog;
import com.zalderia.wallpaper.util.AppUtils;
import com.zalderia.wallpaper.util.BitmapLoader;
import com.zalderia.wallpaper.util.UriUtils;
import com.instasquare.images.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * Ad and permission helpers used below, such as getHostActivity, showInterstitialIfEligible,
 * showStartupAd, checkAndLoadBanner, hasStoragePermission and requestStoragePermission, are not
 * declared in this class and come from the superclass.
 */
public class MainActivity extends InterstitialBannerActivity {

    /**
     * Receives every StickerView added by addBitmapSticker; bindViews empties it at startup so the
     * screen begins with no stickers.
     */
    RelativeLayout stickerLayer;
    LinearLayout colorButton, backgroundButton, stickerButton, textButton, outlineButton, galleryButton;
    LinearLayout paintButton, flipHorizontalButton, rotateButton, colorDoneButton, patternDoneButton, cropButton, blurButton,
            effectsButton, editTextButton;
    ImageView saveButton;

    /**
     * Created and registered in onCreate and unregistered in onDestroy; it stays null when
     * onCreate finishes early for a missing image extra, and the unregister step checks for that.
     */
    UpdateReceiver updateReceiver;
    private MessageDialogs messageDialogs = new MessageDialogs();
    private String logTag = this.getClass().getSimpleName();
    /**
     * Must be set before bindViews runs, because the pattern, brush, outline and emoji adapters
     * are built with this loader and every asset thumbnail goes through it.
     */
    ImageLoader imageLoader;

    private View backListView;
    private HListView backgroundList;
    private BackgroundAdapter colorAdapter;

    private View colorListView;
    private HListView patternList;
    private PatternAdapter patternAdapter;
    private ArrayList<String> backgroundPaths = new ArrayList<>();
    /**
     * Each of these load flags is set true as soon as its load task starts, not when it ends, so a
     * second tap while the task runs does not start another load; the same holds for
     * brushesLoaded, bordersLoaded and colorsLoaded.
     */
    private boolean backgroundsLoaded = false;

    LinearLayout brushEffectsButton;
    private LinearLayout brushDeleteButton, brushUndoButton, brushDoneButton;
    private HListView brushEffectsList;
    private BrushEffectAdapter brushEffectsAdapter;
    /**
     * Holds ten thumbnail URIs; a tapped position is passed unchanged to
     * brushResources.getBrushMap, so list order decides which brush each thumbnail selects.
     */
    private ArrayList<String> brushPaths = new ArrayList<>();
    private LinearLayout brushEffectsView;
    private boolean brushesLoaded = false;

    private View textOutlineView;
    private HListView outlineList;
    private OutlineAdapter outlineAdapter;
    LinearLayout bottomOutlineDoneButton;
    /**
     * Position 0 always holds the border_00 entry, whatever order the asset listing returns.
     */
    private ArrayList<String> borderPaths = new ArrayList<>();
    private boolean bordersLoaded = false;
    /**
     * Each entry is later passed to Color.parseColor when tapped, so entries must be strings that
     * method accepts, such as "#RRGGBB".
     */
    private ArrayList<String> colorValues = new ArrayList<>();
    private boolean colorsLoaded = false;

    /**
     * Holds the back image, front image and sticker layer; its foreground drawable carries the
     * chosen border overlay, and saving draws this whole view into one bitmap.
     */
    private FrameLayout stickerCanvas;
    private ImageView backImageView, frontImageView;
    /**
     * Draws brush strokes; whether it reacts to touch is governed by the static
     * OverlayBrushView.touchDisabled flag, which every panel change switches back on.
     */
    private OverlayBrushView brushOverlay;
    private BrushResources brushResources;
    private SeekBar blurSeekBar;
    private View blurSeekBarView;
    private LinearLayout blurDoneButton;
    /**
     * Starts empty and invisible; it becomes visible only after the snap-text editor returns text
     * with request code 555.
     */
    private DragSnapView snapTextView;


    private AlertDialog alertDialog;
    private Dialog stickerDialog;
    /**
     * The one sticker currently in edit mode; setActiveSticker takes edit mode off the old one
     * before switching.
     */
    private StickerView selectedSticker;
    private EmojiGridAdapter stickerAdapter;

    /**
     * originalBitmap is the unblurred back source that every blur starts from, blurredBitmap is
     * what the back view shows, frontBitmap is the unfiltered front source, and filteredBitmap is
     * the latest filter output.
     */
    private Bitmap originalBitmap,frontBitmap, filteredBitmap, blurredBitmap;
    /**
     * Both are created once in onCreate and reused by every FilterTask, which swaps in the lookup
     * image and the source bitmap each time.
     */
    private GPUImageLookupFilter gpuFilter;
    private GPUImage gpuImage;

    /**
     * Set only when a gallery result resolves to a non-empty path, so a pick that cannot be
     * resolved leaves the previous file in place for applyPickedImage.
     */
    File selectedImageFile;
    /**
     * Path of the current source picture: taken from the launch intent and replaced when a picked
     * gallery file exists; crop and the initial load read it.
     */
    private String imagePath;
    ProgressView progressView;

    private int saveQuality = 100;
    /**
     * The name is computed once, when the activity object is built, from the clock in whole
     * seconds; for example 12,345,678 ms gives the suffix 12345, and every save in this session
     * reuses that name.
     */
    private String saveFormat = "jpg", saveFileName = "Insta Square Pic" + "_" + (System.currentTimeMillis() / 1000);

    /**
     * One list per emoji asset folder, filled by loadEmojiAssets; the sticker dialog shows one
     * list at a time.
     */
    ArrayList<EmojiObject> emojiList1 = new ArrayList<>();
    ArrayList<EmojiObject> emojiList2 = new ArrayList<>();
    ArrayList<EmojiObject> emojiList3 = new ArrayList<>();
    /**
     * Scratch list rebuilt by addSelectedEmojis each time the sticker dialog is confirmed.
     */
    ArrayList<EmojiObject> selectedEmojis = new ArrayList<>();

    /**
     * Tracks the stickers added to stickerLayer; a sticker's delete callback removes it from both
     * this list and the layer.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();

    /**
     * Passed to each MultiTouchListener that setFrontBitmap attaches to the front view, which
     * forwards touch events to onTouch.
     */
    MultiTouchCallback touchListener = new MultiTouchCallback() {
        @Override
        public void onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //make full screen
        try {
            // Requests full screen before the layout is set; a failure is only logged and the
            // screen keeps its normal window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            AppLog.logError(getHostActivity(), "MainActivity Init", e);
        }

        setContentView(R.layout.activity_main);

        // The screen uses its own toolbar buttons, so any support action bar is hidden.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The screen needs an "image_uri" extra; without it the activity finishes and returns at
        // once, so none of the views, loaders, receiver or ads below are set up.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
            AppLog.debug(logTag, "file_path::" + imagePath);
        } else {
            finish();
            return;
        }

        AnalyticsTracker.trackScreen(getHostActivity(), "Dashboard");

        // The loader must exist before bindViews, which hands it to the adapters and starts the
        // first image loads.
        initImageLoader();
        bindViews();

        gpuFilter = new GPUImageLookupFilter();
        gpuImage = new GPUImage(getHostActivity());

        // Both lists fill on background threads; the sticker dialog reads the emoji lists and
        // FilterTask reads the lookup paths later, after the user acts.
        loadEmojiAssets();
        loadLookupPaths();

        registerUpdateReceiver();

        // Banner and startup ads are requested only when the app's ad check allows them.
        if (AppUtils.shouldShowAds(getHostActivity())) {
            checkAndLoadBanner();
            showStartupAd();
        }
    }

    /**
     * Listens only through LocalBroadcastManager for an action made from the package name; for
     * package a.b the action is a.b.UPDATE_ACTION, and the receiver compares against the same
     * string.
     */
    private void registerUpdateReceiver() {
        try {
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getHostActivity().getPackageName() + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(getHostActivity()).registerReceiver(updateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call when registration never happened, since a null receiver is skipped and any
     * exception is only logged.
     */
    private void unregisterUpdateReceiver() {
        try {
            if (updateReceiver != null) {
                LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            unregisterUpdateReceiver();
        } catch (Exception e) {
            try {
                AppLog.logException(e);
            } catch (Exception ex) {
                AppLog.logException(ex);
            }
        }
        super.onDestroy();
    }

    /**
     * Fetches the shared ImageLoader singleton; a failure is logged and leaves the field null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Finds every view, wires listeners by button identity, sets the panels hidden, then loads the
     * starting picture into the front and back views.
     */
    private void bindViews() {
        saveButton = findViewById(R.id.imagesave);
        saveButton.setOnClickListener(saveClickListener);

        // All slide-in panels start GONE, so the first tap on their toolbar button shows them.
        colorListView = findViewById(R.id.viewColorList);
        colorListView.setVisibility(View.GONE);

        backListView = findViewById(R.id.viewBackList);
        backListView.setVisibility(View.GONE);

        backgroundButton = findViewById(R.id.lay1);
        // The color and background buttons and both done buttons share colorClickListener, which
        // tells them apart by comparing the clicked view.
        backgroundButton.setOnClickListener(colorClickListener);

        colorButton = findViewById(R.id.lay10);
        colorButton.setOnClickListener(colorClickListener);

        colorDoneButton = findViewById(R.id.lycolordone);
        colorDoneButton.setOnClickListener(colorClickListener);

        patternDoneButton = findViewById(R.id.lypatterndone);
        patternDoneButton.setOnClickListener(colorClickListener);

        patternList = findViewById(R.id.listpattern);
        patternAdapter = new PatternAdapter(getHostActivity(), imageLoader);
        patternList.setAdapter(patternAdapter);
        // The same listener serves this list and backgroundList; it checks which list fired to
        // choose between loading a background image and making a solid color.
        patternList.setOnItemClickListener(patternItemListener);

        backgroundList = findViewById(R.id.listbackgroud);
        colorAdapter = new BackgroundAdapter(getHostActivity());
        backgroundList.setAdapter(colorAdapter);
        backgroundList.setOnItemClickListener(patternItemListener);

        brushEffectsButton = findViewById(R.id.lay2);
        brushEffectsButton.setOnClickListener(brushClickListener);
        brushDeleteButton = findViewById(R.id.imgMagicBrushDelete);
        brushDeleteButton.setOnClickListener(brushClickListener);
        brushUndoButton = findViewById(R.id.imgMagicBrushUndo);
        brushUndoButton.setOnClickListener(brushClickListener);
        brushDoneButton = findViewById(R.id.imgMagicBrushDone);
        brushDoneButton.setOnClickListener(brushClickListener);
        brushEffectsView = findViewById(R.id.brush_effects_hor);
        brushEffectsView.setVisibility(View.GONE);
        brushEffectsList = findViewById(R.id.brush_effects_layout);
        brushEffectsAdapter = new BrushEffectAdapter(getHostActivity(), imageLoader);
        brushEffectsList.setAdapter(brushEffectsAdapter);
        brushEffectsList.setOnItemClickListener(brushEffectItemListener);

        stickerButton = findViewById(R.id.lay3);
        stickerButton.setOnClickListener(stickerClickListener);

        textButton = findViewById(R.id.lay4);
        textButton.setOnClickListener(textClickListener);

        outlineButton = findViewById(R.id.lay5);
        outlineButton.setOnClickListener(outlineClickListener);
        bottomOutlineDoneButton = findViewById(R.id.lyoutlinedone);
        bottomOutlineDoneButton.setOnClickListener(outlineClickListener);
        textOutlineView = findViewById(R.id.textOutlineLayout);
        outlineList = findViewById(R.id.outlineGallery);
        outlineAdapter = new OutlineAdapter(getHostActivity(), imageLoader);
        outlineList.setAdapter(outlineAdapter);
        outlineList.setOnItemClickListener(outlineItemListener);

        stickerLayer = findViewById(R.id.img_sticker_edit);
        // Clears the layer and the tracking list together so they stay in step from the start.
        stickerLayer.removeAllViews();
        stickerViews.clear();

        stickerCanvas = findViewById(R.id.canvasSticker);
        backImageView = findViewById(R.id.backImageview);
        frontImageView = findViewById(R.id.frontImageview);
        galleryButton = findViewById(R.id.lay6);
        galleryButton.setOnClickListener(galleryClickListener);
        paintButton = findViewById(R.id.lay7);
        paintButton.setOnClickListener(paintClickListener);
        cropButton = findViewById(R.id.lay11);
        cropButton.setOnClickListener(cropClickListener);
        flipHorizontalButton = findViewById(R.id.lay8);
        flipHorizontalButton.setOnClickListener(flipClickListener);
        rotateButton = findViewById(R.id.lay9);
        rotateButton.setOnClickListener(rotateClickListener);

        brushResources = BrushResources.getInstance(getHostActivity());
        brushOverlay = findViewById(R.id.brushoverlay);

        blurSeekBar = findViewById(R.id.blurseekbar);
        blurSeekBar.setOnSeekBarChangeListener(blurSeekBarListener);
        blurSeekBarView = findViewById(R.id.viewBlurseekbar);
        blurSeekBarView.setVisibility(View.GONE);
        blurDoneButton = findViewById(R.id.lyblurdone);
        blurDoneButton.setOnClickListener(blurClickListener);
        blurButton = findViewById(R.id.lay12);
        blurButton.setOnClickListener(blurClickListener);

        effectsButton = findViewById(R.id.lay13);
        effectsButton.setOnClickListener(effectsClickListener);

        editTextButton = findViewById(R.id.lay14);
        editTextButton.setOnClickListener(editTextClickListener);

        snapTextView = findViewById(R.id.drag_snap_view);
        // The snap-text view is given empty text and hidden until an edit returns text.
        snapTextView.settextandaddview("");
        snapTextView.setVisibility(View.INVISIBLE);

        snapTextView.setSnapListener(snapTextListener);

        // The source is decoded once, written as JPEG under the fixed foreground and background
        // names, and each file is loaded by URI: the first becomes the front image and the second
        // the blurred back image. Old files are removed first; if decoding gives null, neither
        // view changes.
        try {
            deleteInternalFile(foregroundFileName);
            Bitmap foreImg = BitmapLoader.getInstance().loadBitmap(getHostActivity(), imagePath);
            if (foreImg != null)
                loadFrontImage("file:///" + saveBitmap(foreImg, foregroundFileName));
            deleteInternalFile(backgroundFileName);
            if (foreImg != null)
                loadBackImage("file:///" + saveBitmap(foreImg, backgroundFileName));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One ProgressView is created lazily and reused. Show and hide calls are not counted, so a
     * single hide call hides it however many shows came before.
     */
    private void toggleProgressDialog(boolean isVisible) {
        try {
            if (isVisible) {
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
     * Lists the "border" asset folder on a background thread and hands the URIs to the outline
     * adapter on the UI thread, with the progress indicator shown in between.
     */
    private void loadBorderPaths() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toggleProgressDialog(true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    String[] imageNames = getAssets().list("border");
                    borderPaths.clear();
                    // border_00 is added first and skipped in the loop, case-insensitively, so it
                    // always sits at position 0 exactly once.
                    borderPaths.add("assets://border/border_00.png");
                    for (String assetName : imageNames) {
                        if (!assetName.equalsIgnoreCase("border_00.png"))
                            borderPaths.add("assets://border/" + assetName);
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                outlineAdapter.setData(borderPaths);
                toggleProgressDialog(false);
            }
        }.execute();
    }


    /**
     * Replaces colorValues with the colorArray resource, in resource order.
     */
    private void readColorArray() {
        colorValues.clear();
        String[] colors = getResources().getStringArray(R.array.colorArray);
        Collections.addAll(colorValues, colors);
    }

    /**
     * Reads the color array on a background thread; the adapter receives the list in
     * onPostExecute, on the UI thread.
     */
    private void loadColorPalette() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toggleProgressDialog(true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    readColorArray();
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                colorAdapter.setColors(colorValues);
                toggleProgressDialog(false);
            }
        }.execute();
    }

    private void loadBackgroundPaths() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toggleProgressDialog(true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    String[] imageNames = getAssets().list("backgroud");
                    backgroundPaths.clear();
                    for (String assetName : imageNames) {
                        backgroundPaths.add("assets://backgroud/" + assetName);
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                patternAdapter.setData(backgroundPaths);
                toggleProgressDialog(false);
            }
        }.execute();
    }


    /**
     * The ten brush thumbnails are fixed names b1 to b10, so position 0 is b1 and position 9 is
     * b10, matching the index passed to getBrushMap.
     */
    private void loadBrushPaths() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toggleProgressDialog(true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    brushPaths.clear();
                    brushPaths.add("assets://brushthumb/b1.jpg");
                    brushPaths.add("assets://brushthumb/b2.jpg");
                    brushPaths.add("assets://brushthumb/b3.jpg");
                    brushPaths.add("assets://brushthumb/b4.jpg");
                    brushPaths.add("assets://brushthumb/b5.jpg");
                    brushPaths.add("assets://brushthumb/b6.jpg");
                    brushPaths.add("assets://brushthumb/b7.jpg");
                    brushPaths.add("assets://brushthumb/b8.jpg");
                    brushPaths.add("assets://brushthumb/b9.jpg");
                    brushPaths.add("assets://brushthumb/b10.jpg");
                } catch (Exception e) {
                    try {
                        AppLog.logException(e);
                    } catch (Exception ex) {
                        AppLog.logException(ex);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                brushEffectsAdapter.setData(brushPaths);
                toggleProgressDialog(false);
            }
        }.execute();
    }

    /**
     * Drops any cached copy of the URI and loads it fresh; on success the bitmap becomes the
     * canvas foreground, while failure or cancel only hides the progress indicator.
     */
    private void loadOverlayImage(String imagePath) {
        AppLog.debug(logTag, "file_path:" + imagePath);
        DiskCacheUtils.removeFromCache(imagePath, imageLoader.getDiskCache());
        MemoryCacheUtils.removeFromCache(imagePath, imageLoader.getMemoryCache());

        imageLoader.loadImage(imagePath, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                AppLog.debug(logTag, "onLoadingStarted");
                toggleProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                AppLog.debug(logTag, "onLoadingFailed");
                toggleProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                AppLog.debug(logTag, "Image Loaded");
                toggleProgressDialog(false);
                setOverlayForeground(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                AppLog.debug(logTag, "onLoadingCancelled");
                toggleProgressDialog(false);
            }
        });
    }

    /**
     * Wraps the bitmap in a drawable and sets it as the canvas FrameLayout's foreground, which
     * draws over the back, front and sticker layers; a null bitmap leaves the current overlay.
     */
    private void setOverlayForeground(Bitmap bm) {
        if (bm != null) {
            try {
                BitmapDrawable bmDraw = new BitmapDrawable(this.getResources(), bm);
                if (bmDraw != null)
                    stickerCanvas.setForeground(bmDraw);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the current source path to CropActivity; the cropped result comes back under request
     * code 393.
     */
    OnClickListener cropClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == cropButton) {
                clearStickerSelection();
                hideAllViews(null);
                Intent intent = new Intent(getHostActivity(), CropActivity.class);
                intent.putExtra("image_uri", imagePath);
                startActivityForResult(intent, 393);
            }
        }
    };

    /**
     * Mirrors horizontally with flipBitmap type 2; the tool panels are closed first so the flip
     * works on the plain canvas.
     */
    OnClickListener flipClickListener = new OnClickListener() {
        @Override
        public void onClick(View paramView) {
            if (paramView == flipHorizontalButton) {
                showInterstitialIfEligible();
                clearStickerSelection();
                hideAllViews(null);
                // Until both views hold a BitmapDrawable (the picture is still loading or did not
                // decode) there is nothing to flip. The flip makes a new mirrored bitmap from
                // whatever each view currently shows, so repeated flips alternate the image; the
                // bitmaps that blur and effects start from are mirrored with it.
                if (!(backImageView.getDrawable() instanceof BitmapDrawable) || !(frontImageView.getDrawable() instanceof BitmapDrawable))
                    return;
                if (originalBitmap != null)
                    originalBitmap = flipBitmap(originalBitmap, 2);
                frontBitmap = flipBitmap(frontBitmap, 2);
                backImageView.setImageBitmap(flipBitmap(((BitmapDrawable) backImageView.getDrawable()).getBitmap(), 2));
                frontImageView.setImageBitmap(flipBitmap(((BitmapDrawable) frontImageView.getDrawable()).getBitmap(), 2));
            }
        }
    };

    /**
     * Rotates only the front view, by 90 degrees per tap on top of its current rotation, so four
     * taps give 360, which looks like 0. The bitmaps themselves stay unrotated.
     */
    OnClickListener rotateClickListener = new OnClickListener() {
        @Override
        public void onClick(View paramView) {
            if (paramView == rotateButton) {
                showInterstitialIfEligible();
                clearStickerSelection();
                hideAllViews(null);
                float rotation = frontImageView.getRotation();
                frontImageView.setRotation(rotation + 90);
            }
        }
    };

    /**
     * Asks for confirmation before clearing the snap text. The dialog cannot be cancelled by back
     * or outside taps, so one of its two buttons must close it.
     */
    public void showDeleteSnapTextDialog(Activity hAct) {
        try {
            // Any earlier alert is closed first so only one is held in alertDialog.
            dismissAlertDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(hAct));
            builder.setMessage("Are you sure you want to delete Snap Text?");
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        if (dialogInterface != null)
                            dialogInterface.dismiss();

                        Toast.makeText(getHostActivity(),"Deleted Successfully",Toast.LENGTH_SHORT).show();

                        // Deleting removes every child of the snap-text view and hides it, so the
                        // next edit result must add the text again.
                        snapTextView.removeAllViews();
                        snapTextView.invalidate();
                        if (snapTextView.getVisibility() == View.VISIBLE)
                            snapTextView.setVisibility(View.INVISIBLE);

                    } catch (Exception e) {
                        AppLog.reportException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogInterface != null) {
                        try {
                            dialogInterface.dismiss();
                        } catch (Exception e) {
                            AppLog.reportException(e);
                        }
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
            // AlertDialog buttons exist only after show(), so the button colors are set after that
            // call.
            alertDialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            alertDialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_clr_splash));
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * The outline button loads the border list once, closes every other panel and shows the
     * outline panel; the done button only hides it.
     */
    OnClickListener outlineClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == outlineButton) {

                clearStickerSelection();
                try {
                    if (!bordersLoaded) {
                        loadBorderPaths();
                        bordersLoaded = true;
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                hideAllViews(textOutlineView);
                showView(textOutlineView);

            } else if (v == bottomOutlineDoneButton) {
                if (textOutlineView.getVisibility() == View.VISIBLE) {
                    hideView(textOutlineView);
                }
            }
        }
    };

    /**
     * A tapped border is loaded as the canvas overlay through its asset URI.
     */
    HAdapterView.OnItemClickListener outlineItemListener = new HAdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(HAdapterView<?> parent, View view, final int position, long id) {
            if (parent == outlineList) {
                loadOverlayImage(outlineAdapter.getItemPath(position));
            }
        }
    };

    /**
     * A pattern tap loads that asset as the back image, and a color tap builds a solid bitmap of
     * the parsed color; both end in setBackBitmap, so the current blur is applied to either.
     */
    HAdapterView.OnItemClickListener patternItemListener = new HAdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(HAdapterView<?> parent, View view, final int position, long id) {
            if (parent == patternList) {
                loadBackImage(patternAdapter.getItemPath(position));
            } else if (parent == backgroundList) {
                // For an entry such as "#FF0000", parseColor gives opaque red, createColorBitmap
                // makes a bitmap of it, and setBackBitmap stores and blurs it.
                setBackBitmap(AppUtils.createColorBitmap(Color.parseColor(colorAdapter.getColor(position))));
            }
        }
    };

    /**
     * Selects the brush at the tapped position and turns brush touch on; both are done 500 ms
     * later through a Handler on the UI thread.
     */
    HAdapterView.OnItemClickListener brushEffectItemListener = new HAdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(HAdapterView<?> parent, View view, final int position, long id) {
            if (parent == brushEffectsList) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        brushOverlay.setBrushResFoundMap(brushResources.getBrushMap(position));
                        OverlayBrushView.touchDisabled = false;
                    }
                }, 500);
            }
        }
    };

    /**
     * Keeps blurRadius in step with the bar, but blurs only when the finger lifts, so dragging
     * does not re-blur at every step.
     */
    OnSeekBarChangeListener blurSeekBarListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Values of 0 and 1 both become 1, so the radius is never below 1; for example,
            // progress 25 gives radius 25.
            blurRadius = progress <= 1 ? 1 : progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Always starts from originalBitmap, so each new radius replaces the last blur rather than
        // adding to it; any failure shows the cannot-get-image toast.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            try {
                blurredBitmap = BlurFilter.blur(getHostActivity(), originalBitmap, blurRadius);
                backImageView.setImageBitmap(blurredBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getHostActivity(), R.string.cant_get_image, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The blur button closes the other panels and shows the blur bar; the done button only hides
     * it.
     */
    OnClickListener blurClickListener = new OnClickListener() {
        @Override
        public void onClick(View paramView) {
            if (paramView == blurButton) {
                showInterstitialIfEligible();
                clearStickerSelection();
                hideAllViews(null);
                showView(blurSeekBarView);
            } else if (paramView == blurDoneButton) {
                if (blurSeekBarView.getVisibility() == View.VISIBLE) {
                    hideView(blurSeekBarView);
                }
            }
        }
    };

    /**
     * Passes the saved foreground file, not the on-screen bitmap, to EffectsActivity; if no
     * picture has been saved yet, nothing opens. The chosen effect comes back under request code
     * 999.
     */
    OnClickListener effectsClickListener = new OnClickListener() {
        @Override
        public void onClick(View paramView) {
            if (paramView == effectsButton) {
                clearStickerSelection();
                hideAllViews(null);
                try {
                    File foregroundFile = new File(getFilesDir(), foregroundFileName);
                    if (foregroundFile.exists()) {
                        Intent effectsIntent = new Intent(getHostActivity(), EffectsActivity.class);
                        effectsIntent.putExtra("image_uri", foregroundFile.getAbsolutePath());
                        startActivityForResult(effectsIntent, 999);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Opens the snap-text editor with the current text; the result comes back under request code
     * 555.
     */
    View.OnClickListener editTextClickListener = new OnClickListener() {
        @Override
        public void onClick(View paramView) {
            if (paramView == editTextButton) {
                clearStickerSelection();
                hideAllViews(null);
                try {
                    Intent snapTextIntent = new Intent(getHostActivity(), EditTextDialogActivity.class);
                    snapTextIntent.putExtra("edit_text", snapTextView.getSnapText());
                    startActivityForResult(snapTextIntent, 555);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * A delete request from the snap-text view asks for confirmation, and a tap on its text opens
     * the same editor as the edit button.
     */
    DragSnapView.SnapListener snapTextListener = new DragSnapView.SnapListener() {
        @Override
        public void onDeleteRequested() {
            showDeleteSnapTextDialog(getHostActivity());
        }

        @Override
        public void onTextClicked(TextView textView) {
            try {
                Intent snapTextIntent = new Intent(getHostActivity(), EditTextDialogActivity.class);
                snapTextIntent.putExtra("edit_text", snapTextView.getSnapText());
                startActivityForResult(snapTextIntent, 555);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Keeps the unblurred bitmap in originalBitmap for later blurs, shows it, then replaces it on
     * screen with the blur at the current radius; if blurring fails, the unblurred image stays
     * shown.
     */
    private void setBackBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            originalBitmap = bitmap;
            backImageView.setImageBitmap(originalBitmap);

            try {
                blurredBitmap = BlurFilter.blur(getHostActivity(), originalBitmap, blurRadius);
                backImageView.setImageBitmap(blurredBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getHostActivity(), R.string.cant_get_image, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * A new front picture resets filteredBitmap to the unfiltered bitmap and attaches a new
     * MultiTouchListener to the front view.
     */
    private void setFrontBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            frontBitmap = bitmap;
            filteredBitmap = frontBitmap;
            frontImageView.setImageBitmap(frontBitmap);
            frontImageView.setOnTouchListener(new MultiTouchListener(touchListener));
        }
    }

    /**
     * Closes only the first visible panel per press, in the order brush, blur, background list,
     * color list, outline. Closing the brush panel also turns brush touch off. With no panel open,
     * the screen ends with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {

        if (brushEffectsView.getVisibility() == View.VISIBLE) {
            hideView(brushEffectsView);
            OverlayBrushView.touchDisabled = true;
        } else if (blurSeekBarView.getVisibility() == View.VISIBLE)
            hideView(blurSeekBarView);
        else if (backListView.getVisibility() == View.VISIBLE)
            hideView(backListView);
        else if (colorListView.getVisibility() == View.VISIBLE)
            hideView(colorListView);
        else if (textOutlineView.getVisibility() == View.VISIBLE)
            hideView(textOutlineView);
        else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * Always turns brush touch off. A non-null argument names the panel to leave alone, and a null
     * argument closes every visible panel. Callers toggle their own panel afterwards.
     */
    public void hideAllViews(View currentView) {
        if (currentView != null) {
            OverlayBrushView.touchDisabled = true;
            if (currentView != colorListView && colorListView.getVisibility() == View.VISIBLE) {
                hideView(colorListView);
            }
            if (currentView != backListView && backListView.getVisibility() == View.VISIBLE) {
                hideView(backListView);
            }
            if (currentView != blurSeekBarView && blurSeekBarView.getVisibility() == View.VISIBLE) {
                hideView(blurSeekBarView);
            }
            if (currentView != brushEffectsView && brushEffectsView.getVisibility() == View.VISIBLE) {
                hideView(brushEffectsView);
            }
            if (currentView != textOutlineView && textOutlineView.getVisibility() == View.VISIBLE) {
                hideView(textOutlineView);
            }
        } else {
            OverlayBrushView.touchDisabled = true;
            if (colorListView.getVisibility() == View.VISIBLE) {
                hideView(colorListView);
            }
            if (backListView.getVisibility() == View.VISIBLE) {
                hideView(backListView);
            }
            if (blurSeekBarView.getVisibility() == View.VISIBLE) {
                hideView(blurSeekBarView);
            }
            if (brushEffectsView.getVisibility() == View.VISIBLE) {
                hideView(brushEffectsView);
            }
            if (textOutlineView.getVisibility() == View.VISIBLE) {
                hideView(textOutlineView);
            }
        }
    }

    // flipType 1 flips vertically, 2 flips horizontally
    public Bitmap flipBitmap(Bitmap source, int flipType) {
        Matrix matrix = new Matrix();
        if (flipType == 1) {
            matrix.preScale(1.0f, -1.0f);
        } else if (flipType == 2) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            // Any type other than 1 or 2 gives null instead of a bitmap.
            return null;
        }
        // Creates a new bitmap the same size as the source with the mirror applied and filtering
        // on; for example, a 200 by 100 source gives a 200 by 100 mirrored copy, and the source is
        // left as it was.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Wraps the bitmap in a StickerView, wires its delete and edit callbacks, adds it centered and
     * full size to the sticker layer, and makes it the one in edit mode. A null bitmap adds
     * nothing.
     */
    public void addBitmapSticker(Bitmap stickerBitmap) {
        if (stickerBitmap != null) {
            try {
                final StickerView auxStickerView = new StickerView(MainActivity.this);
                auxStickerView.setBitmap(stickerBitmap);
                auxStickerView.setOperationListener(new StickerView.StickerOperationListener() {
                    @Override
                    public void onDeleteClick() {
                        // The delete callback removes the sticker from both the tracking list and
                        // the layer, so the two stay in step.
                        stickerViews.remove(auxStickerView);
                        stickerLayer.removeView(auxStickerView);
                    }

                    @Override
                    public void onEdit(StickerView stickerView) {
                        selectedSticker.setInEdit(false);
                        selectedSticker = stickerView;
                        selectedSticker.setInEdit(true);
                    }
                });

                // Match-parent params centered in the parent give the sticker the whole layer to
                // draw and move in.
                RelativeLayout.LayoutParams centeredRP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                centeredRP.addRule(RelativeLayout.CENTER_IN_PARENT);
                stickerLayer.addView(auxStickerView, centeredRP);

                stickerViews.add(auxStickerView);
                setActiveSticker(auxStickerView);
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
    }

    /**
     * Only one sticker is in edit mode at a time: the previous one leaves edit mode before the new
     * one is stored and enters it.
     */
    private void setActiveSticker(StickerView view) {
        try {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            selectedSticker = view;
            selectedSticker.setInEdit(true);
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }


    /**
     * Takes the current sticker out of edit mode but keeps the reference, so the next selection
     * change still resets it.
     */
    public void clearStickerSelection() {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
    }

    /**
     * Logs the event, then opens the picker only after the storage permission check passes.
     */
    OnClickListener galleryClickListener = new OnClickListener() {
        @Override
        public void onClick(View paramView) {
            if (paramView == galleryButton) {
                try {
                    clearStickerSelection();
                    hideAllViews(null);
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Dashboard", getString(R.string.photo));
                    pickImageWithPermission();
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
        }
    };

    /**
     * TextActivity returns a rendered image path under request code 444, and that image becomes a
     * sticker.
     */
    View.OnClickListener textClickListener = new OnClickListener() {
        @Override
        public void onClick(View paramView) {
            if (paramView == textButton) {
                clearStickerSelection();
                hideAllViews(null);
                Intent textIntent = new Intent(getHostActivity(), TextActivity.class);
                startActivityForResult(textIntent, 444);
            }
        }
    };

    /**
     * PaintActivity returns a drawing path under request code 777, and that image becomes a
     * sticker.
     */
    View.OnClickListener paintClickListener = new OnClickListener() {
        @Override
        public void onClick(View paramView) {
            if (paramView == paintButton) {
                clearStickerSelection();
                hideAllViews(null);
                Intent paintIntent = new Intent(getHostActivity(), PaintActivity.class);
                startActivityForResult(paintIntent, 777);
            }
        }
    };

    /**
     * Handles four buttons by identity: color and background each hide the other panels, load
     * their list once, then toggle their own panel, and each done button only hides its panel.
     */
    View.OnClickListener colorClickListener = new OnClickListener() {
        @Override
        public void onClick(View paramView) {
            if (paramView == colorButton) {
                showInterstitialIfEligible();
                clearStickerSelection();

                // The color panel is passed as the one to keep, so the toggle that follows decides
                // whether it opens or closes.
                hideAllViews(colorListView);
                try {
                    if (!colorsLoaded) {
                        loadColorPalette();
                        colorsLoaded = true;
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                if (colorListView.getVisibility() == View.VISIBLE) {
                    hideView(colorListView);
                } else {
                    showView(colorListView);
                }

            } else if (paramView == backgroundButton) {
                showInterstitialIfEligible();
                clearStickerSelection();

                // The background panel is kept the same way; its list is filled by
                // loadBackgroundPaths the first time.
                hideAllViews(backListView);
                try {
                    if (!backgroundsLoaded) {
                        loadBackgroundPaths();
                        backgroundsLoaded = true;
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                if (backListView.getVisibility() == View.VISIBLE) {
                    hideView(backListView);
                } else {
                    showView(backListView);
                }
            } else if (paramView == patternDoneButton) {
                if (backListView.getVisibility() == View.VISIBLE) {
                    hideView(backListView);
                }
            } else if (paramView == colorDoneButton) {
                if (colorListView.getVisibility() == View.VISIBLE) {
                    hideView(colorListView);
                }
            }

        }
    };

    /**
     * The brush button works like the panel buttons; delete clears the strokes, undo removes the
     * last step, and done turns brush touch off and closes the panel.
     */
    View.OnClickListener brushClickListener = new OnClickListener() {
        @Override
        public void onClick(View paramView) {
            if (paramView == brushEffectsButton) {
                showInterstitialIfEligible();
                clearStickerSelection();

                hideAllViews(brushEffectsView);
                try {
                    if (!brushesLoaded)

                    {
                        loadBrushPaths();
                        brushesLoaded = true;
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                if (brushEffectsView.getVisibility() == View.VISIBLE) {
                    hideView(brushEffectsView);
                } else {
                    showView(brushEffectsView);
                }
            } else if (paramView == brushDeleteButton) {
                brushOverlay.clearBrush();
            } else if (paramView == brushUndoButton) {
                brushOverlay.undo();
            } else if (paramView == brushDoneButton) {
                OverlayBrushView.touchDisabled = true;
                if (brushEffectsView.getVisibility() == View.VISIBLE) {
                    hideView(brushEffectsView);
                }
            }
        }
    };

    /**
     * Loads an emoji asset through the shared loader and adds it as a sticker when it arrives.
     * Unlike the front, back and overlay loads, the cache is left in place here.
     */
    public void addStickerFromPath(String stickerPath) {
        AppLog.debug(logTag, "sticker_path:" + stickerPath);
        imageLoader.loadImage(stickerPath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                toggleProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                toggleProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap photoImg) {
                toggleProgressDialog(false);
                if (photoImg != null) {
                    AppLog.debug(logTag, " photoImg.getHeight():" + photoImg.getHeight());
                    AppLog.debug(logTag, "photoImg.getWidth():" + photoImg.getWidth());
                    addBitmapSticker(photoImg);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                toggleProgressDialog(false);
            }
        });
    }

    private void loadEmojiAssets() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toggleProgressDialog(true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // All three listings happen before any list is cleared, so an IOException in
                    // any of them leaves all three lists as they were.
                    String[] stickers1 = getAssets().list("emoji1");
                    String[] stickers2 = getAssets().list("emoji2");
                    String[] stickers3 = getAssets().list("emoji3");

                    emojiList1.clear();
                    for (String assetName : stickers1) {
                        EmojiObject object = new EmojiObject();
                        object.emoji_path = "assets://emoji1/" + assetName;
                        emojiList1.add(object);
                    }

                    emojiList2.clear();
                    for (String assetName : stickers2) {
                        EmojiObject object = new EmojiObject();
                        object.emoji_path = "assets://emoji2/" + assetName;
                        emojiList2.add(object);
                    }

                    emojiList3.clear();
                    for (String assetName : stickers3) {
                        EmojiObject object = new EmojiObject();
                        object.emoji_path = "assets://emoji3/" + assetName;
                        emojiList3.add(object);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                toggleProgressDialog(false);
            }
        }.execute();
    }

    /**
     * Shows the startup ad, closes the panels, then opens the emoji picker dialog.
     */
    OnClickListener stickerClickListener = new OnClickListener() {
        @Override
        public void onClick(View paramView) {
            if (paramView == stickerButton) {
                showStartupAd();
                clearStickerSelection();
                hideAllViews(null);
                showStickerDialog(getHostActivity());
            }
        }
    };

    /**
     * Collects the selected emojis from all three lists in list order and clears every selection
     * flag, so the next dialog starts with none selected; each path is then loaded as its own
     * sticker. The loads run separately, so stickers appear as their images arrive.
     */
    public void addSelectedEmojis() {
        selectedEmojis.clear();
        for (int i = 0; i < emojiList1.size(); i++) {
            if (emojiList1.get(i).isSelected) {
                selectedEmojis.add(emojiList1.get(i));
            }
            emojiList1.get(i).isSelected = false;
        }
        for (int i = 0; i < emojiList2.size(); i++) {
            if (emojiList2.get(i).isSelected) {
                selectedEmojis.add(emojiList2.get(i));
            }
            emojiList2.get(i).isSelected = false;
        }
        for (int i = 0; i < emojiList3.size(); i++) {
            if (emojiList3.get(i).isSelected) {
                selectedEmojis.add(emojiList3.get(i));
            }
            emojiList3.get(i).isSelected = false;
        }
        if (selectedEmojis.size() > 0) {
            for (int i = 0; i < selectedEmojis.size(); i++) {
                String emojiPath = selectedEmojis.get(i).emoji_path;
                // Null or empty paths are skipped rather than sent to the loader.
                if (emojiPath != null && emojiPath.length() != 0)
                    addStickerFromPath(emojiPath);
            }
        }
    }

    /**
     * Builds a new full-window, transparent, untitled dialog each time, closing any earlier one
     * first. Its grid starts on the first emoji list, and three tab buttons swap which list the
     * adapter shows. Done closes the dialog and adds the selected emojis.
     */
    public void showStickerDialog(Context context) {

        if (stickerDialog != null) {
            stickerDialog.dismiss();
            stickerDialog = null;
        }

        stickerDialog = new Dialog(context);
        Window dialogWindow = stickerDialog.getWindow();
        // requestWindowFeature must come before setContentView on a Dialog, or Android throws.
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        stickerDialog.setContentView(R.layout.dialog_sticker);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        stickerDialog.setCanceledOnTouchOutside(false);

        GridView stickerGridView = dialogWindow.findViewById(R.id.gvStickerlist);
        stickerAdapter = new EmojiGridAdapter(getHostActivity(), imageLoader);
        stickerGridView.setAdapter(stickerAdapter);
        // The grid shows whatever emojiList1 holds when the dialog opens, which depends on
        // loadEmojiAssets having finished.
        stickerAdapter.setData(emojiList1);
        stickerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap toggles that item's selection in the adapter rather than adding a sticker
                // at once.
                stickerAdapter.toggleSelection(position);
            }
        });

        RelativeLayout stickerButton1 = dialogWindow.findViewById(R.id.ryemoj1);
        RelativeLayout stickerButton2 = dialogWindow.findViewById(R.id.ryemoj2);
        RelativeLayout stickerButton3 = dialogWindow.findViewById(R.id.ryemoj3);
        LinearLayout doneButton = dialogWindow.findViewById(R.id.rydone);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stickerButton1.setBackgroundResource(R.drawable.ripple_bg);
            stickerButton2.setBackgroundResource(R.drawable.ripple_bg);
            doneButton.setBackgroundResource(R.drawable.ripple_bg);
        }

        stickerButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerAdapter.setData(emojiList1);
            }
        });

        stickerButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerAdapter.setData(emojiList2);
            }
        });

        stickerButton3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerAdapter.setData(emojiList3);
            }
        });

        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the stickers are added, so they load onto the
                // visible canvas.
                stickerDialog.dismiss();
                addSelectedEmojis();
            }
        });

        stickerDialog.show();
    }

    /**
     * Loads the front picture from a file URI after dropping any cached copy; on success
     * setFrontBitmap replaces the front image, and other outcomes only hide the progress
     * indicator.
     */
    private void loadFrontImage(String imagePath) {
        AppLog.debug(logTag, "file_path:" + imagePath);
        // The same file name is rewritten for every new picture, so the URI stays the same;
        // clearing both caches forces the new file contents to be read.
        DiskCacheUtils.removeFromCache(imagePath, imageLoader.getDiskCache());
        MemoryCacheUtils.removeFromCache(imagePath, imageLoader.getMemoryCache());

        imageLoader.loadImage(imagePath, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                AppLog.debug(logTag, "onLoadingStarted");
                toggleProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                AppLog.debug(logTag, "onLoadingFailed");
                toggleProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                AppLog.debug(logTag, "Image Loaded");
                toggleProgressDialog(false);
                setFrontBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                AppLog.debug(logTag, "onLoadingCancelled");
                toggleProgressDialog(false);
            }
        });
    }

    /**
     * Same loading steps as loadFrontImage, ending in setBackBitmap so the result is stored
     * unblurred and then shown blurred.
     */
    private void loadBackImage(String imagePath) {
        AppLog.debug(logTag, "file_path:" + imagePath);
        DiskCacheUtils.removeFromCache(imagePath, imageLoader.getDiskCache());
        MemoryCacheUtils.removeFromCache(imagePath, imageLoader.getMemoryCache());

        imageLoader.loadImage(imagePath, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                AppLog.debug(logTag, "onLoadingStarted");
                toggleProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                AppLog.debug(logTag, "onLoadingFailed");
                toggleProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                AppLog.debug(logTag, "Image Loaded");
                toggleProgressDialog(false);
                setBackBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                AppLog.debug(logTag, "onLoadingCancelled");
                toggleProgressDialog(false);
            }
        });
    }

    /**
     * On API 16 and later, fades the view to alpha 0 over 100 ms and sets GONE only when the fade
     * ends, so a visibility check made within those 100 ms still sees the old state.
     */
    public void hideView(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.animate().alpha(0f).setDuration(100L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    v.setVisibility(View.GONE);
                }
            });
        } else
            v.setVisibility(View.GONE);
    }

    /**
     * Fades to alpha 1 over 100 ms and sets VISIBLE only at the end, so the view reports itself
     * hidden until the fade finishes; older APIs switch visibility at once.
     */
    public void showView(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.animate().alpha(1f).setDuration(100L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    v.setVisibility(View.VISIBLE);
                }
            });
        } else
            v.setVisibility(View.VISIBLE);
    }

    /**
     * Sends each returned result to its handler by request code. Both text and paint results
     * become stickers, an effect index starts FilterTask, a gallery or crop result reloads both
     * images, edited text fills the snap view, and an OK from the share screen ends this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hides the indicator that pickImage shows before launching the picker, whatever request
        // is returning.
        toggleProgressDialog(false);

        if (requestCode == 444) {

            // Only an OK result with a non-empty "text_path" extra is used; that file is decoded
            // and added as a sticker, and a file that does not decode adds nothing.
            if (resultCode == Activity.RESULT_OK
                    && data != null
                    && data.getExtras() != null
                    && data.getExtras().containsKey("text_path")) {
                String returnPath = data.getStringExtra("text_path");
                if (returnPath != null && returnPath.length() != 0) {
                    try {
                        Bitmap stickerBitmap = BitmapFactory.decodeFile(returnPath);
                        if (stickerBitmap != null) {
                            AppLog.debug(logTag, "decodeFile getHeight is " + stickerBitmap.getHeight());
                            AppLog.debug(logTag, "decodeFile getHeight is " + stickerBitmap.getWidth());
                            addBitmapSticker(stickerBitmap);
                        }
                    } catch (Exception e) {
                        AppLog.logException(e);
                    }
                }
            }
        } else if (requestCode == 777) {

            // The paint result follows the same steps as text, reading the "paint_path" extra.
            if (resultCode == Activity.RESULT_OK
                    && data != null
                    && data.getExtras() != null
                    && data.getExtras().containsKey("paint_path")) {
                String returnPath = data.getStringExtra("paint_path");
                if (returnPath != null && returnPath.length() != 0) {
                    try {
                        Bitmap stickerBitmap = BitmapFactory.decodeFile(returnPath);
                        if (stickerBitmap != null) {
                            AppLog.debug(logTag, "decodeFile getHeight is " + stickerBitmap.getHeight());
                            AppLog.debug(logTag, "decodeFile getHeight is " + stickerBitmap.getWidth());
                            addBitmapSticker(stickerBitmap);
                        }
                    } catch (Exception e) {
                        AppLog.logException(e);
                    }
                }
            }
        } else if (requestCode == 999) {

            if (resultCode == Activity.RESULT_OK
                    && data != null
                    && data.getExtras() != null
                    && data.getExtras().containsKey("effect_position")) {

                // The default 0 is never used here because the extra was checked above; 0 itself
                // means no filter in FilterTask.
                int effectPosition = data.getIntExtra("effect_position", 0);
                try {

                    AppLog.debug(logTag, "effect_position is " + effectPosition);
                    new FilterTask(effectPosition).execute();
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
        } else if (requestCode == 292) {
            // An OK result tries to resolve the picked URI to a file path; applyPickedImage then
            // runs even when resolution fails, working on whatever selectedImageFile last held.
            if (resultCode == Activity.RESULT_OK) {

                if (data != null) {
                    if (data.getData() != null) {
                        Uri tmp_fileUri = data.getData();
                        {
                            AppLog.debug(logTag, "tmp_fileUri : " + tmp_fileUri.getPath());
                            String selectedImagePath = UriUtils.getPath(getHostActivity(), tmp_fileUri);
                            if (selectedImagePath != null && selectedImagePath.length() != 0) {
                                AppLog.debug(logTag, "selectedImagePath : " + selectedImagePath);
                                selectedImageFile = new File(selectedImagePath);
                                AppLog.debug(logTag, "fileUri : " + selectedImageFile.getAbsolutePath());
                            }
                        }
                    }
                }
                applyPickedImage();
            }

        }else if (requestCode == 393) {
            // A non-empty "cropp_path" reruns the same decode, save and load steps as startup,
            // using the cropped file as the source.
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null &&
                    data.getExtras().containsKey("cropp_path")) {
                String croppedPath = data.getStringExtra("cropp_path");
                if (croppedPath != null && croppedPath.length() != 0) {
                    AppLog.debug(logTag, "cropp_path::" + croppedPath);
                    try {
                        deleteInternalFile(foregroundFileName);
                        Bitmap foreImg = BitmapLoader.getInstance().loadBitmap(getHostActivity(), croppedPath);
                        if (foreImg != null)
                            loadFrontImage("file:///" + saveBitmap(foreImg, foregroundFileName));
                        deleteInternalFile(backgroundFileName);
                        if (foreImg != null)
                            loadBackImage("file:///" + saveBitmap(foreImg, backgroundFileName));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // This chain is separate from the one above, so requests 555, 666 and 108 are checked
        // after it.
        if (requestCode == 555) {
            if (resultCode == Activity.RESULT_OK && data != null &&
                    data.getExtras() != null && data.getExtras().containsKey("edttext_path")) {
                String returnPath = data.getStringExtra("edttext_path");
                if (returnPath != null && returnPath.length() != 0) {
                    try {
                        if (returnPath != null && returnPath.length() != 0) {

                            Toast.makeText(getHostActivity(), "Long Press To Delete Snap Text", Toast.LENGTH_SHORT).show();

                            if (snapTextView.getVisibility() == View.INVISIBLE) {
                                snapTextView.setVisibility(View.VISIBLE);
                            }
                            // The returned string is given straight to the snap view as its text,
                            // after the view is made visible.
                            snapTextView.settextandaddview(returnPath);
                        } else {
                            snapTextView.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        AppLog.logException(e);
                    }
                }
            }
        } else if (requestCode == 666) {
            // An OK from the share screen ends this screen too; any other result leaves the user
            // here.
            if (resultCode == Activity.RESULT_OK)
                finish();
        } else if (requestCode == 108) {
            // A return with request code 108 may show an interstitial, whatever its result code.
            showInterstitialIfEligible();
        }
    }

    /**
     * Applies the lookup filter chosen in EffectsActivity to frontBitmap on a background thread
     * and shows the result in the front view. Every run starts from the unfiltered frontBitmap, so
     * filters do not stack.
     */
    private class FilterTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * The starting value is always replaced by the constructor argument.
         */
        int filterIndex = 1;

        public FilterTask(int filterIndex) {
            this.filterIndex = filterIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgressDialog(true);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                // Index 0 restores the unfiltered front picture without running GPUImage.
                if (filterIndex == 0)
                    filteredBitmap = frontBitmap;
                else {
                    // Indexes are shifted down by one: index 1 uses lookupPaths entry 0, which is
                    // lookup0.png, and index 21 uses entry 20, lookup20.png.
                    gpuFilter.setBitmap(AppUtils.getBitmapFromAsset(getHostActivity(), lookupPaths.get(filterIndex - 1)));
                    gpuImage.setImage(frontBitmap);
                    gpuImage.setFilter(gpuFilter);
                    filteredBitmap = gpuImage.getBitmapWithFilterApplied();
                }
            } catch (Exception e) {
                AppLog.logException(e);
            }
            // If an exception occurs, whatever filteredBitmap already held is returned and shown.
            return filteredBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            toggleProgressDialog(false);
            // A null result leaves the front view unchanged.
            if (result != null)
                frontImageView.setImageBitmap(result);
        }
    }

    /**
     * Closes the stored alert if it is showing, cancels it and drops the reference, so the next
     * dialog starts clean.
     */
    private void dismissAlertDialog() {
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog.cancel();
                alertDialog = null;
            }
        } catch (Exception e) {
            AppLog.reportException(e);
        }
    }

    /**
     * Shows the progress indicator, then launches a system picker for any image type under request
     * code 292; onActivityResult hides the indicator when the picker returns.
     */
    public void pickImage() {
        try {
            toggleProgressDialog(true);
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setType("image/*");
            photoPickerIntent.setAction(Intent.ACTION_PICK);
            photoPickerIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(photoPickerIntent, 292);
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Opens the picker directly when storage permission is held, otherwise asks for it; the picker
     * then opens from onRequestPermissionsResult.
     */
    private void pickImageWithPermission() {
        if (hasStoragePermission()) {
            pickImage();
        } else {
            requestStoragePermission(AppConstants.REQUEST_STORAGE_PERMISSION);
        }
    }

    /**
     * Checks the permission state again instead of reading grantResults; if it is still missing,
     * nothing opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == AppConstants.REQUEST_STORAGE_PERMISSION) {
            if (hasStoragePermission())
                pickImage();
        }
    }

    /**
     * If the picked file exists it becomes the new source, and the usual decode, save and load
     * steps run on it; otherwise a message says the picture is not in storage.
     */
    public void applyPickedImage(){

        if (selectedImageFile != null && selectedImageFile.exists()) {
            imagePath = selectedImageFile.getAbsolutePath();
            AppLog.debug(logTag, "file_path::" + imagePath);

            try {
                deleteInternalFile(foregroundFileName);
                Bitmap foreImg = BitmapLoader.getInstance().loadBitmap(getHostActivity(), imagePath);
                if (foreImg != null)
                    loadFrontImage("file:///" + saveBitmap(foreImg, foregroundFileName));
                deleteInternalFile(backgroundFileName);
                if (foreImg != null)
                    loadBackImage("file:///" + saveBitmap(foreImg, backgroundFileName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            messageDialogs.showMessage(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Starts at 1 and is kept at 1 or above by the seek bar listener; used for every back-image
     * blur.
     */
    private int blurRadius = 1;
    /**
     * Filled with 21 plain asset paths that FilterTask hands to AppUtils.getBitmapFromAsset.
     */
    private ArrayList<String> lookupPaths = new ArrayList<>();

    /**
     * Builds the lookup path list on a background thread with the progress indicator shown.
     */
    private void loadLookupPaths() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toggleProgressDialog(true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    lookupPaths.clear();
                    // Produces lookupFliter/lookup0.png through lookupFliter/lookup20.png, 21
                    // entries in total.
                    for (int i = 0; i < 21; i++)
                        lookupPaths.add("lookupFliter/lookup" + i + ".png");
                } catch (Exception e) {
                    try {
                        AppLog.logException(e);
                    } catch (Exception ex) {
                        AppLog.logException(ex);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                toggleProgressDialog(false);
            }
        }.execute();
    }

    /**
     * Fixed names in the app files folder; every new source picture overwrites both, and the
     * effects screen reads the foreground file.
     */
    public String backgroundFileName = "background.jpg";
    public String foregroundFileName = "forground.jpg";
    /**
     * Removes an old copy before a new one is written; a missing file is skipped and errors are
     * only printed.
     */
    private void deleteInternalFile(String fileName) {
        try {
            File file = new File(getFilesDir(), fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap into the app files folder under the given name, overwriting any existing
     * file, reports the saved file through AppUtils.notifyFileSaved and returns its absolute path.
     */
    private String saveBitmap(Bitmap bm, String fileName) {
        File savedImage = new File(getFilesDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(savedImage)) {
            // Full-quality JPEG; the stream closes automatically through try-with-resources.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppUtils.notifyFileSaved(getHostActivity(), savedImage);
        AppLog.debug(logTag, "save_path:" + savedImage.getAbsolutePath());
        return savedImage.getAbsolutePath();
    }


    /**
     * Saves the whole sticker canvas, including the back and front images, the stickers and the
     * foreground overlay, drawn into one bitmap. On success the share screen opens with request code
     * 666. A null or empty path opens nothing.
     */
    private class SaveImageTask extends AsyncTask<Bitmap, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgressDialog(true);
        }

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            String saveFilePath = null;
            try {
                // bitmaps[0] is the canvas, drawn on the UI thread and passed to execute(). The
                // task expects exactly one bitmap.
                Bitmap previewBitmap = bitmaps[0];
                if (previewBitmap != null) {
                    saveFilePath = AppUtils.saveImage(getHostActivity(), previewBitmap, saveFileName, saveQuality, saveFormat);
                }
            } catch (Exception ex) {
                AppLog.logError(getHostActivity(), "SaveFilesTask", ex);
            }
            return saveFilePath;
        }

        @Override
        protected void onPostExecute(String filePath) {
            // Opens the share screen only for a non-empty path; the failure toast appears only if
            // starting it throws.
            super.onPostExecute(filePath);
            try {
                toggleProgressDialog(false);
                if (filePath != null && filePath.length() != 0) {
                    Intent shareIntent = new Intent(getHostActivity(), ShareActivity.class);
                    shareIntent.putExtra("image_uri", filePath);
                    shareIntent.putExtra("from_main", true);
                    startActivityForResult(shareIntent, 666);
                }
            } catch (Exception e) {
                Toast.makeText(getHostActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                AppLog.logException(e);
            }
        }
    }


    /**
     * Takes stickers out of edit mode and closes the panels before capturing, so the capture shows
     * the plain canvas.
     */
    OnClickListener saveClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == saveButton) {
                try {
                    clearStickerSelection();
                    hideAllViews(null);
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Dashboard", "Save");
                    // The canvas is drawn to a bitmap here, on the UI thread, and only writing the
                    // file runs in the background.
                    new SaveImageTask().execute(AppUtils.getBitmapFromView(stickerCanvas));
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
        }
    };

    /**
     * Reacts to the package's update broadcast carrying a JSON payload: status 1 may prompt for an
     * app update, and status 3 records that service is unavailable and shows an alert.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug(logTag, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            // The action is checked again against the same package-based string used at
            // registration.
            if (intent.getAction().equals(getHostActivity().getPackageName() + ".UPDATE_ACTION")) {
                AppLog.debug(logTag, "UpdateAppData UPDATE_ACTION Call:");
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey(getHostActivity().getPackageName() + ".SPLASH_DATA")) {
                    String responce = extras.getString(getHostActivity().getPackageName() + ".SPLASH_DATA");
                    if (responce != null && responce.length() > 0) {
                        AppLog.debug(logTag, "UpdateAppData response:" + responce);
                        // A TypeToken gives Gson the target type for parsing the JSON payload into
                        // ResponceData.
                        Type type = new TypeToken<ResponceData>() {
                        }.getType();
                        Gson gson = new Gson();
                        ResponceData responceData = gson.fromJson(responce, type);
                        if (responceData != null && responceData.statuscode == 1) {
                            // update_app must be 1 or 2, and the server version must be higher
                            // than the installed one; for example, server 12 against installed 10
                            // shows the dialog, while 10 against 10 does not.
                            if (responceData.meta_values != null && (responceData.meta_values.update_app == 1 || responceData.meta_values.update_app == 2)) {
                                if (responceData.meta_values.current_version_code > AppUtils.getVersionCode(getHostActivity()))
                                    messageDialogs.showUpdateDialog(getHostActivity(), responceData.meta_values.update_app, responceData.meta_values.update_url);
                            }
                        } else if (responceData != null && responceData.statuscode == 3) {
                            // Status 3 stores PREF_NO_SERVICE as true before the alert is shown.
                            AppUtils.putPreference(getHostActivity(), AppConstants.PREF_NO_SERVICE, true);
                            messageDialogs.showAlert(getHostActivity(), getString(R.string.no_service_available), false, true);
                        }
                    }
                }
            }
        }
    }
}
