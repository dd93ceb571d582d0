/*
 * Process-wide holder that posts notification display onto the main thread, creating one shared
 * FloatNotifyWindow on first use and reusing it for later calls. getInstance has to run before
 * showNotification, because the window is built from appContext, which only the constructor sets.
 */
package com.dalronix.recipes.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class FloatNotifyManager {

	private static FloatNotifyManager instance;
	private static Context appContext;
	private static Handler handler;
    private static FloatNotifyWindow notifyWindow;
    
	private static boolean isQueued = false;
	private static boolean isDisplayed = false;
	
    private FloatNotifyManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static FloatNotifyManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatNotifyManager.class) {
                if (instance == null) {
                    instance = new FloatNotifyManager(context);
                }
            }
        }
        return instance;
    }

    public static void showNotification(byte channel, final Intent intent, final String title, final String text) {
		// The Handler is made on the first call and bound to the main looper, so the window work
		// runs on the UI thread whatever thread calls in.
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (notifyWindow == null) {
					notifyWindow = new FloatNotifyWindow(appContext);
				}

				notifyWindow.setContent(intent, title, text);
				notifyWindow.show();
			}
		});
	}
}
