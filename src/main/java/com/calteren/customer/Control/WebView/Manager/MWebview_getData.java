/*
 * Drives the web page screen of WebviewActivity. The constructor looks up the no-network panel and
 * page area through WebviewActivity.getInstance(), and the title and WebView through the passed
 * context. It then shows a wait dialog and wires the panel's back and retry buttons. initWebView
 * configures the settings, stores the URL and loads it through loadUrl, which the retry button
 * also calls. The dialog closes when loading reaches 100 percent, and each received page title is
 * copied into the title bar.
 */
package com.calteren.customer.Control.WebView.Manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calteren.customer.Control.WebView.Widget.WebviewActivity;
import com.calteren.customer.R;
import com.calteren.customer.Utils.LoadingDialog.Utils_WaitDialog;
import com.calteren.customer.Utils.Utils_LogManager;
import com.calteren.customer.Utils.Utils_NetworkConnected;
import com.calteren.customer.Utils.Utils_Toast;

public class MWebview_getData {

    private Context mContext;
    private WebView webView;
    private TextView tv_title;
    private Utils_LogManager mLog;
    private Utils_WaitDialog mDialog_web;
    Utils_Toast utils_toast = new Utils_Toast();
    private Utils_NetworkConnected mNetworkConnected;
    /**
     * connectionless is the no-network panel and web_mian_view the page area; the network checks
     * and the retry button swap their visibility.
     */
    private View connectionless,connectionless_back,connectionless_again,web_mian_view;

    public MWebview_getData(Context context) {
        this.mContext = context;
        mNetworkConnected = new Utils_NetworkConnected(context);
        initView();
        initOnClick();
    }

    /**
     * This only switches to the panel when offline; when online it changes nothing, and bringing
     * the page back is left to the retry button.
     */
    public void initNetworkConnected() {
        if (!mNetworkConnected.isNetworkConnected()) {
            web_mian_view.setVisibility(View.GONE);
            connectionless.setVisibility(View.VISIBLE);
        }
    }

    public void initOnClick() {
        connectionless_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from the panel is handed to web_back on the WebviewActivity instance.
                WebviewActivity.getInstance().web_back();
            }
        });
        connectionless_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNetworkConnected.isNetworkConnected()){
                    connectionless.setVisibility(View.GONE);
                    web_mian_view.setVisibility(View.VISIBLE);
                    // Reloads the url stored by initWebView, so this relies on initWebView having
                    // run first.
                    loadUrl();
                }else {
                    utils_toast.showTestToast(mContext,"当前网络不可，用请检查网络设置后重试");
                }
            }
        });

    }

    private void initView() {
        connectionless = WebviewActivity.getInstance().findViewById(R.id.web_connectionless);
        connectionless_back = WebviewActivity.getInstance().findViewById(R.id.connectionless_back);
        connectionless_again = WebviewActivity.getInstance().findViewById(R.id.connectionless_again);
        web_mian_view = WebviewActivity.getInstance().findViewById(R.id.web_main_view);

        mLog = new Utils_LogManager(mContext);
        mDialog_web = new Utils_WaitDialog(mContext);
        // These casts need mContext to be an Activity whose current layout contains
        // banner_top_title and banner_webview.
        tv_title = (TextView) ((Activity)mContext).findViewById(R.id.banner_top_title);
        webView = (WebView) ((Activity)mContext).findViewById(R.id.banner_webview);
        // The wait dialog appears at construction, before any page load starts, and is dismissed
        // only when onProgressChanged reports 100.
        mDialog_web.showDialog();
    }

    public void initWebView(String url) {
        //支持js
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // A wide viewport with overview mode lays the page out at its viewport width and zooms out
        // to fit the screen. Built-in zoom with hidden on-screen controls leaves pinch zoom as the
        // only way to zoom.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        this.url = url;
        loadUrl();
    }
    private String url;
    private void loadUrl() {
        webView.loadUrl(url);
        // The clients are set after loadUrl starts and are replaced on every call. Returning the
        // superclass result, false, keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    mDialog_web.dismissDialog();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tv_title.setText(title);
            }
        });
    }
}
