/*
 * Opens a banner page from the "url" intent extra, leaving the page loading to MWebview_getData.
 * The activity registers itself with the screen manager and a static instance for outside access.
 * onCreate keeps a fixed order: inflate and tint the layout, inject views and build the helper,
 * check the network, read the address, wire the back button, then load.
 */
package com.calteren.customer.Control.WebView.Widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calteren.customer.Control.BaseActivity;
import com.calteren.customer.Control.WebView.Manager.MWebview_getData;
import com.calteren.customer.R;
import com.calteren.customer.Utils.Utils_ScreenManager;
import com.calteren.customer.Utils.Utils_Status;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WebviewActivity extends BaseActivity {

    @ViewInject(R.id.banner_top_back)
    private LinearLayout btn_back;

    private MWebview_getData mWebview;
    private String url="";
    /**
     * Set in onCreate, so getInstance returns the most recently created activity.
     */
    private static WebviewActivity instance;


    public static WebviewActivity getInstance(){
        return instance;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View ll_banner = LayoutInflater.from(this).inflate(R.layout.activity_banner, null);
        instance = this;
        Utils_Status.getInstance().status(this, ll_banner);
        setContentView(ll_banner);
        // Must run first: it fills btn_back and creates mWebview, which later steps use.
        initView();
        mWebview.initNetworkConnected();
        // Has to come before initWebView so the extra, not the empty default, is passed.
        getMyIntent();
        Btn_Back();
        mWebview.initWebView(url);
    }

    /**
     * 返回按钮设置点击事件
     */
    public void Btn_Back() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                web_back();
            }
        });
    }

    /**
     * Closes the page with a fade transition instead of the default slide.
     */
    public void web_back() {
        finish();
        overridePendingTransition(R.anim.my_alpha_action, R.anim.my_alpha_action3);
    }

    /**
     * 初始化控件和工具类
     */
    private void initView() {
        x.view().inject(this);
        // Paired with popActivity in onDestroy.
        Utils_ScreenManager.getScreenManager().pushActivity(WebviewActivity.this);
        mWebview = new MWebview_getData(this);
    }

    /**
     * 初始化网址
     */
    private void getMyIntent() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any failure while removing this activity from the screen manager is ignored.
        try {
            Utils_ScreenManager.getScreenManager().popActivity(WebviewActivity.this);
        } catch (Exception e) {
        }
    }
}
