package com.calteren.customer.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calteren.customer.Utils.Utils_NetworkConnected;
import com.calteren.customer.Utils.Utils_Toast;

/** Registered by MainActivity for CONNECTIVITY_ACTION: tells the user when the network is gone. */
public class ConnectBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!new Utils_NetworkConnected(context).isNetworkConnected()) {
            new Utils_Toast().showTestToast(context, "当前网络不可用，请检查网络设置后重试");
        }
    }
}
