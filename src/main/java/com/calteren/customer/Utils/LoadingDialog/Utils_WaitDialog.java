/*
 * Wraps one MyWaitDialog, built once in the constructor with the dialog style, so it cannot be
 * cancelled by touching outside it. Showing is skipped when the context's Activity is finishing,
 * and dismissing is skipped when the dialog is not showing, with any error swallowed.
 */
package com.calteren.customer.Utils.LoadingDialog;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.calteren.customer.R;

public class Utils_WaitDialog {
    private Context mContext;
    public MyWaitDialog waitDialog;

    public Utils_WaitDialog(Context context) {
        mContext = context;
        initWaitDialog();
    }

    public void initWaitDialog() {
        waitDialog = new MyWaitDialog(mContext, R.style.dialog);
        Window mWindow = waitDialog.getWindow();
        // A fresh LayoutParams replaces the window's attributes as a whole, with the offset set to
        // 0, 0.
        WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
        attributes.x = 0;
        attributes.y = 0;
        mWindow.setAttributes(attributes);
        waitDialog.setCanceledOnTouchOutside(false);
    }

    public void showDialog() {
        // The context must be an Activity for this cast. Skipping a finishing Activity avoids
        // adding a window whose token is going away.
        if (mContext != null && !((Activity) mContext).isFinishing()) {
            waitDialog.show();
        }
    }

    public boolean hasDialog() {
        boolean isShow = false;
        if (waitDialog.isShowing()) {
            isShow = true;
        }
        return isShow;
    }

    public void dismissDialog() {
        // Any exception from dismiss is swallowed, for example when the Activity's window is
        // already gone.
        try {
            if (waitDialog != null) {
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        } catch (Exception e) {
        }
    }

}
