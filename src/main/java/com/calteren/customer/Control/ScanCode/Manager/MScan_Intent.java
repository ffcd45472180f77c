/*
 * Leaves the scan screen through the activity it was built with, either by finishing with a fade
 * or by opening DetailActivity with the code.
 */
package com.calteren.customer.Control.ScanCode.Manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calteren.customer.Control.Detail.Widget.DetailActivity;
import com.calteren.customer.R;

/**
 * Navigation out of the scan screen: back (with the fade) and to the detail page.
 */
public class MScan_Intent {
    private final Activity activity;

    public MScan_Intent(Context context) {
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        this.activity = (Activity) context;
    }

    /*** 关闭扫一扫界面 ***/
    public void IntentBack() {
        activity.finish();
        activity.overridePendingTransition(R.anim.my_alpha_action2, R.anim.my_alpha_action);
    }

    /*** 跳转到详情界面 ***/
    public void IntentToDetail(String code, String codeType) {
        Intent intent = new Intent(activity, DetailActivity.class);
        // DetailActivity reads the code from this extra and uses it as the address of the image it
        // shows.
        intent.putExtra("detailData", code);
        intent.putExtra("codeType", codeType);
        activity.startActivity(intent);
    }
}
