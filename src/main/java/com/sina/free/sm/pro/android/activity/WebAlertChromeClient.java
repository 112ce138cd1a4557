/*
 * Shows a web page's JavaScript alert and confirm calls as native dialogs and feeds page progress
 * into the window's progress bar. Each dialog gets a listener that holds the JsResult, and
 * returning true tells the WebView that this client answers the call itself.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebAlertChromeClient extends WebChromeClient {
    final MyWebView webView;
    final Context context;

	WebAlertChromeClient(MyWebView webView, Context context) {
		this.webView = webView;
		this.context = context;
	}
        
    @Override 
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) { 
    	AlertDialog.Builder dialog = new AlertDialog.Builder(webView);
    	dialog.setMessage( message ); 
    	dialog.setPositiveButton( android.R.string.ok,  new JsAlertClickListener(this,result));
    	// Not cancelable, so the OK button is the only way out and the alert's result is always
    	// confirmed.
    	dialog.setCancelable(false);
    	dialog.create();
    	dialog.show();
    	return true; 
    } 
            
            
    @Override 
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) { 
    	new AlertDialog.Builder(context) 
    		.setMessage(message) 
    		.setPositiveButton(android.R.string.ok,  
    				new JsConfirmClickListener(this,result)) 
    		// Back declines the confirm, so the page's script gets its answer.
    		.setOnCancelListener(new JsConfirmClickListener(this,result))
    		.create() 
    		.show(); 
    	return true; 
    } 
	
	@Override   
    public void onProgressChanged(WebView view, int progress) {   
		// WebView progress runs from 0 to 100, while the window progress feature takes 0 to 10000,
		// so 50 becomes 5000, a half-full bar.
		webView.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress*100);   
        super.onProgressChanged(view, progress);   
    }      
}
