/*
 * Drives page loading for Preview's web view. A pageLoading flag shared with Preview lets only one
 * load run at a time. onPageStarted shows the preview progress dialog, and onPageFinished clears
 * the flag and dismisses the dialog.
 */
package com.sina.free.sm.pro.android.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.support.Logger;

class PreviewWebViewClient extends WebViewClient {
	final Preview preview;
	PreviewWebViewClient(Preview preview) {
			this.preview=preview;
		}
	
		/**
		 * Loads the url in this view, ignoring new urls while a page is still loading.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A url requested while a page is loading is dropped, yet true is still returned, so
			// the WebView does not load it either.
			if (!preview.pageLoading) {
		           preview.pageLoading = true;
			   view.loadUrl(url);
			}
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			preview.pageLoading = false;
			// dismissDialog throws when no dialog with that id was shown, and showDialog can throw
			// as well; either exception is logged and ignored.
			try {
				preview.dismissDialog(R.string.email_preview);
			} catch (Exception e) {
				Logger.debug("TAG", "Preview Activit is Desrtory! ProgessDialog can't Dismiss");
			}
		}
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
				try {
					preview.showDialog(R.string.email_preview);
				} catch (Exception e) {
					Logger.debug("TAG", "Preview Activit is Desrtory! ProgessDialog can't Dismiss");
				}
           
        }

	}
