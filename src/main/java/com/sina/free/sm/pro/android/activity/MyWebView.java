/*
 * Loads the address from the "url" extra into a full-window, JavaScript-enabled WebView and closes
 * right away when that extra is missing or empty.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class MyWebView extends Activity {

    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String url = getIntent().getStringExtra("url");
        // The return keeps the view from being built for an activity that is already finishing.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        LinearLayout webLayout = new LinearLayout(this);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgent(0);
        webView.loadUrl(url);
        // Links load in this view; JavaScript alerts and confirms show as the app's dialogs.
        webView.setWebViewClient(new MyWebViewClient(this));
        webView.setWebChromeClient(new WebAlertChromeClient(this, this));

        // The index -1 appends the WebView as the layout's last child.
        webLayout.addView(webView, -1);
        setContentView(webLayout);
    }


}
