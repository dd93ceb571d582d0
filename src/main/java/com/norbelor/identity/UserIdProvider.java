package com.norbelor.identity;

import android.content.Context;

import com.norbelor.stats.StatsAgent;

public class UserIdProvider {

    /**
     * The analytics user id, or null while there is none.
     */
    public static String getUserId(Context context) {
        return StatsAgent.getClientId();
    }
}
