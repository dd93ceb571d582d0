/*
 * Keeps one process-wide connectivity watcher. init reads the current network state and registers
 * a receiver for connectivity broadcasts on the application context. Each broadcast becomes a call
 * to every registered ConnectionListener, giving the new availability and whether it differs from
 * the last value seen. Listeners can be added and removed from any thread, since the list is
 * guarded by its own lock.
 */
package com.beldedor.analytics.network.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.beldedor.analytics.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches connectivity once init has run, and tells the registered listeners about each change.
 */
public class DeviceInfoManager {
    private static final DeviceInfoManager instance = new DeviceInfoManager();

    private final List<ConnectionListener> listeners = new ArrayList<ConnectionListener>();
    private boolean initialized;
    private boolean lastAvailable;

    protected DeviceInfoManager() {
    }

    public static DeviceInfoManager getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Synchronized with the initialized flag, so a second call from any thread returns without
     * registering a second receiver. The application context is used so the registration does not
     * depend on the lifetime of the passed context.
     */
    public synchronized void init(Context context) {
        if (initialized) return;
        final Context appContext = context.getApplicationContext();
        // The connectivity broadcast is sticky, so registering delivers it at once; seeding
        // lastAvailable here makes that first call report changed as false unless the state really
        // differs.
        lastAvailable = AppUtils.isNetworkAvailable(appContext);
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onConnectivity(AppUtils.isNetworkAvailable(appContext));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        initialized = true;
    }

    public void register(ConnectionListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unregister(ConnectionListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private void onConnectivity(boolean available) {
        boolean changed = available != lastAvailable;
        lastAvailable = available;
        // Listeners are called on a copy taken under the lock. A listener can then register or
        // unregister itself inside its callback without a ConcurrentModificationException, and the
        // lock is not held while listeners run.
        List<ConnectionListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<ConnectionListener>(listeners);
        }
        for (ConnectionListener l : copy) {
            l.onConnectionChanged(available, changed);
        }
    }
}
