/*
 * Shows the picture above a horizontal list of 22 entries, the original plus 21 lookup effects,
 * and previews the tapped entry in the image view. Each preview applies a GPUImage lookup filter
 * to the untouched original, so effects never stack. Only a preview that finishes without an
 * exception changes the position that Done returns.
 */
package com.zalderia.wallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.android.hlistview.widget.HAdapterView;
import com.android.hlistview.widget.HListView;
import com.instasquare.images.R;
import com.zalderia.wallpaper.util.AppLog;
import com.zalderia.wallpaper.util.AppUtils;
import com.zalderia.wallpaper.util.BitmapLoader;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * Previews the lookup effects on the picture at "image_uri". Done returns the chosen position
 * as "effect_position" (0 = original, p = lookup p-1); back returns RESULT_CANCELED.
 */
public class EffectsActivity extends AppCompatActivity {
    private Bitmap original;
    private ImageView imageView;
    /**
     * Starts at 0, so Done without any tap returns the original.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        original = BitmapLoader.getInstance().loadBitmap(this, getIntent().getStringExtra("image_uri"));
        if (original == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.activity_effects);
        imageView = findViewById(R.id.effectImage);
        imageView.setImageBitmap(original);
        ArrayList<String> names = new ArrayList<>();
        names.add("Original");
        // Together with "Original" this gives 22 list positions, matching the 21 lookup files plus
        // the original.
        for (int i = 1; i <= 21; i++)
            names.add("Effect " + i);
        HListView list = findViewById(R.id.effectList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new HAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(HAdapterView<?> parent, View view, int pos, long id) {
                showEffect(pos);
            }
        });
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("effect_position", position));
                finish();
            }
        });
    }

    private void showEffect(int pos) {
        try {
            Bitmap shown = original;
            if (pos > 0) {
                GPUImageLookupFilter filter = new GPUImageLookupFilter();
                // For example, list position 3 loads lookupFliter/lookup2.png.
                filter.setBitmap(AppUtils.getBitmapFromAsset(this, "lookupFliter/lookup" + (pos - 1) + ".png"));
                GPUImage gpuImage = new GPUImage(this);
                gpuImage.setImage(original);
                gpuImage.setFilter(filter);
                shown = gpuImage.getBitmapWithFilterApplied();
            }
            imageView.setImageBitmap(shown);
            // Set only after the preview succeeds, so a failed effect leaves the previous choice
            // in place.
            position = pos;
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
