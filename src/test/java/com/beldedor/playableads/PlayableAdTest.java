package com.beldedor.playableads;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldedor.playableads.listeners.AdConfigTask;
import com.beldedor.playableads.listeners.PlayableListener;
import com.beldedor.playableads.scene.model.AdInfo;
import com.beldedor.playableads.scene.model.BackgroundMusic;
import com.beldedor.playableads.scene.model.Gesture;
import com.beldedor.playableads.scene.model.Group;
import com.beldedor.playableads.scene.model.PlayableScene;
import com.beldedor.playableads.scene.model.Stage;
import com.beldedor.playableads.scene.view.BeldedorPlayableActivity;
import com.dalronix.recipes.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayableAdTest {

    static class Recorder implements PlayableListener {
        int loaded, failed, clicked, closed, played;

        @Override public void onLoaded() { loaded++; }
        @Override public void onPlayed() { played++; }
        @Override public void onLoadFailed() { failed++; }
        @Override public void onClosed() { closed++; }
        @Override public void onClicked() { clicked++; }
    }

    @Before
    public void startServer() throws Exception {
        Screen.startServer();
    }

    private static AdConfigTask load(String placement, Recorder recorder) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AdConfigTask ad = new AdConfigTask(app, placement);
        ad.setListener(recorder);
        ad.load();
        for (int i = 0; i < 200 && recorder.loaded + recorder.failed == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ad;
    }

    @Test
    public void loadsFromServerAndShowsThePlayableScene() throws Exception {
        Recorder recorder = new Recorder();
        AdConfigTask ad = load("home_spirit", recorder);
        assertEquals(1, recorder.loaded);
        assertTrue(ad.isReady());

        ad.show("cp_inter");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BeldedorPlayableActivity.class.getName(), started.getComponent().getClassName());
        BeldedorPlayableActivity activity = Robolectric.buildActivity(BeldedorPlayableActivity.class, started)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorder.played);

        // The first stage shows the downloaded images: the background (16x16) and the piece (64x32).
        List<ImageView> images = new ArrayList<>();
        collectImages(activity.getWindow().getDecorView(), images);
        ImageView piece = null;
        int backgrounds = 0;
        for (ImageView image : images) {
            int w = ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
            int h = ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight();
            if (w == 64 && h == 32) piece = image;
            if (w == 16 && h == 16) backgrounds++;
        }
        assertNotNull(piece);
        assertEquals(2, backgrounds);

        // A tap on the piece hits its touch area, whose tap gesture opens the link: a click.
        int[] at = new int[2];
        piece.getLocationInWindow(at);
        float x = at[0] + piece.getWidth() / 2f;
        float y = at[1] + piece.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorder.clicked);
    }

    @Test
    public void unknownPlacementReachesTheFailureCallback() throws Exception {
        Recorder recorder = new Recorder();
        AdConfigTask ad = load("no_such_placement", recorder);
        assertEquals(1, recorder.failed);
        assertEquals(0, recorder.loaded);
        assertTrue(!ad.isReady());
    }

    @Test
    public void adInfoComesThroughTheIntentParcel() {
        AdInfo info = new AdInfo();
        info.resourceName = "res";
        info.clickTrackUrls = Arrays.asList("c");
        info.totalSeconds = 15;
        info.scene = new PlayableScene();
        info.music = new BackgroundMusic();
        info.music.url = "m.mp3";
        Stage stage = new Stage();
        Group group = new Group();
        Gesture gesture = new Gesture();
        gesture.direction = 1;
        gesture.action = -2;
        group.hotspots = Arrays.asList(gesture);
        stage.groups = Arrays.asList(group);
        info.stages = Arrays.asList(stage);
        info.aspectRatio = 0.5;
        info.eventKey = "key";
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(info, 0);
        parcel.setDataPosition(0);
        AdInfo back = parcel.readParcelable(AdInfo.class.getClassLoader());
        assertEquals("res", back.resourceName);
        assertEquals(Arrays.asList("c"), back.clickTrackUrls);
        assertEquals(15, back.totalSeconds);
        assertEquals("m.mp3", back.music.url);
        Gesture g = back.stages.get(0).groups.get(0).hotspots.get(0);
        assertEquals(1, g.direction);
        assertEquals(-2, g.action);
        assertEquals(0.5, back.aspectRatio, 0);
        assertEquals("key", back.eventKey);
    }

    private static void collectImages(View v, List<ImageView> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) out.add((ImageView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectImages(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
