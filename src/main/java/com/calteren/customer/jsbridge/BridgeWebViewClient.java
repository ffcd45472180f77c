package com.calteren.customer.jsbridge;

import android.net.Uri;
import android.util.Log;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Installs the page-side bridge script when a page has loaded and hands the page's bridge messages to the web view.
 */
public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || !url.startsWith(BridgeWebView.MESSAGE_PREFIX)) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        webView.handleMessage(Uri.decode(url.substring(BridgeWebView.MESSAGE_PREFIX.length())));
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try (InputStream in = view.getContext().getAssets().open("WebViewJavascriptBridge.js")) {
            // The \A delimiter matches only the start of input, so next() returns the whole script
            // as one token.
            view.loadUrl("javascript:" + new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException e) {
            Log.e("BridgeWebViewClient", "bridge script not loaded", e);
        }
    }
}
