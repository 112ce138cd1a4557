/*
 * Resolves a pending JavaScript confirm: the positive button reports confirm to the page script
 * and cancelling the dialog reports cancel, so the script always receives an answer.
 */
package com.sina.free.sm.pro.android.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	final WebAlertChromeClient chromeClient;
	final JsResult result;
	JsConfirmClickListener(WebAlertChromeClient chromeClient,JsResult result) {
		this.chromeClient=chromeClient;
		this.result=result;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			result.confirm(); 
		} 

		@Override
		public void onCancel(DialogInterface dialog) {
			result.cancel();
		}
		
	}
