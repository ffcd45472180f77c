package com.calteren.customer.Utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs under the name of the screen that made it.
 */
public class Utils_LogManager {
    private String tag;

    public Utils_LogManager(Context context) {
        tag = context.getClass().getSimpleName();
    }

    public void Log_V(String text) {
        Log.v(tag, text);
    }

    public void Log_D(String text) {
        Log.d(tag, text);
    }

    public void Log_E(String text) {
        Log.e(tag, text);
    }
}
