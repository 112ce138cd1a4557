/*
 * Shows the about page in a WebView, using the Chinese HTML asset for a Chinese locale and the
 * default asset otherwise. The {version} and {flow} placeholders are filled in before loading.
 * onCreate sets up the custom title bar and then calls setupWebView, which reads the page through
 * readAsset.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.support.TrafficStats;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class About extends Activity {
	private final String tag = About.class.getSimpleName();

	private WebView webView;
	
	/**
	 * Joins the asset's lines with no separator, so line breaks are dropped: lines "a" and "b"
	 * become "ab". A missing asset yields an empty string.
	 */
	private String readAsset(String path) {
		BufferedReader reader = null;
		
		String text = "";
		
    	try {
			reader = new BufferedReader(new InputStreamReader(getResources().getAssets().open(path)));
			
			String read;
			
			while ((read = reader.readLine()) != null) {
				text += read;
			}
		}
    	catch (Exception e) {
    		// return whatever was read so far
    	}
    	finally {
    		if (reader != null) {
    			try {
					reader.close();
				} 
    			catch (IOException e) {
				}
    		}
    	}
		
		return text;
	}
	
	private void setupWebView() {
		webView = (WebView) findViewById(R.id.about_view);
		
		webView.getSettings().setJavaScriptEnabled(true);

		// Only a language code equal to Locale.CHINESE's ("zh") picks zh/about.html. Every other
		// language, including an empty one, falls back to about.html.
		String lang = getResources().getConfiguration().locale.getLanguage().toLowerCase();
		String zh = Locale.CHINESE.getLanguage().toLowerCase();

		String content = lang.equals(zh) ? readAsset("zh/about.html") : readAsset("about.html");
		
		// replaceFirst replaces only the first occurrence of each placeholder. {flow} becomes
		// uploaded/downloaded bytes, e.g. 1024 and 2048 give "1024/2048".
		content = content.replaceFirst("\\{version\\}", AppUtils.getAppVersion() + " Build : " + getString(R.string.build_number));
		content = content.replaceFirst("\\{flow\\}", TrafficStats.getUploadedBytes() + "/" + TrafficStats.getDownloadedBytes());
		
		// The asset base URL lets relative links and images in the page resolve against the app's
		// assets folder.
		webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, and setFeatureInt after it, or the
        // custom title bar is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
        setContentView(R.layout.about);
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.message_list_title_bar);
        
        ((TextView) findViewById(R.id.message_list_title_bar_text)).setText(R.string.about_title);
        
        setupWebView();
    }
}
