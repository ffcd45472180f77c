/*
 * An AlertDialog that shows the dialog_progress layout with its loading image spun by the rotate
 * animation. mContext is set only by the themed constructor and is read in onCreate to load that
 * animation.
 */
package com.calteren.customer.Utils.LoadingDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.calteren.customer.R;

public class MyWaitDialog extends AlertDialog {

    private Context mContext;
    private ImageView imagLoading;
    private Animation operatingAnim;

    /**
     * Leaves mContext unset, while onCreate passes mContext to loadAnimation; Utils_WaitDialog
     * uses the themed constructor.
     */
    protected MyWaitDialog(Context context) {
        super(context);
    }

    public MyWaitDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        imagLoading = (ImageView) findViewById(R.id.loading);
        operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator turns the image at constant speed, with no ease-in or ease-out.
        operatingAnim.setInterpolator(lin);
        imagLoading.startAnimation(operatingAnim);
    }
}
