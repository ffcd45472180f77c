// Stand-in for ShareSDK (not served): a sign-in platform; its app counts as installed when com.tencent.mm is,
// and there is no sign-in service to reach, so no account is ever signed in.
package cn.sharesdk.framework;

import android.content.pm.PackageManager;

import com.mob.MobSDK;

public class Platform {
    private static final int ACTION_SHOW_USER = 1;
    private final String name;
    private PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public boolean isClientValid() {
        try {
            MobSDK.getContext().getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isAuthValid() {
        return false;
    }

    public void SSOSetting(boolean disable) {
    }

    public void removeAccount(boolean removeCookie) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        listener.onError(this, ACTION_SHOW_USER, new IllegalStateException("no sign-in service for " + name));
    }

    public PlatformDb getDb() {
        return new PlatformDb();
    }
}
