/*
 * Brings up the native data core in the way the app's startup does, and gives tests ways to wait
 * on its asynchronous work. start installs an analytics implementation that records calls into
 * events, sets the thread factory, event looper, HTTP client, directories and locale, and only
 * then calls onAppStarted. Both await and settle drain the main looper, where the core's callbacks
 * land; await polls a condition, while settle waits on the worker pool.
 */
package com.dalronix.recipes.nativelib;

import android.app.Application;
import android.os.Looper;

import com.norbelor.nativelib.AppLifecycleListener;
import com.norbelor.nativelib.NativeFlags;
import com.norbelor.nativelib.platform.AsyncTask;
import com.norbelor.nativelib.platform.DefaultEventLooper;
import com.norbelor.nativelib.platform.DefaultHttpClient;
import com.norbelor.nativelib.platform.DefaultThreadFactory;
import com.norbelor.nativelib.platform.PlatformAnalytics;
import com.norbelor.nativelib.platform.PlatformServicesProxy;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Joins the core as App.onCreate does, with the stand-in server in-process. */
final class CoreSetup {
    /** Events handed to the analytics, as "kind name". */
    static final ArrayList<String> events = new ArrayList<>();

    static void start() throws Exception {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Cleared on each start, so a test sees only its own events.
        events.clear();
        AppLifecycleListener lifecycle = AppLifecycleListener.Create("com.dalronix.recipes", 1049);
        PlatformServicesProxy.setAnalyticsImpl(new PlatformAnalytics() {
            @Override
            public void trackEvent(String eventName, HashMap<String, String> params) {
                // Each record is the kind, a space and the event name; the parameters are dropped.
                events.add("event " + eventName);
            }

            @Override
            public void startTrackingEvent(String eventName, HashMap<String, String> params) {
                events.add("start " + eventName);
            }

            @Override
            public void stopTrackingEvent(String eventName, HashMap<String, String> params) {
                events.add("stop " + eventName);
            }

            @Override
            public void setUserId(String userId) {
            }

            @Override
            public void setGender(boolean isMale) {
            }
        });
        NativeFlags.setDebugFlag(false);
        PlatformServicesProxy.initThreadFactory(DefaultThreadFactory.getInstance());
        PlatformServicesProxy.initEventLooper(DefaultEventLooper.getInstance());
        PlatformServicesProxy.initHttpClient(DefaultHttpClient.getInstance(app));
        PlatformServicesProxy.setFilesDir(app.getFilesDir().getAbsolutePath());
        // The file name only serves to reach its parent, the databases directory.
        PlatformServicesProxy.setDatabasesDir(app.getDatabasePath("test.db").getParentFile().getAbsolutePath());
        PlatformServicesProxy.setLocale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
        // Runs last, after every service and directory above has been set.
        lifecycle.onAppStarted();
    }

    /** Starts the stand-in server, waiting while another test run on this machine holds its port. */
    static void startServer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                StubServer.start(StubServer.PORT);
                return;
            } catch (java.net.BindException e) {
                // Attempts 0 through 300 make 301 tries one second apart, so about five minutes of
                // waiting before the bind failure is rethrown.
                if (i == 300) throw e;
                Thread.sleep(1000);
            }
        }
    }

    /** Runs the main looper until done answers true (at most 10 s). */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Draining before each check lets callbacks posted to the main thread update the state
            // the condition reads; the condition is polled every 10 ms.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(10);
        }
        // Reached only after the 10 s deadline passes, which fails the test with "timed out".
        assertTrue("timed out", false);
    }

    /** Lets the pool's pending work finish, and runs what it posted, a few rounds over. */
    static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            // The marker task only counts down the latch, and the test fails if it has not run
            // within 10 s. The three rounds cover work that queues further work once it runs.
            PlatformServicesProxy.threadFactory().startFromPool(new AsyncTask() {
                @Override
                public void execute() {
                    done.countDown();
                }
            });
            assertTrue(done.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private CoreSetup() {
    }
}
