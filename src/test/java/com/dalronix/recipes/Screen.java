package com.dalronix.recipes;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a person would, for the start and the tests: activities come to the front as the app
 * starts them, in their launch modes; views are found by their id names among those shown, in the front
 * activity's window and the windows over it.
 */
public final class Screen {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<ActivityController<? extends Activity>, Intent> requests = new HashMap<>();
    private Intent outside;
    private boolean live, away;
    private Device device;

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
        return todaysRecipe("name");
    }

    /** A field of today's first recipe as the stand-in server answers it. */
    public static String todaysRecipe(String field) throws Exception {
        try (InputStream in = new URL(app().getString(R.string.server_base_url) + "content/today").openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("items")
                    .getJSONObject(0).getJSONObject("recipe").getString(field);
        }
    }

    /** Starts the server, then the launcher activity, as Android would. */
    public static Screen launch() throws Exception {
        return new Screen().start();
    }

    /** Starts the server, then the launcher activity, as Android would. */
    public Screen start() throws Exception {
        startServer();
        return open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public Screen open(Intent intent) throws Exception {
        return open(intent, false);
    }

    /** Opens the activity; one started for a result hands its result back when it finishes. */
    private Screen open(Intent intent, boolean forResult) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        away = false;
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
     * Makes the screen live, as on a device (the start): frames come and are drawn as time passes (not all at
     * once), so that animations and scrolls run; lists scroll as a swipe; only what is on the screen prints,
     * and taps go to it first.
     */
    public Screen live() {
        live = true;
        ShadowChoreographer.setPaused(true);
        return this;
    }

    /** Plays the device's part as well (the start): see {@link Device}; what it reports prints to out. */
    public Screen device(PrintStream out) throws Exception {
        device = new Device(this, out);
        return this;
    }

    public Device device() {
        return device;
    }

    /**
     * Lets a second of the app's time pass on the main looper while background work answers, and brings a
     * started activity to the front.
     */
    public Screen settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            if (device != null) device.runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (live && current() != null && !away) draw();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app()).getNextStartedActivity()) != null; ) start(started);
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            close(stack.pop(), true);
            if (stack.isEmpty()) break;
            stack.peek().restart().resume();
        }
        if (device != null) device.report();
        return this;
    }

    /** Destroys an activity taken off the stack; one started for a result hands it to the one now on top. */
    private void close(ActivityController<? extends Activity> done, boolean resumed) {
        Intent request = requests.remove(done);
        if (resumed) done.pause().stop();
        done.destroy();
        if (request != null && !stack.isEmpty()) {
            shadowOf(stack.peek().get()).receiveResult(request, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
        }
    }

    /**
     * An activity that the app started: one of another app is handed to the device; one of ours comes to the
     * front, or an existing one takes the intent where its launch mode or the intent's flags say so.
     */
    private void start(Intent started) throws Exception {
        boolean forResult = false;
        for (ShadowActivity.IntentForResult r; (r = shadowOf(app()).getNextStartedActivityForResult()) != null; ) {
            if (r.intent.filterEquals(started)) {
                forResult = r.requestCode >= 0;
                break;
            }
        }
        ComponentName ours = ours(started);
        if (ours == null) {
            outside = started;
            if (device != null) device.outside(started, forResult, current());
            return;
        }
        Intent intent = new Intent(started).setComponent(ours);
        int mode = app().getPackageManager().getActivityInfo(ours, 0).launchMode;
        ActivityController<? extends Activity> existing = null;
        for (ActivityController<? extends Activity> c : stack) {
            if (existing == null && c.get().getClass().getName().equals(ours.getClassName()) && !c.get().isFinishing()) existing = c;
        }
        boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean clearTop = mode == ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        if (existing == null || !(clearTop || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE || singleTop && existing == stack.peek())) {
            leave();
            open(intent, forResult);
            return;
        }
        if (existing == stack.peek() && !away) {
            existing.pause();
        } else {
            leave();
            if (mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
                // an activity alone in its task: the task comes to the front
                stack.remove(existing);
                stack.push(existing);
            }
            while (stack.peek() != existing) {
                ActivityController<? extends Activity> above = stack.pop();
                above.get().finish();
                close(above, false);
            }
            existing.restart();
        }
        away = false;
        existing.newIntent(intent).resume();
        settle();
    }

    /** The activity of ours that the intent names or that its filters match, or null for another app's. */
    private static ComponentName ours(Intent intent) {
        ComponentName c = intent.getComponent();
        if (c == null && !Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            ResolveInfo r = app().getPackageManager().resolveActivity(intent, 0);
            if (r != null) c = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
        }
        return c != null && c.getPackageName().equals(app().getPackageName()) ? c : null;
    }

    /** The front activity goes to the background, as another one covers it (nothing when the app is away). */
    private void leave() {
        if (!stack.isEmpty() && !away) stack.peek().pause().stop();
    }

    /** The Home key: the system closes its dialogs with the reason "homekey", and the app goes to the background. */
    public Screen home() throws Exception {
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        stack.peek().userLeaving().pause().saveInstanceState(new Bundle()).stop();
        away = true;
        return settle();
    }

    /** The app comes back from the background, as when its icon is tapped again. */
    public Screen comeBack() throws Exception {
        if (!away) return this;
        away = false;
        stack.peek().restart().resume();
        return settle();
    }

    /** A link that another app (a browser, a chat) hands to the device: the activity whose filter matches opens. */
    public Screen link(String uri) throws Exception {
        app().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return settle();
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

    /**
     * Scrolls a list until position N shows (other views: by N pixels). Live, a finger drags the list, at
     * least once and towards its end when N already shows, and lifts it at rest, as a person scrolls.
     */
    public Screen scroll(String idName, int by) throws Exception {
        View v = find(idName);
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            int to = Math.max(0, Math.min(by, list.getAdapter().getItemCount() - 1));
            if (!live) list.scrollToPosition(to);
            for (int i = 0; live && i < 50; i++) {
                int n = list.getChildCount();
                int first = n == 0 ? 0 : list.getChildAdapterPosition(list.getChildAt(0));
                int last = n == 0 ? -1 : list.getChildAdapterPosition(list.getChildAt(n - 1));
                int towards = to > last || (i == 0 && to >= first) ? 1 : to < first ? -1 : 0;
                boolean down = list.getLayoutManager().canScrollVertically();
                if (towards == 0 || i > 0 && !(down ? list.canScrollVertically(towards) : list.canScrollHorizontally(towards))) break;
                int length = (down ? list.getHeight() : list.getWidth()) / 2;
                finger(list, down ? 0 : -towards * length, down ? -towards * length : 0, false);
                settle();
            }
        } else if (v instanceof AbsListView) ((AbsListView) v).setSelection(Math.max(0, by));
        else v.scrollBy(0, by);
        return settle();
    }

    /** A finger on the view moves by (dx, dy) and lifts, as a drag. */
    public Screen drag(String idName, int dx, int dy) throws Exception {
        finger(find(idName), dx, dy, false);
        return settle();
    }

    /** A quick swipe over the view, as turns a pager: left shows the next page, right the one before. */
    public Screen swipe(String idName, boolean left) throws Exception {
        View v = find(idName);
        finger(v, (left ? -3 : 3) * v.getWidth() / 5, 0, true);
        return settle();
    }

    /** A finger taps the point (x, y) of the screen, in the window shown there. */
    public Screen touch(int x, int y) throws Exception {
        List<View> windows = active();
        View window = windows.get(windows.size() - 1);
        for (View w : windows) {
            int[] at = origin(w);
            if (x >= at[0] && y >= at[1] && x < at[0] + w.getWidth() && y < at[1] + w.getHeight()) window = w;
        }
        int[] at = origin(window);
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - at[0], y - at[1], 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - at[0], y - at[1], 0));
        return settle();
    }

    /**
     * A finger put down on the middle of the view's shown part moves by (dx, dy) in small steps through its
     * window, as a device sends touches: first by a pixel, so that the view under it may claim the touch
     * before a parent does; quick lifts at speed (a fling), others after a rest.
     */
    private static void finger(View v, int dx, int dy, boolean quick) {
        View window = v.getRootView();
        Rect shown = new Rect();
        v.getGlobalVisibleRect(shown);
        float x = shown.exactCenterX(), y = shown.exactCenterY();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + Math.signum(dx), y + Math.signum(dy), 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        long up = t + (quick ? 120 : 1000);
        if (!quick) window.dispatchTouchEvent(MotionEvent.obtain(t, up - 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The Back key, down and up, through the window that has the key focus, as a device sends it. */
    public Screen back() throws Exception {
        List<View> windows = active();
        View window = windows.get(windows.size() - 1);
        for (View w : windows) {
            if ((params(w).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) window = w;
        }
        long t = SystemClock.uptimeMillis();
        window.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        window.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        return settle();
    }

    /**
     * The windows that show, bottom to top: the front activity's, then the dialogs and popups that it shows
     * and the app's windows over other apps.
     */
    private List<View> windows() {
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                Screen.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        View decor = current().getWindow().getDecorView();
        List<View> shown = new ArrayList<>();
        if (!away) shown.add(decor);
        for (View v : new ArrayList<>(views)) {
            int type = params(v).type;
            boolean over = type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW
                    || !away && type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION && owner(v) == current();
            if (v != decor && over && v.getVisibility() == View.VISIBLE) shown.add(v);
        }
        return shown;
    }

    /** The windows that take touches, bottom to top: the top one, and those under it down to the first modal one. */
    private List<View> active() {
        List<View> windows = windows();
        int from = windows.size() - 1;
        while (from > 0 && (params(windows.get(from)).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) != 0) from--;
        return windows.subList(Math.max(0, from), windows.size());
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private static Activity owner(View window) {
        Context c = window.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** Where the window stands on the screen, from its gravity and offsets. */
    private int[] origin(View window) {
        WindowManager.LayoutParams p = params(window);
        View screen = current().getWindow().getDecorView();
        int h = p.gravity & Gravity.HORIZONTAL_GRAVITY_MASK, v = p.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int x = h == Gravity.CENTER_HORIZONTAL ? (screen.getWidth() - window.getWidth()) / 2 + p.x
                : h == Gravity.RIGHT ? screen.getWidth() - window.getWidth() - p.x : p.x;
        int y = v == Gravity.CENTER_VERTICAL ? (screen.getHeight() - window.getHeight()) / 2 + p.y
                : v == Gravity.BOTTOM ? screen.getHeight() - window.getHeight() - p.y : p.y;
        return window == screen ? new int[2] : new int[]{x, y};
    }

    /** The front window: the top one that takes touches. */
    public View root() {
        List<View> windows = active();
        return windows.get(windows.size() - 1);
    }

    /**
     * The shown view with that id name, or else the one that shows that text (live: one on the screen first),
     * in the windows that take touches, top first; fails when none shows.
     */
    public View find(String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        List<View> windows = active();
        View v = null;
        for (int i = live ? 0 : 1; i < 4 && v == null; i += live ? 1 : 2) {
            if (i < 2 && id == 0) continue;
            for (int w = windows.size() - 1; w >= 0 && v == null; w--) {
                v = findShown(windows.get(w), i < 2 ? id : 0, idName, i % 2 == 0);
            }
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

    /** What the screen shows: each visible view's id name and text, a line each, window by window. */
    public String text() {
        StringBuilder out = new StringBuilder("== " + (away ? "home screen" : current().getClass().getSimpleName()) + "\n");
        for (View w : active()) {
            int type = params(w).type;
            if (w != current().getWindow().getDecorView()) {
                out.append(type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW ? "-- window over other apps\n"
                        : type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW ? "-- popup\n" : "-- dialog\n");
            }
            print(w, "", out, live);
        }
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

    /** Saves a PNG of the screen: the front activity, with the windows over it where they stand (dimmed behind a dialog). */
    public void shot(String file) throws Exception {
        Bitmap bitmap = draw();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Draws a frame, as a device does after each change (views that scroll or animate go on as they draw). */
    private Bitmap draw() {
        View v = current().getWindow().getDecorView();
        for (View w : windows()) {
            // the frame's time, which a device's renderer sets and animations step by
            Object attached = ReflectionHelpers.getField(w, "mAttachInfo");
            if (attached != null) ReflectionHelpers.setField(attached, "mDrawingTime", SystemClock.uptimeMillis());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View w : windows()) {
            if ((params(w).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(0x99000000);
            int[] at = origin(w);
            canvas.save();
            canvas.translate(at[0], at[1]);
            w.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }
}
