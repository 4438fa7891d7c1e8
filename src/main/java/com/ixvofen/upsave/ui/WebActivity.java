/*
 * Shows a web page inside the app. openActivity packs the url and title into intent extras, and
 * onCreate reads them back to set the toolbar title and load the page.
 */
package com.ixvofen.upsave.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixvofen.upsave.R;

/**
 * Shows one web page (terms, privacy, help) inside the app, under a toolbar with the given title.
 */
public class WebActivity extends AppCompatActivity {

    Toolbar toolbar;
    WebView webView;

    /**
     * A null title leaves the toolbar with the app's label.
     */
    public static void openActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        // The plain "url" and "title" keys must match the ones onCreate reads; no shared constant
        // ties them together.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up and Back close the whole screen; they do not step back through pages visited
                // inside the WebView.
                onBackPressed();
            }
        });

        webView = findViewById(R.id.web_view);
        // Links followed on the page stay in this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        // The WebView settings are never changed, so scripts stay disabled, which is the WebView
        // default.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
