/*
 * Checks isWifi, isConnected and isConnectedOrConnecting in NetworkUtils against the active
 * network reported by Robolectric's ConnectivityManager shadow. Each test sets the active
 * NetworkInfo first and then queries the methods with the application context.
 */
package com.norbelor.lib.net;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets what the shadow reports as the active network for the rest of the test, where null
     * means there is none.
     */
    private void setActive(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * The detailed state follows the coarse one: CONNECTED maps to CONNECTED, and any other state
     * maps to CONNECTING. The subtype is 0 and the network is marked available.
     */
    private static NetworkInfo network(int type, NetworkInfo.State state) {
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.CONNECTING;
        return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
    }

    @Test
    public void tellsWifiFromMobile() {
        setActive(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isWifi(context));
        assertTrue(NetworkUtils.isConnected(context));

        setActive(network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        assertFalse(NetworkUtils.isWifi(context));
        // A connected mobile network passes connected-or-connecting while isWifi is false.
        assertTrue(NetworkUtils.isConnectedOrConnecting(context));
    }

    @Test
    public void connectingCountsOnlyForConnectedOrConnecting() {
        setActive(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING));
        assertTrue(NetworkUtils.isConnectedOrConnecting(context));
        assertFalse(NetworkUtils.isConnected(context));
    }

    @Test
    public void noActiveNetworkIsOffline() {
        // With no active network all three methods give false rather than failing.
        setActive(null);
        assertFalse(NetworkUtils.isConnectedOrConnecting(context));
        assertFalse(NetworkUtils.isConnected(context));
        assertFalse(NetworkUtils.isWifi(context));
    }
}
