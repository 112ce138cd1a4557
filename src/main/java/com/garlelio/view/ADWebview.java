/*
 * Opens a full-screen translucent dialog that loads one URL in a WebView, with a thin progress bar
 * and a bottom bar holding back, forward and refresh buttons. The whole layout is built in code in
 * onCreate, which ends by loading the URL and sliding the layout in from the top or bottom
 * according to posInTop. The WebView client callbacks keep the back and forward buttons enabled
 * only when history allows it. A download request is handed to another activity as an ACTION_VIEW
 * intent, and the dialog is then dismissed. Pressing back plays the reverse slide and dismisses
 * the dialog when that animation ends.
 */
package com.garlelio.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garlelio.utils.Utils;

public class ADWebview extends Dialog{
	
	private Context mContext;
	private LinearLayout mRoot;
	private WebView mWebView;
	private String mURL;
	private ProgressBar mProBar;
	/**
	 * True slides the dialog in from and out to the top edge, false uses the bottom edge.
	 */
	private boolean mPosInTop;
	/**
	 * Set on the first back press so that later presses do not restart the close animation.
	 */
	private boolean mIsCloseing;
	
	public ADWebview(Context context, String szURL, boolean posInTop) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        mURL = szURL;
        mPosInTop = posInTop;
        mIsCloseing = false;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mRoot = new LinearLayout(mContext);
		mRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		mRoot.setOrientation(LinearLayout.VERTICAL);
		
		final Button back = new Button(mContext);
		final Button forward = new Button(mContext);
		
		mWebView = new WebView(mContext);
		
		WebSettings webSettings = mWebView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setPluginsEnabled(true);
		
		// The callbacks use mProBar, which is assigned further down. They only run after loadUrl
		// at the end of onCreate, by which point it is set.
		mWebView.setWebViewClient(new WebViewClient(){  
	        //网页在webview中加载，而不是打开独立的浏览器窗口。
	        @Override  
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	// Button states are re-checked from the WebView's history on each callback because
	        	// clicks disable the buttons.
	        	if(mWebView.canGoBack()) back.setEnabled(true);
	        	else back.setEnabled(false);
				if(mWebView.canGoForward()) forward.setEnabled(true);
	        	else forward.setEnabled(false);
	        	mProBar.setVisibility(View.VISIBLE);
	            // Returning false lets this WebView load the link itself.
	            return false;  
	        }
	        
	        @Override  
	        public void onPageStarted(WebView view, String url, Bitmap favicon)
	        {
	        	if(mWebView.canGoBack()) back.setEnabled(true);
	        	else back.setEnabled(false);
				if(mWebView.canGoForward()) forward.setEnabled(true);
	        	else forward.setEnabled(false);
	        }
	        
	        @Override  
	        public void onPageFinished(WebView view, String url)
	        {
	        	if(mWebView.canGoBack()) back.setEnabled(true);
	        	else back.setEnabled(false);
				if(mWebView.canGoForward()) forward.setEnabled(true);
	        	else forward.setEnabled(false);
	        }
	    });
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				mProBar.setVisibility(View.VISIBLE);
				mProBar.setProgress(progress);
                if (progress == 100) {
                	// Hidden at 100, and shown again by the next progress update or button press.
                	mProBar.setVisibility(View.GONE);
                }
			}
		});
		mWebView.setDownloadListener(new DownloadListener() {        
	        public void onDownloadStart(String url, String userAgent,    
	                String contentDisposition, String mimetype,    
	                long contentLength) {    
	                Uri uri = Uri.parse(url);    
	                Intent intent = new Intent(Intent.ACTION_VIEW, uri);    
	                // The URL goes to whatever activity handles ACTION_VIEW. The dialog then
	                // closes without the close animation.
	                mContext.startActivity(intent);
	                dismiss();
	        }    
		});
		LinearLayout.LayoutParams lpb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// With weight 1 the WebView takes the height left after the progress bar and the bottom
		// bar.
		lpb.weight = 1;
		mWebView.setLayoutParams(lpb);
		mRoot.addView(mWebView);
		mProBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		LinearLayout.LayoutParams lpb1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// Replaces the FILL_PARENT height above with a 5-pixel strip.
		lpb1.height = 5;
		lpb1.width = LinearLayout.LayoutParams.FILL_PARENT;
		mProBar.setLayoutParams(lpb1);
		mProBar.setMax(100);
		mRoot.addView(mProBar);
		
		LinearLayout bottom = new LinearLayout(mContext);
		bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		bottom.setOrientation(LinearLayout.VERTICAL);
		bottom.setBackgroundColor(0xe02a2929);
		
		LinearLayout.LayoutParams btmlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 3);
		View topline = new View(mContext);
		topline.setLayoutParams(btmlp);
		topline.setBackgroundColor(0xff000000);
		bottom.addView(topline);
		
		RelativeLayout btnbar = new RelativeLayout(mContext);
		btnbar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 60));
		bottom.addView(btnbar);
		
		final Button refresh = new Button(mContext);
		// Lets the forward button be placed to the right of back through RIGHT_OF.
		final int btnid = 111;
		
		RelativeLayout.LayoutParams btnpb = new RelativeLayout.LayoutParams(40, 40);
		btnpb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnpb.setMargins(10, 10, 10, 10);
		btnpb.addRule(RelativeLayout.CENTER_VERTICAL);
		refresh.setLayoutParams(btnpb);
		refresh.setBackgroundDrawable(Utils.GetBtnStateDrawableByBmp_Inverse(mContext, "refresh"));
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProBar.setVisibility(View.VISIBLE);
				mWebView.reload();
			}
		});
		btnbar.addView(refresh);
		
		back.setId(btnid);
		RelativeLayout.LayoutParams btnpb1 = new RelativeLayout.LayoutParams(40, 40);
		btnpb1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnpb1.setMargins(10, 10, 10, 10);
		btnpb1.addRule(RelativeLayout.CENTER_VERTICAL);
		back.setLayoutParams(btnpb1);
		back.setBackgroundDrawable(Utils.GetBtnStateDrawableByBmp_Inverse(mContext, "back"));
		back.setEnabled(false);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProBar.setVisibility(View.VISIBLE);
				mWebView.goBack();
				// Stays disabled until a page callback finds history to go back to again.
				back.setEnabled(false);
			}
		});
		btnbar.addView(back);
		
		RelativeLayout.LayoutParams btnpb2 = new RelativeLayout.LayoutParams(40, 40);
		btnpb2.addRule(RelativeLayout.RIGHT_OF, btnid);
		btnpb2.setMargins(30, 10, 10, 10);
		btnpb2.addRule(RelativeLayout.CENTER_VERTICAL);
		forward.setLayoutParams(btnpb2);
		forward.setBackgroundDrawable(Utils.GetBtnStateDrawableByBmp_Inverse(mContext, "forward"));
		forward.setEnabled(false);
		forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProBar.setVisibility(View.VISIBLE);
				mWebView.goForward();
				forward.setEnabled(false);
			}
		});
		btnbar.addView(forward);
		
		mRoot.addView(bottom);
		
		setContentView(mRoot);
		mWebView.loadUrl(mURL);
		SetAnimationEntry(mRoot);
	}
	
	private void SetAnimationEntry(View root)
	{
		Animation EntryAnim;
		if(mPosInTop){
			// With RELATIVE_TO_PARENT, a start Y of -1.0 is one parent height above its final
			// position, and the end Y of 0 is where the layout rests.
			EntryAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
		}else{
			EntryAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
		}
		EntryAnim.setDuration(2000);
		// Applies the off-screen start position before the animation begins, so the layout does
		// not flash in place first.
		EntryAnim.setFillBefore(true);
		EntryAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		root.startAnimation(EntryAnim);
	}
	
	private void SetAnimationClose(View root)
	{
		Animation closeAnim;
		if(mPosInTop){
			// Mirrors the entry slide, moving from 0 to one parent height up, or down when
			// posInTop is false.
			closeAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f);
		}else{
			closeAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f);
		}
		closeAnim.setDuration(2000);
		closeAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Dismissal waits for the slide to finish so that the layout visibly leaves the
				// screen.
				dismiss();
			}
		});
		root.startAnimation(closeAnim);
	}
	
	@Override
	public void onBackPressed() {
		// The default back handling is not called, so the dialog only closes through the
		// animation.
		if(!mIsCloseing)
		{
    		SetAnimationClose(mRoot);
    		mIsCloseing = true;
		}
	}
}
