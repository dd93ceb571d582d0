/*
 * Static helpers used across the app for Glide image loading, keyword highlighting, share and
 * store intents, deep-link query parsing, analytics screen tracking, saving a view to an image
 * file, video-player teardown and native-ad view cleanup. Screen tracking keeps one static current
 * screen in sScreen: enterDailyScreen and switchScreen close the old screen's analytics session
 * through exitCurrentScreen before logging and recording the new one, and re-entering the same
 * screen re-logs it. The keyword color, tablet flag and screen size are read lazily into static
 * fields on first use and never refreshed. Many methods catch and print exceptions instead of
 * propagating them, returning null, false or zero.
 */
package com.dalronix.recipes.image;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.norbelor.lib.util.BackgroundExecutor;
import com.dalronix.recipes.R;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.nativelib.DailySource;
import com.dalronix.recipes.nativelib.SearchSource;
import com.dalronix.recipes.transform.RoundedTransform;

import fm.jiecao.jcvideoplayer_lib.f;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Identifies the current screen for analytics; only some values have log or end calls in the
     * switches below, and the rest change sScreen without sending any event.
     */
    public enum ScreenType {
        DAILY_SCREEN,
        COURSE_SCREEN,
        RECIPE_LIST_SCREEN,
        RECIPE_KIDS_FRIENDLY_LIST_SCREEN,
        RECIPE_HEALTHY_LIST_SCREEN,
        RECIPE_VEGETARIAN_SCREEN,
        ALL_KIND_COMPOUND_LIST_SCREEN,
        TIP_LIST_SCREEN,
        LIFE_STYLE_LIST_SCREEN,
        SAVED_RECIPES_SCREEN,
        SEARCH_LIST_SCREEN,
        DETAIL_SCREEN,
        FROM_SHARE,
        FROM_NOTIFICATION,
        SCREEN_NONE,
        RECIPE_DAILY_SCREEN,
        TIP_DAILY_SCREEN,
        TOPIC_LIST_SCREEN,
        VIDEO_LIST_SCREEN,
    }

    /**
     * -1 marks the color as not yet read from resources; highlightKeyword fills it on its first
     * call.
     */
    private static int sKeywordTextColor = -1;

    /**
     * Starts as SCREEN_NONE, which exitCurrentScreen ignores, so the first switch ends no session.
     */
    private static ScreenType sScreen = ScreenType.SCREEN_NONE;
    
    /**
     * Guards isTablet so the resource is read only once per process.
     */
    private static boolean checked = false;
    private static boolean isTablet = false;

    /**
     * Zero means not measured yet; getScreenWidth fills both sizes together but returns only the
     * width.
     */
    private static int sScreenWidth = 0;
    private static int sScreenHeight = 0;

    /**
     * Wraps an ACTION_SENDTO mailto intent in a chooser titled by the feedback_tip string; nothing
     * here catches a failure from startActivity.
     */
    public static void sendFeedbackEmail(Context context) {
        String TO_EMAIL = "support@mail.example";
        Uri uri = Uri.parse("mailto:" + TO_EMAIL);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        sendIntent.putExtra(Intent.EXTRA_EMAIL, TO_EMAIL);
        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.feedback_tip)));
    }

    /**
     * Loads an image with Glide, center-cropped and cached on disk.
     */
    public static <T> void loadImage(Context context, ImageView imageView, T loadObj, int placeholderRes) {
        // The application context ties the request to the app lifecycle rather than the caller's,
        // so it is not cancelled when an activity stops.
        DrawableTypeRequest<T> request = Glide.with(context.getApplicationContext()).load(loadObj);
        // The placeholder shows until the load finishes or fails.
        request.placeholder(placeholderRes);
        // DiskCacheStrategy.ALL caches both the source and the cropped result; dontAnimate skips
        // the fade-in.
        request.centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * Loads an image with Glide, applying a rounded transform when radiusDP is positive.
     */
    public static <T> void loadImageTransformed(Context context, ImageView imageView, T loadObj, int placeholderRes, int radiusDP) {
        // Unlike loadImage, no centerCrop is applied, so the rounded transform works on the
        // uncropped image.
        DrawableTypeRequest request = Glide.with(context.getApplicationContext()).load(loadObj);
        // Zero or a negative radius loads the image with no transform.
        if (radiusDP > 0) {
            request.transform(new RoundedTransform(context, (byte) 1, radiusDP));
        }
        request.placeholder(placeholderRes);
        request.dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * Returns a copy of text with every case-insensitive occurrence of keyword colored; e.g. "Egg
     * and eggplant" with keyword "egg" gets spans over [0,3) and [8,11).
     */
    public static SpannableStringBuilder highlightKeyword(Context context, String text, String keyword) {
        if (sKeywordTextColor == -1) {
            sKeywordTextColor = context.getResources().getColor(R.color.word_search_keyword);
        }

        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        // The keyword is quoted and matched case-insensitively as literal text, so its
        // metacharacters are not treated as pattern operators.
        Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        // A new span is made for each match, because setting one span object again would move it
        // instead of adding a second range.
        while (matcher.find()) {
            ForegroundColorSpan span = new ForegroundColorSpan(sKeywordTextColor);
            spannableString.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Builds the send intent on the background executor: an image type with EXTRA_STREAM when a
     * file is given, plain text otherwise. The same content goes under several extra keys so
     * receivers that read any of them get it, and it is started for result with a fixed request
     * code.
     */
    public static void shareContent(final Activity activity, final String content, final File pictureFile) {

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    if (pictureFile != null) {
                        Uri uri = Uri.fromFile(pictureFile);
                        sendIntent.setType("image/*");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    } else {
                        sendIntent.setType("text/plain");

                    }
                    sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                    sendIntent.putExtra("sms_body", content);
                    sendIntent.putExtra("desc", content);
                    sendIntent.putExtra("Kdescription", content);
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivityForResult(sendIntent, 1005);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Text-only variant that runs synchronously with startActivity and no chooser;
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    public static void shareText(final Context context, final String content) {

        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, content);
            sendIntent.putExtra("sms_body", content);
            sendIntent.putExtra("desc", content);
            sendIntent.putExtra("Kdescription", content);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether the uri's path or host contains "lifestyle".
     */
    public static boolean isLifestyleUri(Uri uri) {
        boolean ret = false;
        if (uri != null) {
            try {
                if (uri.getPath().contains("lifestyle") || uri.getHost().contains("lifestyle")) {
                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public static String getUriType(Uri uri) {
        String ret = null;
        if (uri != null) {
            try {
                ret = uri.getQueryParameter("type");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Same lookup for the "id" query value, returned as a string (e.g. "42") with any parsing left
     * to the caller.
     */
    public static String getUriId(Uri uri) {
        String ret = null;
        if (uri != null) {
            try {
                ret = uri.getQueryParameter("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Returns midnight of the current day in the fixed GMT-7:00 zone, whatever the device zone. At
     * 02:00 UTC the GMT-7 clock reads 19:00 of the previous day, so the result is that day's 00:00
     * GMT-7, i.e. 07:00 UTC five hours earlier. It returns 0 if anything throws.
     */
    public static long getTodayStartMillis() {
        long ret = 0;

        try {
            Calendar start = Calendar.getInstance();
            // The zone is set before the field writes so the zeroed hour, minute and second are
            // read in GMT-7, not in the device zone.
            start.setTimeZone(TimeZone.getTimeZone("GMT-7:00"));
            start.setTimeInMillis(System.currentTimeMillis());
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);

            ret = start.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * The old session ends only on a real change, but the daily screen is logged with the given
     * source on every call, even when already current.
     */
    public static void enterDailyScreen(DailySource source) {
        if (sScreen != ScreenType.DAILY_SCREEN) {
            exitCurrentScreen();
        }

        Analytics.get().logScreenDaily(source);
        sScreen = ScreenType.DAILY_SCREEN;
    }

    /**
     * On a change, the old screen's session is ended and the new screen is logged if it has a case
     * below; DAILY_SCREEN has none here, so switching to it only ends the old session and records
     * it. Switching to the current screen re-logs it through logCurrentScreen instead.
     */
    public static void switchScreen(ScreenType screenType, SearchSource... sourceParam) {
        if (sScreen != screenType) {
            exitCurrentScreen();

            switch (screenType) {
                case ALL_KIND_COMPOUND_LIST_SCREEN:
                    Analytics.get().logScreenAllList();
                    break;
                case RECIPE_LIST_SCREEN:
                    Analytics.get().logScreenRecipeList();
                    break;
                case RECIPE_KIDS_FRIENDLY_LIST_SCREEN:
                    Analytics.get().logScreenTypedRecipeList((byte) 5);
                    break;
                case RECIPE_HEALTHY_LIST_SCREEN:
                    Analytics.get().logScreenTypedRecipeList((byte) 6);
                    break;
                case RECIPE_VEGETARIAN_SCREEN:
                    Analytics.get().logScreenTypedRecipeList((byte) 7);
                    break;
                case SAVED_RECIPES_SCREEN:
                    Analytics.get().logScreenFavorites();
                    break;
                case TIP_LIST_SCREEN:
                    Analytics.get().logScreenTips();
                    break;
                case LIFE_STYLE_LIST_SCREEN:
                    Analytics.get().logScreenLifeStylePostList();
                    break;
            }

            sScreen = screenType;
        } else {
            sScreen = screenType;
            logCurrentScreen(sourceParam);
        }
    }

    /**
     * Ends the session for the given type without reading or changing sScreen; only the five cases
     * below send an event.
     */
    public static void endScreen(ScreenType screenType) {
        switch (screenType) {
            case DAILY_SCREEN:
                Analytics.get().endScreenDaily();
                break;
            case RECIPE_LIST_SCREEN:
                Analytics.get().endScreenRecipeList();
                break;
            case SAVED_RECIPES_SCREEN:
                Analytics.get().endScreenFavorites();
                break;
            case TIP_LIST_SCREEN:
                Analytics.get().endScreenTips();
                break;
            case LIFE_STYLE_LIST_SCREEN:
                Analytics.get().endScreenLifeStylePostList();
                break;
        }
    }


    /**
     * Ends the session of the screen in sScreen but leaves sScreen unchanged, so callers assign
     * the new screen afterwards.
     */
    public static void exitCurrentScreen() {
        switch (sScreen) {
            case DAILY_SCREEN:
                Analytics.get().endScreenDaily();
                break;
            case RECIPE_LIST_SCREEN:
                Analytics.get().endScreenRecipeList();
                break;
            case RECIPE_KIDS_FRIENDLY_LIST_SCREEN:
                Analytics.get().endScreenTypedRecipeList((byte) 5);
                break;
            case RECIPE_HEALTHY_LIST_SCREEN:
                Analytics.get().endScreenTypedRecipeList((byte) 6);
                break;
            case RECIPE_VEGETARIAN_SCREEN:
                Analytics.get().endScreenTypedRecipeList((byte) 7);
                break;
            case SAVED_RECIPES_SCREEN:
                Analytics.get().endScreenFavorites();
                break;
            case TIP_LIST_SCREEN:
                Analytics.get().endScreenTips();
                break;
            case LIFE_STYLE_LIST_SCREEN:
                Analytics.get().endScreenLifeStylePostList();
                break;
        }
    }

    /**
     * Re-logs the current screen; DAILY_SCREEN is logged with APP_LAUNCH as its source, and
     * screens without a case here are not re-logged.
     */
    private static void logCurrentScreen(SearchSource... sourceParam) {
        switch (sScreen) {
            case DAILY_SCREEN:
                Analytics.get().logScreenDaily(DailySource.APP_LAUNCH);
                break;

            case RECIPE_LIST_SCREEN:
                Analytics.get().logScreenRecipeList();
                break;
            case SAVED_RECIPES_SCREEN:
                Analytics.get().logScreenFavorites();
                break;
            case TIP_LIST_SCREEN:
                Analytics.get().logScreenTips();
                break;
            case LIFE_STYLE_LIST_SCREEN:
                Analytics.get().logScreenLifeStylePostList();
                break;
        }
    }

    /**
     * Opens the market: URI restricted to the store package. If that throws, for example because
     * no such package handles it, the catch opens the web URL with any handler, and an exception
     * there is not caught.
     */
    public static void openPlayStore(Context context) {
        try {
            Intent playStoreIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.dalronix.recipes"));

            //You can throw a exception unless you have play store installed
            String packageName = "com.android.vending";//Play Store
            playStoreIntent.setPackage(packageName);
            context.startActivity(playStoreIntent);
        } catch (Exception exp) {
            exp.printStackTrace();

            Intent playStoreIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.dalronix.recipes"));
            context.startActivity(playStoreIntent);
        }
    }

    public static File createTempImageFile(Context context) {
        // Returns a path only; the file is not created, and the name is unique per millisecond.
        return new File(context.getExternalCacheDir(), "temp_" + System.currentTimeMillis() + ".jpg");
    }

    public static String getShareDirectory(Context context) {
        // The directory is not created here; saveViewAsPng creates it on demand.
        return new File(context.getExternalCacheDir(), "share/").getAbsolutePath();
    }

    public static void saveViewAsPng(Context context, View view, ImageSaveCallback callback) {
        // The bitmap takes the view's current size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Drawing happens on the caller's thread before the background hand-off; only the
        // compression and file write run in the background.
        view.draw(c);

        // The name has second resolution, so two saves in the same second target the same file and
        // the later one overwrites the earlier.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        File dir = new File(context.getExternalCacheDir(), "share/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String file = dir.getAbsolutePath() + "/" + timestamp + ".jpg";
        final File imageFile = new File(file);

        final Bitmap bitmap = b;
        final String path = file;
        // The callback runs on the background thread, not the UI thread. If opening or writing the
        // file throws, the callback reports failure.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(imageFile);
                    // PNG is lossless, so the quality argument is ignored. A false return from
                    // compress reports failure with null file and path.
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        if (callback != null) {
                            callback.onImageSaved(true, imageFile, path);
                        }
                    } else {
                        if (callback != null) {
                            callback.onImageSaved(false, null, null);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onImageSaved(false, null, null);
                    }
                } finally {
                    // The stream is closed on success and on failure alike; a close error is only
                    // printed.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    /**
     * On success ret is true with the saved file and its absolute path; on failure ret is false
     * and both are null.
     */
    public interface ImageSaveCallback {
        void onImageSaved(boolean ret, File pictureFile, String filePath);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean canDrawOverlays(Context context) {
        // Before Android M the overlay permission is granted at install, so the result is true;
        // the short-circuit keeps Settings.canDrawOverlays, an API 23 call, from running on older
        // releases.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean checkTablet(Context context){
        if (!checked) {
            // The value comes from a boolean resource and stays cached for the process, so later
            // configuration changes are not seen.
            isTablet = context.getResources().getBoolean(R.bool.isTablet);
            checked = true;
        }

        return isTablet;
    }

    public static void stopVideoPlayback(boolean doRelease) {
        try {
            // While the player reports playing, the two calls on e run whatever doRelease is;
            // otherwise the three-call sequence starting with v runs only when doRelease is true.
            if (fm.jiecao.jcvideoplayer_lib.a_2.a().e.isPlaying()) {
                fm.jiecao.jcvideoplayer_lib.e.u();
                fm.jiecao.jcvideoplayer_lib.e.f();
            } else {
                if (doRelease) {
                    fm.jiecao.jcvideoplayer_lib.e.v();
                    fm.jiecao.jcvideoplayer_lib.e.u();
                    fm.jiecao.jcvideoplayer_lib.e.f();
                }
            }
        } catch (Exception e) {
            // If the check itself throws, the same three-call sequence runs, again only when
            // doRelease is true.
            if (doRelease) {
                fm.jiecao.jcvideoplayer_lib.e.v();
                fm.jiecao.jcvideoplayer_lib.e.u();
                fm.jiecao.jcvideoplayer_lib.e.f();
            }
        }
    }

    public static void releaseVideoIfIdle() {

        try {
            // Nothing happens when T is true. Otherwise any state other than 2 and 5 triggers a
            // full stop with release, and those two states call a() instead.
            if (!f.c().T) {
                int state = f.c().i;
                if (state != 2 && state != 5) {
                    stopVideoPlayback(true);
                } else {
                    f.c().a();
                }
            }
        } catch (Exception e) {

        }
    }

    public static int getScreenWidth(Context context) {
        // The size is measured once and cached, so a later rotation or window change does not
        // update it.
        if (sScreenWidth == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            sScreenWidth = size.x;
            sScreenHeight = size.y;
        }

        return sScreenWidth;
    }
    
    public static void removeAllChildViews(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }

        int childCount = viewGroup.getChildCount();
        // Children are removed from last to first so the indices not yet visited stay valid.
        // Nested groups are emptied before being removed, and each removed child then has its
        // context cleared.
        for(int i=childCount-1; i >= 0; --i) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                removeAllChildViews((ViewGroup) child);
            }
            viewGroup.removeView(child);
            clearViewContext(child);
        }
    }

    public static void destroyInstallAdView(NativeAppInstallAdView nativeAppInstallAdView, MediaView mediaView){
        // On API levels above N_MR1 only the child stripping is skipped, as in the content-ad
        // variant; the view is always destroyed.
        if (nativeAppInstallAdView != null) {
            try {
                // The media view is detached before destroy, and the children are stripped after
                // it.
                nativeAppInstallAdView.setMediaView(null);
                nativeAppInstallAdView.destroy();

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    AppUtils.removeAllChildViews(nativeAppInstallAdView);
                    AppUtils.clearViewContext(nativeAppInstallAdView);
                }

                // The ad view is removed from its parent last, after teardown; any exception in
                // the sequence is swallowed.
                if (nativeAppInstallAdView.getParent() != null) {
                    ((ViewGroup) (nativeAppInstallAdView.getParent())).removeView(nativeAppInstallAdView);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Same teardown sequence as destroyInstallAdView, for content ads: detach the media view,
     * destroy, strip children on API N_MR1 and below, then remove from the parent.
     */
    public static void destroyContentAdView(NativeContentAdView nativeContentAdView, MediaView mediaView) {
        if (nativeContentAdView != null) {
            try {
                nativeContentAdView.setMediaView(null);
                nativeContentAdView.destroy();

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    AppUtils.removeAllChildViews(nativeContentAdView);
                    AppUtils.clearViewContext(nativeContentAdView);
                }

                if (nativeContentAdView.getParent() != null) {
                    ((ViewGroup) (nativeContentAdView.getParent())).removeView(nativeContentAdView);
                }
            } catch (Exception e) {
            }

        }
    }

    // Clears the view's private mContext field through reflection.
    public static void clearViewContext(View view)  {
        // After a successful call, the view's getContext returns null, so the view must not be
        // used again. If the field lookup or write fails, the error is logged under the "Utils"
        // tag and the view is left unchanged.
        try {
            Field field = View.class.getDeclaredField("mContext");
            field.setAccessible(true);
            field.set(view, null);
        } catch (Exception e) {
            Log.e("Utils", "destroy mContext Failed, error=> " + e.toString());
        }
    }
}
