/*
 * Single shared logger that writes info-level messages; a null text is logged as the word null.
 */
package com.calteren.customer.Utils;

import android.util.Log;

public class UtilsLog {
    private static UtilsLog instance = new UtilsLog();

    public static UtilsLog getInstance() {
        return instance;
    }

    public void PrintLog(String tag, String text) {
        Log.i(tag, String.valueOf(text));
    }
}
