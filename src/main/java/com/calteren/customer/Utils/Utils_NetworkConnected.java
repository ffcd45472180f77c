package com.calteren.customer.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device is online, and whether that is over Wi-Fi.
 */
public class Utils_NetworkConnected {
    private Context context;

    public Utils_NetworkConnected(Context context) {
        this.context = context;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** True on Wi-Fi, false on mobile data or offline. */
    public boolean isWifiOrLiuLiang(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
