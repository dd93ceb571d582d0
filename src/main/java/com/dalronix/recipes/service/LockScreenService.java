/*
 * Service that, while it runs, listens for the screen turning off and then opens LockActivity,
 * provided the lock screen is enabled in AppPreferences and AppUtils reports that overlays cannot
 * be drawn. The receiver is registered in onCreate and unregistered in onDestroy, so it lives as
 * long as the service instance. startLockActivity is static, so other code can open the same
 * activity with its own screen-on flag.
 */
package com.dalronix.recipes.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dalronix.recipes.LockActivity;
import com.dalronix.recipes.ads.AppPreferences;
import com.dalronix.recipes.image.AppUtils;

public class LockScreenService extends Service {

    private IntentFilter screenFilter;
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only admits ACTION_SCREEN_OFF, so the action check comes last and the
            // preference lookup runs on every delivered broadcast.
            if (AppPreferences.getInstance(context).isLockScreenEnabled()
                    && !AppUtils.canDrawOverlays(getApplicationContext())
                    && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                startLockActivity(context, false);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        if (screenFilter == null) {
            screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        }

        registerReceiver(screenOffReceiver, screenFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void startLockActivity(Context context, boolean screenOn) {
        Intent intent = new Intent(context, LockActivity.class);
        // NEW_TASK is required because the caller's context here is a service or receiver context,
        // not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The flag travels under the ACTION_SCREEN_ON string as its extra key; the screen-off path
        // above always passes false.
        intent.putExtra(Intent.ACTION_SCREEN_ON, screenOn);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(screenOffReceiver);
    }
}
