/*
 * Shows the page whose address arrives in the "url" intent extra, in a full-screen WebView with
 * JavaScript and wide-viewport layout turned on; links clicked inside the page load in the same
 * view.
 */
package com.calteren.customer.Control.WebView.Widget;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calteren.customer.Control.BaseActivity;
import com.calteren.customer.R;

public class WebViewWordActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_word);
        wv_office = (WebView) findViewById(R.id.banner_webview);
        url = getIntent().getStringExtra("url");
        // Returning true after loading the link ourselves keeps every followed link inside this
        // WebView.
        wv_office.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(
                    WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(
                    WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        WebSettings webSettings = wv_office.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Lets the page's own viewport width drive its layout.
        webSettings.setUseWideViewPort(true);
        // The address is read from the intent just before this, so the extra must be set by the
        // caller.
        wv_office.loadUrl(url);
    }

    WebView wv_office;
    String url;
}
