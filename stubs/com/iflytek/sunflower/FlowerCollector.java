// Stand-in for the iFlytek speech SDK's analytics (not served): events are not collected.
package com.iflytek.sunflower;

import android.content.Context;

public class FlowerCollector {
    public static void onEvent(Context context, String eventId) {
    }
}
