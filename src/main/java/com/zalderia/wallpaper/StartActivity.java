/*
 * Start screen that sends the user to the editor or to the gallery. The pick button first checks
 * storage permission. If it is missing, it asks for it, and onRequestPermissionsResult retries the
 * pick once permission is held. The picker's result (request code 292) is mapped to a file path by
 * UriUtils.getPath and passed to MainActivity as "image_uri".
 */
package com.zalderia.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalderia.wallpaper.dialog.MessageDialogs;
import com.zalderia.wallpaper.util.AppConstants;
import com.zalderia.wallpaper.util.UriUtils;
import com.instasquare.images.R;

/**
 * Start screen: picks a photo into the editor, or opens the saved pictures.
 */
public class StartActivity extends InterstitialBannerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.btn_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasStoragePermission()) {
                    pickImage();
                } else {
                    // Picking is deferred to the permission callback. If the user denies, nothing
                    // further happens, because that callback only acts when the permission is now
                    // held.
                    requestStoragePermission(AppConstants.REQUEST_STORAGE_PERMISSION);
                }
            }
        });
        findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getHostActivity(), MyGallaryActivity.class));
            }
        });
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The same 292 is matched in onActivityResult to recognise this picker's answer.
        startActivityForResult(intent, 292);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Tests the current permission instead of grantResults, so any grant leads to the pick and
        // a denial does nothing.
        if (requestCode == AppConstants.REQUEST_STORAGE_PERMISSION && hasStoragePermission()) {
            pickImage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a null intent or an intent without a uri is ignored silently.
        if (requestCode == 292 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = UriUtils.getPath(getHostActivity(), data.getData());
            // getPath found no file path for the uri. The editor needs a path, so the user is
            // shown a message instead.
            if (path != null) {
                Intent intent = new Intent(getHostActivity(), MainActivity.class);
                intent.putExtra("image_uri", path);
                startActivity(intent);
            } else {
                new MessageDialogs().showMessage(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card));
            }
        }
    }
}
