/*
 * One eagerly created shared instance holds the activities that screens push and pop.
 */
package com.calteren.customer.Utils;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open screens that registered themselves.
 */
public class Utils_ScreenManager {
    private static Utils_ScreenManager instance = new Utils_ScreenManager();
    private Stack<Activity> activities = new Stack<>();

    public static Utils_ScreenManager getScreenManager() {
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.push(activity);
    }

    public void popActivity(Activity activity) {
        // remove takes the first matching entry from anywhere in the stack, not only the top.
        activities.remove(activity);
    }
}
