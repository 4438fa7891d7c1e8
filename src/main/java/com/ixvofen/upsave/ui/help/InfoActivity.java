/*
 * Shows a single information screen with an optional title, subtitle, image and "read more" link.
 * The static openActivity methods pack each non-null value into an Intent extra. onCreate reads
 * each extra back and fills and shows the matching view, or hides the view when its extra is
 * absent. The url and title are kept in fields so the read-more button can pass them to
 * WebActivity, while the OK button and the toolbar navigation both leave the screen.
 */
package com.ixvofen.upsave.ui.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.ui.WebActivity;

public class InfoActivity extends AppCompatActivity {
    Toolbar toolbar;
    Context context;
    Activity activity;
    TextView titleView;
    TextView subtitleView;
    ImageView imageView;
    MaterialButton okBtn;
    MaterialButton readMoreBtn;

    int imageRes;
    String title;
    String url;

    /**
     * Resolves the optional string resource ids to text and leaves null for a missing id, then
     * delegates to the String overload. A null id therefore means the matching view is hidden on
     * the opened screen.
     */
    public static void openActivity(Context context, @Nullable Integer titleRes, @Nullable Integer subtitleRes,@Nullable String url,  int imageRes) {
        String title = null;
        String subtitle = null;

        if (titleRes != null) {
            title = context.getString(titleRes);
        }
        if (subtitleRes != null) {
            subtitle = context.getString(subtitleRes);
        }
        openActivity(context, title, subtitle,url, imageRes);
    }

    /**
     * Only non-null values become extras, because onCreate uses hasExtra rather than the value to
     * decide whether each view shows; imageRes is always added. For example, a null subtitle adds
     * no "subtitle" extra, so the subtitle view is set to GONE.
     */
    public static void openActivity(Context context, String title, String subtitle, String url, int imageRes) {
        Intent i = new Intent(context, InfoActivity.class);
        if (title != null) {
            i.putExtra("title", title);
        }
        if (subtitle != null) {
            i.putExtra("subtitle", subtitle);
        }
        if (url!= null) {
            i.putExtra("url", url);
        }
        i.putExtra("imageRes", imageRes);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        context = this;
        activity = this;

        // Assign the toolbar
        toolbar = findViewById(R.id.toolbar);
        // Set the title. It has to be set before using as support action bar. Leave empty string if you want it blank.
        toolbar.setTitle("");
        // Tell the activity to use the toolbar as its action bar
        setSupportActionBar(toolbar);
        // Show the toolbar/action bar icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The navigation icon acts like the system back action instead of calling finish directly.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        titleView = findViewById(R.id.title);
        imageView = findViewById(R.id.imageView);
        subtitleView = findViewById(R.id.subtitle);
        okBtn = findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        readMoreBtn = findViewById(R.id.readMoreBtn);
        // The listener reads the url and title fields at click time, not now; they are filled from
        // the extras further down in onCreate, before any click can happen.
        readMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.openActivity(context, url, title);
            }
        });


        // The read-more button is visible only when a url extra exists, so url is non-null
        // whenever the button can be clicked.
        if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
            readMoreBtn.setVisibility(View.VISIBLE);
        } else {
           readMoreBtn.setVisibility(View.GONE);
        }


        // title is stored in a field as well as shown, so WebActivity receives the same text.
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (getIntent().hasExtra("subtitle")) {
            subtitleView.setText(getIntent().getStringExtra("subtitle"));
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        // The image view is changed only when the extra exists; otherwise it keeps the image set
        // by the layout.
        if (getIntent().hasExtra("imageRes")) {
            imageRes = getIntent().getIntExtra("imageRes", R.drawable.ic_dialog_info);
            imageView.setImageResource(imageRes);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
