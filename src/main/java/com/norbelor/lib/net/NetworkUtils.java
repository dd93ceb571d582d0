/*
 * Answers connectivity questions about the device's active network. Each check has a Context
 * overload, which fetches NetworkInfo from ConnectivityManager, and a NetworkInfo overload, which
 * does the test itself. A null NetworkInfo counts as not connected.
 */
package com.norbelor.lib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isWifi(Context context) {
        return isWifi(getActiveNetworkInfo2(context));
    }

    public static boolean isWifi(NetworkInfo networkInfo) {
        // A network that is still connecting also counts, and the null check inside
        // isConnectedOrConnecting() runs before getType() is called.
        return isConnectedOrConnecting(networkInfo) && (ConnectivityManager.TYPE_WIFI == networkInfo.getType());
    }

    public static boolean isConnected(NetworkInfo networkInfo) {
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isConnected(getActiveNetworkInfo2(context));
    }

    public static boolean isConnectedOrConnecting(Context context) {
        return isConnectedOrConnecting(getActiveNetworkInfo2(context));
    }

    public static boolean isConnectedOrConnecting(NetworkInfo networkInfo) {
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no active network, which every check above treats as
        // disconnected.
        return connectivityManager.getActiveNetworkInfo();
    }
}
