/*
 * Builds an update dialog from values in the "Host" preferences: the version goes in the title,
 * the notes become the message, and the positive button starts DownLoadManagerService on the
 * stored address. A forced update cannot be cancelled and has no second button. Otherwise, "以后再说"
 * moves on to MainActivity with a fade.
 */
package com.calteren.customer.Control.Start.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calteren.customer.Control.Main.Widget.MainActivity;
import com.calteren.customer.R;
import com.calteren.customer.Utils.download.DownLoadManagerService;

/**
 * The update dialog, from what StartActivity stored in the "Host" preferences.
 */
public class UpdateUtils {
    private Activity activity;

    public UpdateUtils(Activity activity) {
        this.activity = activity;
    }

    public void showUpdateDialog() {
        SharedPreferences sp = activity.getSharedPreferences("Host", Activity.MODE_PRIVATE);
        // Falls back to an empty string when no address was stored, and that value is still passed
        // unchanged to the download service.
        final String url = sp.getString("update_android_url", "");
        boolean isForce = sp.getBoolean("update_android_isForce", false);
        // With isForce set, the back key and taps outside cannot close the dialog, so the download
        // button is the only way out. Like any AlertDialog button, it still dismisses the dialog
        // when tapped.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + sp.getString("update_android_version", ""))
                .setMessage(sp.getString("update_android_updateContent", ""))
                .setCancelable(!isForce)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownLoadManagerService.startDownLoad(activity, url);
                    }
                });
        if (!isForce) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    // finish only marks the activity to close after this callback returns, so
                    // startActivity and the transition still take effect. The transition set right
                    // after startActivity animates that switch.
                    activity.finish();
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.my_alpha_action2, R.anim.my_alpha_action);
                }
            });
        }
        builder.show();
    }
}
