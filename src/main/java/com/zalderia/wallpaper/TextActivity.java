/*
 * Lets the user style one text view (font, bold or italic, solid or two-colour gradient, tiled
 * texture, shadow, size and opacity), then renders its container to a PNG and returns that file's
 * path as the activity result. The text itself is edited in EditTextDialogActivity under request
 * code 555, and the returned text replaces the view's text. The colour fields, textSize,
 * shadowOffset and shadowRadius are shared state: every palette tap, seek-bar move and checkbox
 * change rebuilds the paint's shader or shadow from them. The bottom buttons open one option panel
 * at a time through hideAllViews and showView.
 */
package com.zalderia.wallpaper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.hlistview.widget.HAdapterView;
import com.android.hlistview.widget.HListView;
import com.android.progressview.ProgressView;
import com.zalderia.wallpaper.adapter.ColorAdapter;
import com.zalderia.wallpaper.adapter.FontAdapter;
import com.zalderia.wallpaper.adapter.PatternAdapter;
import com.zalderia.wallpaper.analytics.AnalyticsTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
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

public class TextActivity extends InterstitialBannerActivity {

	/**
	 * Log tag used by the debug messages in the texture loading and save paths.
	 */
	private String tag = this.getClass().getSimpleName();

	/**
	 * Starting text size; the gradient shader also uses it as its pixel start and end rows.
	 */
	private int textSize = 30;
	/**
	 * One value used for both the x and y shadow offsets, so the shadow always moves diagonally.
	 */
	private int shadowOffset = 0;
	private int shadowRadius = 0;
	LinearLayout cancelButton;
	ImageView doneButton;
	FrameLayout textContainer;
	TextView textView;
	LinearLayout inputLayout;
	LinearLayout fontButton;
	LinearLayout textColorButton;
	LinearLayout textStyleButton;
	LinearLayout textureButton;
	SeekBar sizeSeekBar, opacitySeekBar, shadowOffsetSeekBar, shadowRadiusSeekBar;
	LinearLayout fontLayout, colorLayout, textStyleLayout, textureLayout;
	HListView fontGallery, colorGallery, shadowColorGallery;
	FontAdapter fontAdapter;
	ColorAdapter colorAdapter, shadowColorAdapter;
	File textFile;

	LinearLayout boldItalicButton;
	ImageView singleColorButton, multiColorButton;
	CheckBox colorCheckBox;

	/**
	 * singleColorMode picks which colour a palette tap replaces (primary when true, secondary when
	 * false); sameColorMode makes the gradient use the primary colour at both ends, which draws a
	 * solid colour.
	 */
	private boolean singleColorMode = true, sameColorMode = true;

	private String primaryColor, secondaryColor, shadowColor;

	ArrayList<String> fontNames = new ArrayList<String>();
	ArrayList<String> colorNames = new ArrayList<String>();

	ImageLoader imageLoader;
	private HListView textureGallery;
	private PatternAdapter textureAdapter;
	private ArrayList<String> textureUris = new ArrayList<String>();
	/**
	 * Set once the first texture listing is started, so the texture assets are listed at most once
	 * per activity instance.
	 */
	private boolean texturesLoaded = false;
	private Typeface typeface;
	private AlertDialog fontStyleDialog;
	ProgressView progressView;

	/**
	 * The fullscreen flags are set before setContentView, and the window is stretched to
	 * MATCH_PARENT with a transparent background so the layout fills the screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// -- Hide Top System Bar Line and Time Bar -- //
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e) {
			AppLog.logError(getHostActivity(), "TextActivity Init", e);
		}
		setContentView(R.layout.activity_text);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Set Max Size to Dialog
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		AnalyticsTracker.trackScreen(getHostActivity(), "TextView");

		initImageLoader();

		cancelButton = findViewById(R.id.btn_cancel);
		doneButton = findViewById(R.id.btn_done);
		textContainer = findViewById(R.id.textviewLayout);
		textView = findViewById(R.id.textView);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					hideAllViews(null);
					Intent intent = new Intent(getHostActivity(), EditTextDialogActivity.class);
					intent.putExtra("edit_text", textView.getText().toString());
					startActivityForResult(intent, 555);
				} catch (Exception e) {
					AppLog.logException(e);
				}

			}
		});
		inputLayout = findViewById(R.id.inputKet);
		fontButton = findViewById(R.id.btn_font);
		textColorButton = findViewById(R.id.btn_textColor);
		textStyleButton = findViewById(R.id.btn_textStyle);
		textureButton = findViewById(R.id.btn_texture);

		fontLayout = findViewById(R.id.fontLayout);
		colorLayout = findViewById(R.id.colorLayout);
		textStyleLayout = findViewById(R.id.textStyleLayout);
		textureLayout = findViewById(R.id.textTextureLayout);

		boldItalicButton = findViewById(R.id.btn_normal_bold_font);
		singleColorButton = findViewById(R.id.btn_singleColor);
		multiColorButton = findViewById(R.id.btn_multiColor);

		cancelButton.setOnClickListener(clickListener);
		doneButton.setOnClickListener(clickListener);
		inputLayout.setOnClickListener(clickListener);
		fontButton.setOnClickListener(clickListener);
		textColorButton.setOnClickListener(clickListener);
		textStyleButton.setOnClickListener(clickListener);
		textureButton.setOnClickListener(clickListener);
		boldItalicButton.setOnClickListener(clickListener);
		singleColorButton.setOnClickListener(clickListener);
		multiColorButton.setOnClickListener(clickListener);

		// fontNames
		fontNames.clear();
		String[] fontArray = getResources().getStringArray(R.array.FontFamily);
		Collections.addAll(fontNames, fontArray);

		// color values
		colorNames.clear();
		String[] colorArray = getResources().getStringArray(R.array.colorArray);
		Collections.addAll(colorNames, colorArray);

		// ----- Fonts ---------------------------------
		fontAdapter = new FontAdapter(getHostActivity());
		fontGallery = findViewById(R.id.fontGallery);
		fontGallery.setAdapter(fontAdapter);
		fontAdapter.setItems(fontNames);
		fontGallery.setOnItemClickListener(fontItemListener);

		// ----- Colors ---------------------------------
		colorAdapter = new ColorAdapter(getHostActivity());
		colorGallery = findViewById(R.id.colorGallery);
		colorGallery.setAdapter(colorAdapter);
		colorAdapter.setColors(colorNames);
		colorGallery.setOnItemClickListener(colorItemListener);

		// Initial primary and secondary colours are read from fixed palette positions, so
		// colorArray must have at least 13 entries.
		primaryColor = colorAdapter.getColor(11);
		secondaryColor = colorAdapter.getColor(12);

		// ----- Shadow Colors ---------------------------------
		shadowColorAdapter = new ColorAdapter(getHostActivity());
		shadowColorGallery = findViewById(R.id.shadowcolorGallery);
		shadowColorGallery.setAdapter(shadowColorAdapter);
		shadowColorAdapter.setColors(colorNames);
		shadowColorGallery.setOnItemClickListener(shadowColorItemListener);

		// The default shadow colour comes from palette position 20, which needs at least 21
		// entries in colorArray.
		shadowColor = shadowColorAdapter.getColor(20);

		textureGallery = findViewById(R.id.textureGallery);
		textureAdapter = new PatternAdapter(getHostActivity(), imageLoader);
		textureGallery.setAdapter(textureAdapter);
		textureGallery.setOnItemClickListener(textureItemListener);

		sizeSeekBar = findViewById(R.id.seekBar);
		sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);

		opacitySeekBar = findViewById(R.id.textOpacitySeekBar);
		opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);

		shadowOffsetSeekBar = findViewById(R.id.shadwoXYSeekBar);
		shadowOffsetSeekBar.setOnSeekBarChangeListener(seekBarListener);

		shadowRadiusSeekBar = findViewById(R.id.shadowRadiosSeekBar);
		shadowRadiusSeekBar.setOnSeekBarChangeListener(seekBarListener);

		colorCheckBox = findViewById(R.id.colorCheckBox);
		colorCheckBox.setOnClickListener(colorCheckListener);

		// The banner and the startup ad are shown only when AppUtils.shouldShowAds allows it.
		if (AppUtils.shouldShowAds(getHostActivity())) {
			loadBanner();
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

	/**
	 * Creates one ProgressView on first use and reuses it afterwards; hiding before any show does
	 * nothing.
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
			AppLog.logException(e);
		}
	}

	/**
	 * Checking the box switches to gradient mode using both stored colours. Unchecking resets to
	 * single-colour editing, restores the button highlights and paints primary to primary, which
	 * gives a solid colour.
	 */
	View.OnClickListener colorCheckListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (((CheckBox) v).isChecked()) {
				sameColorMode = false;
				applyGradientColors(primaryColor, secondaryColor);
			} else {
				singleColorMode = true;
				singleColorButton.setImageResource(R.drawable.btn_color1_hover);
				multiColorButton.setImageResource(R.drawable.btn_color2);
				sameColorMode = true;
				applyGradientColors(primaryColor, primaryColor);
			}
		}
	};

	/**
	 * Example: in gradient mode with the multi-colour button chosen, tapping a swatch replaces
	 * only secondaryColor, and the shader is rebuilt from primary to the new secondary.
	 */
	HAdapterView.OnItemClickListener colorItemListener = new HAdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(HAdapterView<?> parent, View view, int position, long id) {
			if (parent == colorGallery) {
				Log.i("check", "in textcolor text" + position);
				if (singleColorMode) {
					primaryColor = colorAdapter.getColor(position);
				} else {
					secondaryColor = colorAdapter.getColor(position);
				}
				if (sameColorMode) {
					applyGradientColors(primaryColor, primaryColor);
				} else {
					applyGradientColors(primaryColor, secondaryColor);
				}

			}
		}
	};

	HAdapterView.OnItemClickListener textureItemListener = new HAdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(HAdapterView<?> parent, View view, int position, long id) {
			// Each tap reloads the texture bitmap; see loadImageFromPath for why the caches are
			// cleared first.
			if (parent == textureGallery) {
				loadImageFromPath(textureAdapter.getItemPath(position));

			}
		}
	};

	HAdapterView.OnItemClickListener fontItemListener = new HAdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(HAdapterView<?> parent, View view, int position, long id) {
			if (parent == fontGallery) {
				try {
					// The adapter item is used as an asset path for the font file; a failed load
					// is caught, and the previous typeface stays in place.
					typeface = Typeface.createFromAsset(getHostActivity().getAssets(),fontAdapter.getItemAt(position));
					textView.setTypeface(typeface);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	HAdapterView.OnItemClickListener shadowColorItemListener = new HAdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(HAdapterView<?> parent, View view, int position, long id) {
			if (parent == shadowColorGallery) {
				try {
					// Clears any gradient or texture shader so the text is drawn in plain
					// primaryColor under the newly coloured shadow.
					shadowColor = shadowColorAdapter.getColor(position);
					textView.getPaint().setShader(null);
					textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset,
							Color.parseColor(shadowColor));
					textView.setTextColor(Color.parseColor(primaryColor));
					textView.invalidate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * All buttons share this listener. When hasStoragePermission returns false, a click only
	 * toggles progress using AppConstants.showProgress and performs no other action.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			boolean permissionRequested =false;

			if (!hasStoragePermission()) {
				permissionRequested=true;
				toggleProgressDialog(AppConstants.showProgress);
			}

			if(!permissionRequested) {
				if (v == doneButton) {
					// textFile must be set before saveTextBitmap runs. The same file name is
					// reused, so each save overwrites the previous image.
					textFile = new File(getFilesDir(), "Text_1.png");
					Intent intent = new Intent();
					intent.putExtra("text_path", saveTextBitmap());
					setResult(RESULT_OK, intent);
					finish();

				} else if (v == cancelButton) {
					setResult(RESULT_CANCELED);
					finish();

				} else if (v == inputLayout) {

					hideAllViews(null);
					Intent intent = new Intent(getHostActivity(), EditTextDialogActivity.class);
					intent.putExtra("edit_text", textView.getText().toString());
					startActivityForResult(intent, 555);

				} else if (v == fontButton) {
					showInterstitialIfEligible();
					hideAllViews(fontLayout);
					showView(fontLayout);

				} else if (v == textColorButton) {
					showInterstitialIfEligible();
					hideAllViews(colorLayout);
					showView(colorLayout);

				} else if (v == textStyleButton) {
					showInterstitialIfEligible();
					hideAllViews(textStyleLayout);
					showView(textStyleLayout);

				} else if (v == textureButton) {
					showInterstitialIfEligible();
					try {
						// Lists the textures lazily on the first texture-button tap; the flag is
						// set right after the task starts, so later taps reuse whatever that
						// listing produced.
						if (!texturesLoaded) {
							loadTextures();
							texturesLoaded = true;
						}
					} catch (Exception e) {
						AppLog.logException(e);
					}
					hideAllViews(textureLayout);
					showView(textureLayout);

				} else if (v == boldItalicButton) {
					showInterstitialIfEligible();
					hideAllViews(null);
					showFontStyleDialog();
				} else if (v == singleColorButton) {
					showInterstitialIfEligible();
					if (colorCheckBox.isChecked()) {
						singleColorMode = true;
						singleColorButton.setImageResource(R.drawable.btn_color1_hover);
						multiColorButton.setImageResource(R.drawable.btn_color2);
					}

				} else if (v == multiColorButton) {
					showInterstitialIfEligible();
					if (colorCheckBox.isChecked()) {
						singleColorMode = false;
						singleColorButton.setImageResource(R.drawable.btn_color1);
						multiColorButton.setImageResource(R.drawable.btn_color2_hover);
					}

				}
			}
		}
	};

	/**
	 * onPreExecute and onPostExecute run on the UI thread, so the progress view and the adapter
	 * are touched there, while the asset listing runs in the background. The adapter receives the
	 * list only after the listing has finished.
	 */
	private void loadTextures() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				toggleProgressDialog(true);
			}
			@Override
			protected Void doInBackground(Void... params) {
				try {
					String[] list = getAssets().list("textures");
					textureUris.clear();
					for (String s : list) {
						textureUris.add("assets://textures/" + s);
					}
				} catch (Exception e) {
					AppLog.logException(e);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				textureAdapter.setData(textureUris);
				toggleProgressDialog(false);
			}
		}.execute();

	}

	/**
	 * The entry is removed from both the memory cache and the disk cache before loading, so the
	 * bitmap is decoded again from its source. Each of the three end callbacks (failed, complete,
	 * cancelled) hides the progress view that onLoadingStarted showed.
	 */
	private void loadImageFromPath(String file_path) {
		AppLog.debug(tag, "file_path:" + file_path);
		MemoryCacheUtils.removeFromCache(file_path, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(file_path, imageLoader.getDiskCache());
		imageLoader.loadImage(file_path, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				AppLog.debug(tag, "onLoadingStarted");
				toggleProgressDialog(true);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				AppLog.debug(tag, "onLoadingFailed");
				toggleProgressDialog(false);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				AppLog.debug(tag, "Image Loaded");
				toggleProgressDialog(false);
				applyTextureShader(loadedImage);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				AppLog.debug(tag, "onLoadingCancelled");
				toggleProgressDialog(false);
			}
		});

	}

	/**
	 * REPEAT tiling on both axes covers glyphs of any size with the pattern. The texture replaces
	 * any gradient shader, and a null bitmap leaves the current paint unchanged.
	 */
	private void applyTextureShader(Bitmap loadedImage) {
		if(loadedImage!=null) {
			try {
				Shader shader = new BitmapShader(loadedImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				textView.getPaint().setShader(shader);
				textView.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a vertical gradient from y = textSize to y = 2 × textSize; with the default 30 that
	 * is rows 30 to 60, and CLAMP fills rows above 30 with primary and rows below 60 with
	 * secondary. Passing the same colour twice gives a solid fill. A colour string
	 * Color.parseColor rejects is caught, and the old shader stays.
	 */
	public void applyGradientColors(String primary, String secondary) {
		try {
			Shader textShader = new LinearGradient(0, 1 * textSize, 0, 2 * (textSize), new int[] {
					Color.parseColor(primary), Color.parseColor(secondary) }, new float[] { 0, 1 }, Shader.TileMode.CLAMP);
			textView.getPaint().setShader(textShader);
			textView.getPaint().setStrokeWidth(5.0f);
			textView.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		// Marks the result as cancelled before the superclass finishes the activity, so the caller
		// can tell a back press apart from Done.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	// Adjusts text size, opacity and shadow of the text view
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.seekBar:
				// Size changes don't rebuild the gradient, so its rows keep the values of the last
				// applyGradientColors call until a colour is chosen again.
				textSize = progress;
				textView.setTextSize(textSize);
				break;
			case R.id.textOpacitySeekBar:
				try {
					textView.setAlpha((float) progress / 100);
				} catch (Exception e) {
					AppLog.logException(e);
				}
				break;
			case R.id.shadwoXYSeekBar:
				shadowOffset = (progress / 5) - 10;
				textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
				textView.invalidate();
				break;
			case R.id.shadowRadiosSeekBar:
				shadowRadius = (progress / 5);
				textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
				textView.invalidate();
				break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Clears the progress view and calls StateHolder.reset for every returning result
			// before the request code is checked.
			toggleProgressDialog(false);
			StateHolder.reset();
		} catch (Exception e) {
			AppLog.reportException(e);
		}
		if (requestCode == 555 && resultCode == RESULT_OK) {
			if (data != null && data.getExtras() != null && data.getExtras().containsKey("edttext_path")) {
				String text = data.getStringExtra("edttext_path");
				// A null or empty edited text returns early and keeps the current text; the
				// "edttext_path" extra carries the text itself.
				if (text == null || text.length() == 0) {
					return;
				}
				try {
					textView.setText(text);
				} catch (Exception e) {
					AppLog.logException(e);
				}
			}
		}
	}

	/**
	 * Both dismisses and cancels the dialog, then drops the reference, so the next
	 * showFontStyleDialog always builds a fresh dialog.
	 */
	private void dismissFontStyleDialog() {
		try {
			if (fontStyleDialog != null) {
				if (fontStyleDialog.isShowing()) {
					fontStyleDialog.dismiss();
				}
				fontStyleDialog.cancel();
				fontStyleDialog = null;
			}
		} catch (Exception e) {
			AppLog.reportException(e);
		}
	}

	private void showFontStyleDialog(){
		try {
			dismissFontStyleDialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getHostActivity()));
			builder.setTitle(R.string.titlefontstyle);
			builder.setCancelable(true);
			builder.setItems(R.array.FontStyle, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// List indexes 0 to 3 map to normal, bold, italic and bold-italic. The style
					// is applied to the current typeface, so the chosen font family stays, and any
					// other index falls back to normal.
					if (which == 3) {
						textView.setTypeface(textView.getTypeface(),
								Typeface.BOLD_ITALIC);
						textView.invalidate();
					} else if (which == 2) {
						textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
						textView.invalidate();
					} else if (which == 1) {
						textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
						textView.invalidate();
					} else {
						textView.setTypeface(textView.getTypeface(),Typeface.NORMAL);
						textView.invalidate();
					}
				}
			});
			fontStyleDialog = builder.create();
			fontStyleDialog.show();
			// The dialog buttons are styled after show(), because AlertDialog creates its buttons
			// only when the dialog is shown; any failure here is caught and logged.
			fontStyleDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
			fontStyleDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_clr_splash));
		}catch (Exception e){
			AppLog.logException(e);
		}
	}

	/**
	 * Lays the container out at its measured size, then captures its drawing cache. PNG is
	 * lossless, so the quality value of 100 has no effect. A failed write is only logged, and the
	 * path is still returned.
	 */
	private String saveTextBitmap() {
		textContainer.setDrawingCacheEnabled(true);
		textContainer.layout(0, 0, textContainer.getMeasuredWidth(), textContainer.getMeasuredHeight());
		Bitmap textBitmap = textContainer.getDrawingCache(true);
		try (FileOutputStream fos = new FileOutputStream(textFile)) {
			textBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (IOException e) {
			AppLog.logException(e);
		}
		AppUtils.notifyFileSaved(getHostActivity(), textFile);
		AppLog.debug(this.tag, "text_path:" + textFile.getAbsolutePath());
		return textFile.getAbsolutePath();

	}

	// hide all layouts
	public void hideAllViews(View currentView) {
		if (currentView != null) {
			if (currentView != colorLayout && colorLayout.getVisibility() == View.VISIBLE) {
				hideView(colorLayout);
			}
			if (currentView != fontLayout && fontLayout.getVisibility() == View.VISIBLE) {
				hideView(fontLayout);
			}
			if (currentView != textStyleLayout && textStyleLayout.getVisibility() == View.VISIBLE) {
				hideView(textStyleLayout);
			}
			if (currentView != textureLayout && textureLayout.getVisibility() == View.VISIBLE) {
				hideView(textureLayout);
			}
		} else {
			if (colorLayout.getVisibility() == View.VISIBLE) {
				hideView(colorLayout);
			}
			if (fontLayout.getVisibility() == View.VISIBLE) {
				hideView(fontLayout);
			}
			if (textStyleLayout.getVisibility() == View.VISIBLE) {
				hideView(textStyleLayout);
			}
			if (textureLayout.getVisibility() == View.VISIBLE) {
				hideView(textureLayout);
			}
		}
	}

	/**
	 * On Jelly Bean and later the panel fades out over 100 ms and becomes GONE when the fade ends;
	 * on older versions it is hidden at once. setListener replaces any listener left by an earlier
	 * animation on the same view.
	 */
	public void hideView(final View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.animate().alpha(0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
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
	 * Visibility switches to VISIBLE only when the 100 ms alpha animation ends; on versions before
	 * Jelly Bean it switches at once.
	 */
	public void showView(final View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.animate().alpha(1f).setDuration(100).setListener(new AnimatorListenerAdapter() {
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
