package com.dalronix.recipes;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dalronix.recipes.adapter3.ViewHolderFactory;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.AdHelper;
import com.dalronix.recipes.nativelib.RecipeMainHandle;
import com.norbelor.nativelib.AppLifecycleListener;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a person would, for the start and the tests: activities come to the front as the app
 * starts them, views are found by their id names among those shown.
 */
public final class Screen {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<ActivityController<? extends Activity>, Intent> requests = new HashMap<>();
    private Intent outside;
    private boolean live;

    /**
     * Starts the stand-in server on the port that the base-URL setting names (waiting while another run holds
     * it), and gives the device the sticky battery state that a real one always holds. The device class and the
     * view holders that the app keeps for the process start afresh, as in a new process. Robolectric's MediaPlayer
     * reads no bytes: each video stream plays for a minute.
     */
    public static void startServer() throws Exception {
        reset(AppUtils.class, "checked", false);
        reset(ViewHolderFactory.class, "instance", null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        int port = new URL(app().getString(R.string.server_base_url)).getPort();
        for (int i = 0; ; i++) {
            try {
                StubServer.start(port);
                return;
            } catch (BindException e) {
                if (i == 300) throw e;
                Thread.sleep(1000);
            }
        }
    }

    /**
     * The app has run before with the server up: App's start-up fetches (the app configuration, the ad
     * configuration), made before a test could start the server, are made again and their answers kept on the device.
     */
    public static void appRanBefore() throws Exception {
        startServer();
        AppLifecycleListener.Create("com.dalronix.recipes", 1049).onAppStarted();
        AdHelper.fetchConfig("", "", 1049);
        for (int i = 0; i < 200 && (RecipeMainHandle.create(false, null, false).timeToPostNotification((byte) 3) != 12
                || AdHelper.getPlacements(AdHelper.PLACEMENT_ID_LOCK_SCREEN_NATIVE).isEmpty()); i++) {
            Thread.sleep(20);
        }
    }

    static void reset(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The name of today's first recipe as the stand-in server answers it (its picks follow the date). */
    public static String todaysRecipe() throws Exception {
        try (InputStream in = new URL(app().getString(R.string.server_base_url) + "content/today").openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("items")
                    .getJSONObject(0).getJSONObject("recipe").getString("name");
        }
    }

    /** Starts the server, then the launcher activity, as Android would. */
    public static Screen launch() throws Exception {
        startServer();
        return new Screen().open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public Screen open(Intent intent) throws Exception {
        return open(intent, false);
    }

    /** Opens the activity; one started for a result hands its result back when it finishes. */
    private Screen open(Intent intent, boolean forResult) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(type, intent).setup());
        if (forResult) requests.put(stack.peek(), intent);
        settle();
        return this;
    }

    /** Hands a new intent to the front activity, as Android does for a single-top or reordered activity. */
    public Screen newIntent(Intent intent) throws Exception {
        stack.peek().newIntent(intent);
        return settle();
    }

    /** The last intent handed to another app (a share sheet, the camera), or null. */
    public Intent outside() {
        return outside;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /**
     * Makes the screen live, as on a device (the start): frames are drawn as time passes, so that animations
     * and scrolls run; lists scroll as a swipe; only what is on the screen prints, and taps go to it first.
     */
    public Screen live() {
        live = true;
        return this;
    }

    /**
     * Lets a second of the app's time pass on the main looper while background work answers, and brings a
     * started activity to the front.
     */
    public Screen settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (live && current() != null) draw();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app()).getNextStartedActivity();
        if (started != null && started.getComponent() == null) outside = started;
        if (started != null && started.getComponent() != null) {
            boolean forResult = false;
            for (ShadowActivity.IntentForResult r; (r = shadowOf(app()).getNextStartedActivityForResult()) != null; ) {
                if (r.intent.filterEquals(started)) {
                    forResult = r.requestCode >= 0;
                    break;
                }
            }
            if (!stack.isEmpty()) stack.peek().pause().stop();
            open(started, forResult);
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            Intent request = requests.remove(done);
            done.pause().stop().destroy();
            if (stack.isEmpty()) break;
            if (request != null) {
                shadowOf(stack.peek().get()).receiveResult(request, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
            }
            stack.peek().restart().resume();
        }
        return this;
    }

    /** Taps the view with that id name, or else the one that shows that text (its clickable parent, as a finger would). */
    public Screen tap(String idName) throws Exception {
        View v = find(idName);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        return settle();
    }

    public Screen type(String idName, String text) throws Exception {
        ((TextView) find(idName)).setText(text);
        return settle();
    }

    public Screen scroll(String idName, int by) throws Exception {
        View v = find(idName);
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            int to = Math.max(0, Math.min(by, list.getAdapter().getItemCount() - 1));
            if (live) list.smoothScrollToPosition(to);
            else list.scrollToPosition(to);
        } else if (v instanceof AbsListView) ((AbsListView) v).setSelection(Math.max(0, by));
        else v.scrollBy(0, by);
        return settle();
    }

    public Screen back() throws Exception {
        Dialog dialog = shownDialog();
        if (dialog != null) dialog.onBackPressed();
        else current().onBackPressed();
        return settle();
    }

    /** The latest dialog, while it shows over the front activity. */
    private Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        Context c = dialog.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c == current() ? dialog : null;
    }

    /** The front window: a dialog that shows, else the front activity. */
    public View root() {
        Dialog dialog = shownDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /**
     * The shown view with that id name, or else the one that shows that text (live: one on the screen first);
     * fails when none shows.
     */
    public View find(String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        View v = null;
        for (int i = live ? 0 : 1; i < 4 && v == null; i += live ? 1 : 2) {
            if (i < 2 && id == 0) continue;
            v = findShown(root(), i < 2 ? id : 0, idName, i % 2 == 0);
        }
        if (v == null) throw new IllegalArgumentException("no view shown with id " + idName);
        return v;
    }

    /** Whether the view shows: visible, and (onScreen) on the screen, not an off-screen page or a row scrolled away. */
    private static boolean shows(View v, boolean onScreen) {
        return v.getVisibility() == View.VISIBLE && (!onScreen || v.getGlobalVisibleRect(new Rect()));
    }

    private static View findShown(View v, int id, String text, boolean onScreen) {
        if (!shows(v, onScreen)) return null;
        if (id != 0 ? v.getId() == id : v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findShown(g.getChildAt(i), id, text, onScreen);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What the screen shows: each visible view's id name and text, a line each. */
    public String text() {
        StringBuilder out = new StringBuilder("== " + current().getClass().getSimpleName() + "\n");
        print(root(), "", out, live);
        return out.toString();
    }

    private static void print(View v, String indent, StringBuilder out, boolean onScreen) {
        if (!shows(v, onScreen)) return;
        String name = null;
        if (v.getId() > 0) {
            try {
                name = app().getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                // an id made in code has no name
            }
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        boolean shown = name != null || (text != null && text.length() > 0);
        if (shown) out.append(indent).append(name == null ? "-" : name)
                .append(text == null ? "" : " \"" + text + "\"").append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), shown ? indent + "  " : indent, out, onScreen);
        }
    }

    /** Saves a PNG of the screen: the front activity, with a dialog that shows centred over it, dimmed. */
    public void shot(String file) throws Exception {
        Bitmap bitmap = draw();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Draws a frame, as a device does after each change (views that scroll or animate go on as they draw). */
    private Bitmap draw() {
        View v = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((v.getWidth() - d.getWidth()) / 2f, (v.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        return bitmap;
    }
}
