/*
 * Robolectric checks that version strings are compared part by part as numbers, and that the
 * network helper reads Android's active network to tell no network, Wi-Fi and mobile apart.
 */
package com.calteren.customer.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void compareVersionGoesNumberByNumber() {
        // 1.10 above 1.9 shows that parts are compared as numbers; as text, "10" would sort before
        // "9".
        assertTrue(Utils_Version.compareVersion("1.10", "1.9") > 0);
        assertTrue(Utils_Version.compareVersion("1.2", "1.2.1") < 0);
        // Trailing zero parts are expected to compare equal to missing ones, so 2.0.0 equals 2.
        assertEquals(0, Utils_Version.compareVersion("2.0.0", "2"));
    }

    @Test
    public void networkAnswersNoneWifiAndMobile() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Utils_NetworkConnected network = new Utils_NetworkConnected(context);

        // A null active network must read as not connected.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(network.isNetworkConnected());

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(network.isNetworkConnected());
        // The test expects isWifiOrLiuLiang to be true on Wi-Fi and false on mobile data.
        assertTrue(network.isWifiOrLiuLiang(context));

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(network.isNetworkConnected());
        assertFalse(network.isWifiOrLiuLiang(context));
    }
}
