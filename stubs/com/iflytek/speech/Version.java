// Stand-in for the iFlytek speech SDK (not served): this stand-in SDK's own fixed version.
package com.iflytek.speech;

public class Version {
    public static String getVersionName() {
        return "1.0.0";
    }
}
