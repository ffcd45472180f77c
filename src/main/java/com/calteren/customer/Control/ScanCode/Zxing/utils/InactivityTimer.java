/*
 * Posts one delayed Runnable on the main looper that finishes the given activity. onActivity and
 * onResume push the deadline back, and onPause and shutdown cancel it.
 */
package com.calteren.customer.Control.ScanCode.Zxing.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the activity after five minutes without a scan.
 */
public class InactivityTimer {
    private static final long DELAY_MS = 5 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    public InactivityTimer(final Activity activity) {
        finisher = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
    }

    /** A scan happened: count the five minutes again. */
    public void onActivity() {
        // Removing before posting keeps at most one finisher pending, so the delay always counts
        // from the latest call.
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, DELAY_MS);
    }

    public void onPause() {
        handler.removeCallbacks(finisher);
    }

    public void onResume() {
        onActivity();
    }

    /**
     * Only cancels the pending finisher; it does not finish the activity.
     */
    public void shutdown() {
        handler.removeCallbacks(finisher);
    }
}
