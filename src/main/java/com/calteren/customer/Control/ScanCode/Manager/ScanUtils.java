package com.calteren.customer.Control.ScanCode.Manager;

import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;
import com.calteren.customer.Control.Main.Widget.MainActivity;
import com.calteren.customer.Control.ScanCode.Widget.ScanActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a scanned or typed code to MainActivity's handler as {"type":..,"productId":..} and closes
 * the scan screen. Safe to call from a background thread.
 */
public class ScanUtils {

    /** The context is not needed: the scan screen is always closed through ScanActivity.getInstance(). */
    public ScanUtils(Context context) {
    }

    /*** 链接为 type "1"，其它条码为 type "2" ***/
    public void isHttpProduct(String code) {
        MainActivity main = MainActivity.getInstance();
        if (main != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", code.startsWith("http") ? "1" : "2");
            map.put("productId", code);
            Message message = main.handler.obtainMessage();
            message.what = main.scanCode;
            message.obj = new Gson().toJson(map);
            main.handler.sendMessage(message);
        }
        if (ScanActivity.getInstance() != null) {
            ScanActivity.getInstance().finish();
        }
    }
}
