/*
 * Wraps the string from the "detailData" extra in a one-image HTML page and shows it in a WebView.
 * The back control closes the screen with a fade.
 */
package com.calteren.customer.Control.Detail.Widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.calteren.customer.Control.BaseActivity;
import com.calteren.customer.R;

/** Shows the picture the page hands over in "detailData" (an address or a data: URI). */
public class DetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        String data = getIntent().getStringExtra("detailData");
        // The value is HTML-escaped before it goes into the src attribute, so quotes or angle
        // brackets in a scanned code cannot end the attribute and add markup of their own.
        String html = "<html><body style=\"margin:0\"><img style=\"width:100%\" src=\""
                + TextUtils.htmlEncode(data) + "\"/></body></html>";
        ((WebView) findViewById(R.id.detail_webview)).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        findViewById(R.id.detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so that it sets the animation of this close;
                // MScan_Intent.IntentBack uses the same pair.
                overridePendingTransition(R.anim.my_alpha_action2, R.anim.my_alpha_action);
            }
        });
    }
}
