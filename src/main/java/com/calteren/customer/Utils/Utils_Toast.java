/*
 * Shows a short toast with the given text; each caller creates its own instance.
 */
package com.calteren.customer.Utils;

import android.content.Context;
import android.widget.Toast;

public class Utils_Toast {
    public void showTestToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
