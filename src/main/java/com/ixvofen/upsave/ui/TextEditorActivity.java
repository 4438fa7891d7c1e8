/*
 * Edits one string for a caller that is waiting for a result. openActivityForResult puts the
 * starting text in the intent under KEY_TEXT, onCreate copies it into the field, and the save
 * button sends the edited text back to the caller's onActivityResult under the same key.
 */
package com.ixvofen.upsave.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.upsave.R;

/**
 * Edits one text, such as a transaction note. Save returns it under "key_text" with RESULT_OK;
 * leaving another way returns nothing.
 */
public class TextEditorActivity extends AppCompatActivity {

    /**
     * The same key carries the text in and the text back, so callers read the result with this
     * constant.
     */
    public static final String KEY_TEXT = "key_text";

    Toolbar toolbar;
    EditText textView;
    MaterialButton saveBtn;

    /**
     * text may be null. option: its only caller passes 1 and no other mode exists, so it changes
     * nothing.
     */
    public static void openActivityForResult(Activity activity, String text, int option, int requestCode) {
        Intent intent = new Intent(activity, TextEditorActivity.class);
        // A null text becomes a null extra; getStringExtra then returns null and setText shows an
        // empty field.
        intent.putExtra(KEY_TEXT, text);
        // The caller's requestCode comes back unchanged with the result, letting one caller tell
        // several editors apart.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_editor);

        toolbar = findViewById(R.id.toolbar);
        // The title is always the note label, whatever text is being edited.
        toolbar.setTitle(R.string.add_note);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        textView = findViewById(R.id.text);
        textView.setText(getIntent().getStringExtra(KEY_TEXT));

        saveBtn = findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field still returns RESULT_OK with an empty string rather than null, so
                // an emptied text is a result the caller must handle.
                setResult(RESULT_OK, new Intent().putExtra(KEY_TEXT, textView.getText().toString()));
                finish();
            }
        });
    }
}
