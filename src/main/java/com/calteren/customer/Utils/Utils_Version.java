package com.calteren.customer.Utils;

public class Utils_Version {
    /**
     * Compares dotted versions number by number, a missing part counting as 0: negative when a is
     * older than b, 0 when equal, positive when newer. "1.10" is newer than "1.9".
     */
    public static int compareVersion(String a, String b) {
        String[] left = a.trim().split("\\.");
        String[] right = b.trim().split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt(left[i]) : 0;
            int r = i < right.length ? Integer.parseInt(right[i]) : 0;
            if (l != r) {
                return l - r;
            }
        }
        return 0;
    }
}
