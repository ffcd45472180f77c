package com.calteren.customer.Control.ScanCode.Manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calteren.customer.Control.Detail.Widget.DetailActivity;
import com.calteren.customer.Control.ScanCode.Widget.ScanActivity;
import com.calteren.customer.R;

/**
 * Navigation out of the scan screen: back (with the fade) and to the detail page.
 */
public class MScan_Intent {
    private final Context context;

    public MScan_Intent(Context context) {
        this.context = context;
    }

    /*** 关闭扫一扫界面 ***/
    public void IntentBack() {
        Activity activity = context instanceof Activity ? (Activity) context : ScanActivity.getInstance();
        activity.finish();
        activity.overridePendingTransition(R.anim.my_alpha_action2, R.anim.my_alpha_action);
    }

    /*** 跳转到详情界面 ***/
    public void IntentToDetail(String code, String codeType) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("code", code);
        intent.putExtra("codeType", codeType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
