/*
 * Fills an edit box with the incoming text and hands the edited text back as the activity result.
 */
package com.zalderia.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.instasquare.images.R;

/**
 * Edits the text given in "edit_text". Done returns the typed text as "edttext_path";
 * Cancel and back return RESULT_CANCELED.
 */
public class EditTextDialogActivity extends AppCompatActivity {
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        editText = findViewById(R.id.editText);
        String text = getIntent().getStringExtra("edit_text");
        if (text != null) {
            editText.setText(text);
            // Puts the cursor after the existing text so typing continues it.
            editText.setSelection(text.length());
        }
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is returned even when it is empty or unchanged.
                setResult(RESULT_OK, new Intent().putExtra("edttext_path", editText.getText().toString()));
                finish();
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the same RESULT_CANCELED that pressing back produces.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
