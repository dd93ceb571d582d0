package com.beldedor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network type codes: -1 none, 0 unknown, 1 wifi, 2/3/4 mobile 2G/3G/4G.
 */
public class NetworkType {

    /**
     * Get current network name.
     *
     * @param context the context
     * @return network name, for example "WIFI"
     */
    public static String getNetworkName(Context context) {
        // "NA" is also the name of code 0, so the result cannot tell an unknown mobile subtype
        // from an unrecognized code.
        return getNetworkNameOrDefault(context, "NA");
    }

    /**
     * Get current network name, or the given default for an unrecognized type code.
     *
     * @param context the context
     * @param defaultNetworkName the default network name
     * @return network name
     */
    public static String getNetworkNameOrDefault(Context context, String defaultNetworkName) {
        int type = detectNetworkType(context);
        return networkNameFromType(type, defaultNetworkName);
    }

    /**
     * Get network code.
     *
     * @param context the context
     * @return network code
     */
    public static int getNetworkCode(Context context) {
        return detectNetworkType(context);
    }

    /**
     * Codes -1 to 4 always map to fixed names; only codes outside that range return defaultName.
     * Code 0 gives "NA" whatever the default is.
     */
    public static String networkNameFromType(int type, String defaultName) {
        String name;
        switch (type) {
            case -1:
                name = "NONE";
                break;
            case 0:
                name = "NA";
                break;
            case 1:
                name = "WIFI";
                break;
            case 2:
                name = "2G";
                break;
            case 3:
                name = "3G";
                break;
            case 4:
                name = "4G";
                break;
            default:
                name = defaultName;
                break;
        }

        return name;
    }

    /**
     * Returns one of -1, 0, 1, 2, 3 or 4. The context must supply a ConnectivityManager, since cm
     * is used directly.
     */
    public static int detectNetworkType(Context context) {
        int networkType;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is checked first, so a device with both Wi-Fi and mobile data reports 1.
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (ni != null && ni.isConnectedOrConnecting()) {
            networkType = 1;
        } else {
            ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Mobile data counts only when it is available and connected or connecting; otherwise
            // the result is -1.
            if (ni == null || !ni.isAvailable() || !ni.isConnectedOrConnecting()) {
                networkType = -1;
            } else {
                // Map the mobile subtype to its generation
                switch (ni.getSubtype()) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        networkType = 2;
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                    case 17:
                    case 18:
                        networkType = 3;
                        break;
                    // Only subtype 13 yields 4.
                    case 13:
                        networkType = 4;
                        break;
                    // Any subtype not listed, including newer ones, is reported as 0 (unknown).
                    default:
                        networkType = 0;
                }
            }
        }

        return networkType;
    }
}
