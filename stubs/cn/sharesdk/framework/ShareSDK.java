// Stand-in for ShareSDK (not served): a share and sign-in service that is not reachable here.
package cn.sharesdk.framework;

import android.content.Context;

import com.mob.MobSDK;

public class ShareSDK {
    public static void initSDK(Context context) {
        MobSDK.init(context);
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
