/*
 * Makes the running Application reachable from anywhere through a static field, builds one Volley
 * request queue on first use and keeps every activity passed to addActivity in a list. getInstance
 * returns null until onCreate has run.
 */
package com.calteren.customer.Application;

import android.app.Activity;
import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the one Volley queue of the app and the screens that registered themselves.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private RequestQueue requestQueue;
    private List<Activity> activities = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Created only on the first call, so every caller shares this one queue, built on the
            // application context.
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }
}
