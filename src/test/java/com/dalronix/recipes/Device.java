package com.dalronix.recipes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.dalronix.recipes.Screen.app;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part in the start, which Robolectric (the host) leaves out: the services that the app starts
 * run; an activity of another app prints (a store and a browser are installed), and the camera hands back a
 * plain picture; toasts, interstitial ads and notifications print, and notifications open when tapped; the
 * screen, the network, a boot, the clock and drawing over other apps are the person's to change.
 */
public final class Device {
    private final Screen screen;
    private final PrintStream out;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<String, Integer> lastStart = new HashMap<>();
    private final Map<Integer, Notification> shown = new HashMap<>();
    private final NetworkInfo network;
    private int startId, toasts, interstitials;
    private long minutes, skew;

    Device(Screen screen, PrintStream out) throws Exception {
        this.screen = screen;
        this.out = out;
        network = connectivity().getActiveNetworkInfo();
        install("com.android.vending/.Store", "market");
        install("com.android.browser/.Browser", "http", "https");
    }

    /** An app whose activity opens the links of those schemes, as a store and a browser do on a phone. */
    private static void install(String activity, String... schemes) throws Exception {
        ComponentName c = ComponentName.unflattenFromString(activity);
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        for (String scheme : schemes) filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(c, filter);
    }

    /** Runs each service that the app started, as Android does: created once, it takes each intent in turn. */
    @SuppressWarnings("unchecked")
    void runServices() throws Exception {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) continue;
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, c);
            }
            lastStart.put(name, ++startId);
            c.withIntent(intent).startCommand(0, startId);
        }
    }

    /** Whether an intent service still works on an intent that it was handed. */
    private boolean busy() {
        for (Map.Entry<String, ServiceController<? extends Service>> s : services.entrySet()) {
            Service service = s.getValue().get();
            if (service instanceof IntentService && shadowOf(service).getStopSelfId() != lastStart.get(s.getKey())) return true;
        }
        return false;
    }

    /**
     * Prints each toast that the app showed, each interstitial ad that showed (the ad stand-ins log its ad unit
     * or placement) and each notification that the app posted, since the last look.
     */
    void report() {
        List<Toast> shownToasts = shadowOf(app()).getShownToasts();
        for (; toasts < shownToasts.size(); toasts++) {
            out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shownToasts.get(toasts)), "text"));
        }
        List<ShadowLog.LogItem> ads = ShadowLog.getLogsForTag("InterstitialAd");
        for (; interstitials < ads.size(); interstitials++) out.println("> interstitial ad: " + ads.get(interstitials).msg);
        for (StatusBarNotification n : notifications().getActiveNotifications()) {
            Notification notification = n.getNotification();
            if (shown.put(n.getId(), notification) != notification) {
                Bundle extras = notification.extras;
                out.println("notification " + n.getId() + ": " + extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    /** Taps the notification in the shade: its content intent is sent, and an auto-cancel one goes. */
    public void tapNotification(int id) throws Exception {
        Notification n = shadowOf(notifications()).getNotification(id);
        if (n == null) throw new IllegalArgumentException("no notification " + id);
        if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) notifications().cancel(id);
        n.contentIntent.send();
        screen.settle();
    }

    /**
     * An activity of another app: it prints. The camera writes a plain picture where the intent asks and
     * answers OK; any other that was asked for a result answers cancelled, as when the person comes back.
     */
    void outside(Intent intent, boolean forResult, Activity from) throws Exception {
        StringBuilder line = new StringBuilder("> another app:");
        describe(line, intent);
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            line.append(" | chooser of:");
            describe(line, (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
        }
        out.println(line);
        int result = Activity.RESULT_CANCELED;
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && output != null) {
            Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xFFD08040);
            try (FileOutputStream file = new FileOutputStream(output.getPath())) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, file);
            }
            out.println("> the camera took a picture");
            result = Activity.RESULT_OK;
        }
        if (forResult && from != null) shadowOf(from).receiveResult(intent, result, null);
    }

    private static void describe(StringBuilder line, Intent intent) {
        if (intent == null) return;
        line.append(" action=").append(intent.getAction());
        if (intent.getData() != null) line.append(" data=").append(intent.getDataString());
        if (intent.getType() != null) line.append(" type=").append(intent.getType());
        Bundle extras = intent.getExtras();
        for (String key : new String[]{Intent.EXTRA_TEXT, Intent.EXTRA_EMAIL, Intent.EXTRA_SUBJECT, Intent.EXTRA_STREAM, MediaStore.EXTRA_OUTPUT}) {
            Object value = extras == null ? null : extras.get(key);
            if (value != null) line.append(' ').append(key.substring(key.lastIndexOf('.') + 1)).append("=\"")
                    .append(value instanceof String[] ? Arrays.toString((String[]) value) : value).append('"');
        }
    }

    /** The screen goes off or comes on. */
    public void screen(boolean on) throws Exception {
        app().sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        screen.settle();
    }

    /** Drawing over other apps is allowed or denied, as a person sets it in the device's settings. */
    public void overlay(boolean allow) {
        ShadowSettings.setCanDrawOverlays(allow);
    }

    /** The device has started: BOOT_COMPLETED goes to the receivers that the manifest names. */
    public void boot() throws Exception {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        screen.settle();
    }

    /** The network goes or comes back, and the system says so. */
    public void network(boolean on) throws Exception {
        shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        screen.settle();
    }

    /**
     * The clock moves on by the minutes, and each alarm that falls due fires, until the work that they start is
     * done. The wall clock moves for the whole process where the start runs under faketime (clock.file);
     * elsewhere only the alarms see it.
     */
    public void waitMinutes(long add) throws Exception {
        minutes += add;
        String clock = System.getProperty("clock.file");
        long before = System.currentTimeMillis();
        if (clock != null) Files.write(Paths.get(clock), ("+" + minutes * 60 + "\n").getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; clock != null && i < 30 && System.currentTimeMillis() - before < add * 60_000; i++) Thread.sleep(100);
        if (System.currentTimeMillis() - before < add * 60_000) skew += add * 60_000;
        ShadowSystemClock.advanceBy(Duration.ofMinutes(add));
        screen.settle();
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (int round = 0; round < 30; round++) {
            boolean fired = false;
            for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<>(shadowOf(alarms).getScheduledAlarms())) {
                boolean wall = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
                if (a.operation != null && a.triggerAtTime <= (wall ? now() : SystemClock.elapsedRealtime())) {
                    alarms.cancel(a.operation);
                    a.operation.send();
                    fired = true;
                }
            }
            if (!fired && !busy()) break;
            screen.settle();
        }
        out.println("the clock shows " + new Date(now()));
    }

    private long now() {
        return System.currentTimeMillis() + skew;
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
