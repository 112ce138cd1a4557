/*
 * Keeps link navigation inside the web view: every requested url is loaded into the same view, and
 * returning true stops the WebView from handing it elsewhere.
 */
package com.sina.free.sm.pro.android.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class MyWebViewClient extends WebViewClient {
    final MyWebView webView;

	MyWebViewClient(MyWebView webView) {
    	this.webView = webView;
	}
		
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
    }
}
