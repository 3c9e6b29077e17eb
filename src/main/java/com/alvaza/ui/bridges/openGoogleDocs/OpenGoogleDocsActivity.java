/*
 * Loads the page given by the intent in a JavaScript-enabled WebView. Back steps through the
 * WebView's history before closing the screen, while the close icon closes it at once. The WebView
 * is destroyed with the activity.
 */
package com.alvaza.ui.bridges.openGoogleDocs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvaza.ui.R;

/**
 * Shows the document at the "url" extra in a WebView, with a close icon.
 */
public class OpenGoogleDocsActivity extends AppCompatActivity implements View.OnClickListener {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_url);

        mWebView = (WebView) findViewById(R.id.popup_url_webview);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        findViewById(R.id.iv_close).setOnClickListener(this);

        String url = getIntent().getStringExtra("url");
        // With no "url" extra the WebView stays empty until the user closes the screen.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks back through pages opened inside the WebView, and only closes the
        // screen when none are left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy, once it is no longer shown, to free its
        // resources.
        mWebView.destroy();
    }
}
