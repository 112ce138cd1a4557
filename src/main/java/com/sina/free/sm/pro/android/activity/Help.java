/*
 * Shows the bundled help page in a JavaScript-enabled WebView under a custom title bar, picking
 * the Chinese page for Chinese-language locales and the default page otherwise.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sina.free.sm.pro.R;

import java.util.Locale;

public class Help extends Activity {
    private WebView helpWebView;

    private void loadHelpPage() {
        helpWebView = (WebView) findViewById(R.id.help_view);
        WebSettings webSettings = helpWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Compares only language codes, ignoring case, so any locale whose language is "zh" gets
        // the Chinese page whatever its country.
        if (language.toLowerCase().equals(
                Locale.CHINESE.getLanguage().toLowerCase())) {
            helpWebView.loadUrl("file:///android_asset/zh/help.html");
        } else {
            helpWebView.loadUrl("file:///android_asset/help.html");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom title feature must be requested before setContentView, and its layout set
        // after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.help);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.message_list_title_bar);

        loadHelpPage();// load the html form the assets file floder
    }

}
