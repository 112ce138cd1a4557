package com.sina.free.sm.pro.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * Shows the page named by the "url" extra in a full-window WebView with JavaScript on.
 */
public class MyWebView extends Activity {

    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
        }
        LinearLayout webLayout = new LinearLayout(this);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgent(0);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            // Returning false makes the WebView load every navigated link itself rather than
            // passing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Activity progress runs 0 to 10000 and WebView progress runs 0 to 100, so 45
                // becomes 4500.
                MyWebView.this.setProgress(progress * 100);
            }
        });

        // Index -1 appends the view as the layout's last child.
        webLayout.addView(webView, -1);
        setContentView(webLayout);
    }


}
