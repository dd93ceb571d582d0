/*
 * Reacts to each broadcast it receives by starting LockScreenService and asking
 * NotificationService for a schedule, but drops a connectivity-change broadcast that reports no
 * connection.
 */
package com.dalronix.recipes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.norbelor.lib.net.NetworkUtils;
import com.dalronix.recipes.service.LockScreenService;
import com.dalronix.recipes.service.NotificationService;

public class MyReceiver extends BroadcastReceiver {

	private static final String TAG = MyReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i(TAG, "Action received: " + action);

		// Only connectivity changes are filtered here; any other action, and a connectivity change
		// while connected, reaches both calls below.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
				&& !NetworkUtils.isConnected(context)) {
			return;
		}

		context.startService(new Intent(context, LockScreenService.class));

		// request schedule
		NotificationService.requestSchedule(context);
	}
}
