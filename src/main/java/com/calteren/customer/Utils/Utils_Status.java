package com.calteren.customer.Utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

/**
 * The see-through status bar of the screens.
 */
public class Utils_Status {
    private static Utils_Status instance = new Utils_Status();

    public static Utils_Status getInstance() {
        return instance;
    }

    /** See-through status bar; the screen's content stays below it. */
    public void status(Activity activity, View view) {
        status_start(activity);
        view.setFitsSystemWindows(true);
    }

    /** See-through status bar over the whole screen. */
    public void status_start(Activity activity) {
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
