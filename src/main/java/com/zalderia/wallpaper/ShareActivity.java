/*
 * Displays the picture whose file path arrives in the "image_uri" extra and offers share and done
 * buttons. onCreate stores that path in a field, which the share click later turns into a content
 * uri through FileProvider. The "from_main" extra only decides whether a toast appears. Done sets
 * RESULT_OK before finishing.
 */
package com.zalderia.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.instasquare.images.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalderia.wallpaper.util.AppLog;

import java.io.File;

/**
 * Shows the saved picture at "image_uri" and shares it through the FileProvider. Done returns
 * RESULT_OK so the caller closes too; back returns RESULT_CANCELED.
 */
public class ShareActivity extends AppCompatActivity {
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        path = getIntent().getStringExtra("image_uri");
        ImageLoader.getInstance().displayImage("file:///" + path, (ImageView) findViewById(R.id.shareImage));
        if (getIntent().getBooleanExtra("from_main", false))
            Toast.makeText(this, "Saved to Pictures", Toast.LENGTH_SHORT).show();
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("image/*");
                    // FileProvider maps the file to a content uri under the authority
                    // "<package>.fileprovider". It throws if the file lies outside the provider's
                    // configured paths, and the catch below logs that instead of crashing.
                    send.putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".fileprovider", new File(path)));
                    // Lets the receiving app read the content uri for as long as its activity
                    // runs; without the grant, the target cannot open the stream.
                    send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(send, "Share"));
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
        });
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller sees RESULT_OK in its onActivityResult only if it started this screen
                // for a result.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
