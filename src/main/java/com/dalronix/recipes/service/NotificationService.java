/*
 * Schedules and posts four kinds of daily notification: a featured recipe, a topic, a tip-like
 * item and a lesson. Posting is driven by intents this service sends to itself. A SCHEDULE request
 * picks each item from RecipeMainHandle, checks that its image loads, stores the item's details as
 * extras on a service PendingIntent, and sets an RTC_WAKEUP alarm. When an alarm fires, the
 * matching POST action cancels its own alarm, shows either a floating overlay through
 * FloatNotifyManager or a system notification with a custom layout, logs analytics, marks the item
 * sent, and then requests a new schedule. Request codes 1001 to 1004 tie together each kind's
 * alarm, tap intent and notification id.
 */
package com.dalronix.recipes.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.norbelor.lib.util.SystemUtils;
import com.dalronix.recipes.DetailsActivity;
import com.dalronix.recipes.MainActivity;
import com.dalronix.recipes.R;
import com.dalronix.recipes.TipDetailsActivity;
import com.dalronix.recipes.TopicActivity;
import com.dalronix.recipes.ads.AppPreferences;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.nativelib.CompoundListItem;
import com.dalronix.recipes.nativelib.LessonProgress;
import com.dalronix.recipes.nativelib.LifeStylePost;
import com.dalronix.recipes.nativelib.Recipe;
import com.dalronix.recipes.nativelib.RecipeMainHandle;
import com.dalronix.recipes.nativelib.Tip;
import com.dalronix.recipes.nativelib.Topic;
import com.dalronix.recipes.widget.FloatNotifyManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * As an IntentService, it queues intents and handles them one at a time on a single worker thread.
 * That is why the blocking image loads below may run here without freezing the UI.
 */
public class NotificationService extends IntentService {

    private static final String TAG = NotificationService.class.getSimpleName();

    /**
     * Each recipe notification picks one of these at random as its title. This covers both the
     * featured recipe and the recipe types of the tip-like item.
     */
    public static final String[] recommendTitles = {
        "\ud83c\udf74 Cooking Challenge of the Day!",
        "\ud83d\ude0a Recommended Recipe of the Day",
        "\ud83d\ude1b Your tastebuds beckon...",
        "\ud83e\udd17 Your stomach grumbles...",
        "\ud83e\udd14 What do you think of this?",
        "\ud83d\udc4d Yay or \ud83d\udc4e nay on this recipe?",
        "\u2611\ufe0f Vote: \ud83e\udd17 Delicious or \ud83d\ude44 Not?",
        "\ud83e\udd14 Would you try this recipe?",
        "\ud83e\udd14 Would you eat this?",
        "\ud83d\ude1b Delicious or \ud83d\ude44 Just Pretty?"
    };
    /**
     * Tip (type 2) and lifestyle (type 4) notifications pick one of these at random as their
     * title.
     */
    public static final String[] tipTitles = {
            "\ud83d\udcaa Boost your cooking skills!",
            "\ud83d\ude0f Impress your friends:",
            "\ud83c\udf7d Improve your foodie skills:",
            "\u2611\ufe0f All true foodies know this:",
            "\ud83c\udf73 Today's cooking tip & trick:",
            "\u2611\ufe0f Learn a new cooking skill:",
            "\u2754Know a better way than this?",
            "\ud83d\ude80 Another clever shortcut!",
            "\ud83e\udd17 Level up your foodie skills!",
            "\ud83c\udf7d This is what pro chefs do:"
    };

    /**
     * This holds the time of the last accepted schedule request and is shared by every caller in
     * the process. Because it starts at 0, the first call always passes the 10 second check. The
     * volatile modifier makes the latest write visible to the UI thread and the worker thread
     * alike.
     */
    private static volatile long lastScheduleTime = 0;

    /**
     * Throttles schedule requests to one per 10 seconds. For example, calls at 0 s, 4 s and 11 s
     * start the service only at 0 s and 11 s; the 4 s call is dropped silently. Callers therefore
     * cannot rely on a dropped call being retried later.
     */
    public static void requestSchedule(Context context) {
        long currentTime = System.currentTimeMillis();
        if(currentTime - lastScheduleTime > 10*1000) {
            lastScheduleTime = currentTime;
            // Sends the SCHEDULE action to this service, so scheduleAllAlarms runs later on the
            // worker thread rather than on the caller's thread.
            context.startService(new Intent(context,NotificationService.class).setAction("com.dalronix.recipes.action.SCHEDULE_NOTIFICATION"));
        }
    }
    public NotificationService() {
        // IntentService uses this name for its worker thread.
        super(NotificationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The Flurry session is opened before the null check, so the finally block always has
            // a session to close, even when the method returns early.
            FlurryAgent.onStartSession(this);
            if (intent == null)
                return;
            String action = intent.getAction();
            Log.i(TAG, "Action: " + action);
            // Actions not listed here are ignored. Each POST branch first posts and then asks for
            // a new schedule, because the post method has just cancelled that kind's alarm.
            switch (action) {
                case "com.dalronix.recipes.action.SCHEDULE_NOTIFICATION":
                    scheduleAllAlarms(this, null);
                    break;
                case "com.dalronix.recipes.action.POST_NOTIFICATION":
                    postRecipeNotification(this, intent);
                    // Re-arms the alarms once this post is done. Being throttled, it is skipped if
                    // another schedule request was accepted less than 10 seconds earlier.
                    requestSchedule(this);
                    break;
                case "com.dalronix.recipes.action.POST_TOPIC_NOTIFICATION":
                    postTopicNotification(this, intent);
                    requestSchedule(this);
                    break;
                case "com.dalronix.recipes.action.POST_TIP_NOTIFICATION":
                    postTipNotification(this, intent);
                    requestSchedule(this);
                    break;
                case "com.dalronix.recipes.action.POST_LESSON_NOTIFICATION":
                    postLessonNotification(this, intent);
                    requestSchedule(this);
                    break;
                case "com.dalronix.recipes.action.RECOMMENDATION_COMPENSATION":
                    // Clears every pending alarm and resets the sent markers, but does not request
                    // a new schedule.
                    cancelAllNotifications(this);
                    break;
            }
        }
        finally {
            FlurryAgent.onEndSession(this);
        }
    }

    /**
     * Arms the four alarms in the order lesson, recipe, tip, topic. Each call first checks whether
     * its alarm already exists and leaves it in place if so, so running this again does not move a
     * pending alarm. Each call blocks on its own image load, so the total time is the sum of the
     * four loads.
     */
    private static void scheduleAllAlarms(Context context, ClassLoader classLoader) {
        scheduleLessonAlarm(context, classLoader);
        scheduleRecipeAlarm(context, classLoader);
        scheduleTipAlarm(context, classLoader);
        scheduleTopicAlarm(context, classLoader);
    }

    private static void scheduleLessonAlarm(Context context, ClassLoader classLoader) {
        Intent alarmNotificationIntent = new Intent(context, NotificationService.class)
                .setAction("com.dalronix.recipes.action.POST_LESSON_NOTIFICATION");
        // FLAG_NO_CREATE returns null when no PendingIntent matches this action, component and
        // request code. Extras are not compared in that match, so a lesson alarm that is already
        // pending stops the whole scheduling step.
        PendingIntent existing = PendingIntent.getService(context,
                1004, alarmNotificationIntent, PendingIntent.FLAG_NO_CREATE);
        if(existing == null) {
            RecipeMainHandle recipeMgr = RecipeMainHandle.create(false, null, false);
            LessonProgress lessonProgress = recipeMgr.getNotificationLessonLocked();
            if(lessonProgress != null) {
                Recipe recipe = lessonProgress.getRecipe();
                try {
                    // This blocking get() waits until the bitmap loads or throws. The alarm is
                    // only set when the image actually loads; if the load fails, the catch below
                    // logs the error and no lesson alarm is set until the next schedule request.
                    Bitmap bitmapImg = Glide.with(context.getApplicationContext())
                            .load(recipe.getImage())
                            .asBitmap()
                            .into(-1,-1).get();
                    if(bitmapImg != null) {
                        alarmNotificationIntent.putExtra("extra_is_lesson", true);
                        alarmNotificationIntent.putExtra("com.dalronix.recipes.extra.RECIPE", recipe.getId());
                        alarmNotificationIntent.putExtra("com.dalronix.recipes.extra.LESSON.IMAGE", recipe.getImage());
                        // The stored day is shown one higher, so a progress day of 0 reads as day
                        // 1 in the title.
                        String title = String.format(context.getString(R.string.lesson_notification_title),
                                lessonProgress.getDay()+1, lessonProgress.getName());
                        alarmNotificationIntent.putExtra("com.dalronix.recipes.extra.LESSON.ID", lessonProgress.getId());
                        alarmNotificationIntent.putExtra("com.dalronix.recipes.extra.LESSON.TITLE", title);
                        alarmNotificationIntent.putExtra("com.dalronix.recipes.extra.LESSON.TEXT", recipe.getName());
                        alarmNotificationIntent.putExtra("extra_is_from_notify", true);
                        // FLAG_UPDATE_CURRENT replaces the extras of any PendingIntent that
                        // matches, so the alarm always carries the extras set just above.
                        PendingIntent pendingIntent = PendingIntent.getService(context,
                                1004, alarmNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        // The returned value is a fractional hour of the day. For example, 18.5
                        // gives hour 18 and min (0.5 × 60) = 30, so the alarm targets 18:30 today.
                        float timeWhenToShow = recipeMgr.timeToPostNotification((byte) 5);
                        int hour = (int)timeWhenToShow;
                        int min = (int)((timeWhenToShow - hour)*60);
                        // If the target time is still ahead today, the hour and minute are moved
                        // to it; the seconds and milliseconds of the current time stay as they
                        // are. If it has passed, for example at 19:05 against 18:30, the alarm
                        // fires a few seconds from now instead of waiting for tomorrow.
                        if (calendar.get(Calendar.HOUR_OF_DAY) < hour || (calendar.get(Calendar.HOUR_OF_DAY) == hour && calendar.get(Calendar.MINUTE) < min)) {
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, min);
                        } else {
                            // 5 seconds later from now
                            calendar.add(Calendar.SECOND, 5);
                        }
                        AlarmManager alarmManager = (AlarmManager)SystemUtils.getSystemService(context, Context.ALARM_SERVICE);
                        // RTC_WAKEUP wakes the device at the given wall-clock time. On newer
                        // Android versions, set() is inexact, so delivery may come somewhat later.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    }
                } catch (Throwable t) {
                    // Any failure here is only logged, including a failure in the image load. It
                    // leaves no alarm, and the FLAG_NO_CREATE check will let the next schedule
                    // request try again.
                    Log.e(TAG, "Could not download the image of the lesson recipe" + recipe.getName() + ".", t);
                }

            }
        }
    }

    private static void postLessonNotification(Context context, Intent intent) {
        // Counts the notification as received before anything else. Unlike the other kinds, the
        // lesson path has no early return.
        AppPreferences.getInstance(context).markNotificationReceived();
        // Cancelling the fired alarm lets the requestSchedule that follows in onHandleIntent arm
        // the next lesson alarm.
        cancelAlarm(context, "com.dalronix.recipes.action.POST_LESSON_NOTIFICATION", 1004);
        long id = intent.getLongExtra("com.dalronix.recipes.extra.LESSON.ID", 0);
        String bgImgUrl = intent.getStringExtra("com.dalronix.recipes.extra.LESSON.IMAGE");
        String title = intent.getStringExtra("com.dalronix.recipes.extra.LESSON.TITLE");
        String content = intent.getStringExtra("com.dalronix.recipes.extra.LESSON.TEXT");
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The tap intent carries every extra from the alarm intent, including the recipe id, the
        // lesson extras and extra_is_from_notify, through to MainActivity.
        Intent resultIntent = new Intent(context, MainActivity.class)
                .putExtras(intent);
        RecipeMainHandle recipeMgr = RecipeMainHandle.create(false, null, false);
        // The floating overlay is used only when it is enabled for this kind and the app may draw
        // over other apps. Otherwise a normal notification is posted.
        boolean canUseFloatNotify = recipeMgr.floatingNotificationEnabled((byte) 5) && AppUtils.canDrawOverlays(context.getApplicationContext());
        if(canUseFloatNotify) {
            // getInstance is called first and its return value is not used. Only then is the
            // static showNotification called.
            FloatNotifyManager.getInstance(context);
            FloatNotifyManager.showNotification((byte) 5, resultIntent, title, content);
            Analytics.get().logNotifyLessonShow(id, NotificationManagerCompat.from(context).areNotificationsEnabled());
            RecipeMainHandle.create(false,null,false).setLessonNotificationSent();
        }
        else {
            // The request code 1004 is shared with the lesson alarm and notification.
            // FLAG_UPDATE_CURRENT swaps in the latest extras if an earlier tap intent is still
            // held.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    1004, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap bitmapImg = null;
            try {
                // A failed load is swallowed and bitmapImg stays null. The notification is still
                // posted, just without the image.
                bitmapImg = Glide.with(context.getApplicationContext())
                        .load(bgImgUrl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(-1, -1).get();
            } catch (Throwable t) {

            }
            // Priority 2 is NotificationCompat's PRIORITY_MAX. Auto-cancel removes the
            // notification when it is tapped.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context).setSmallIcon(R.drawable.ic_notification)
                    .setSound(alarmSound)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setPriority(2)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent);
            // The custom layout set through setContent replaces the standard content view. Title
            // and text are therefore set both on the builder and in the layout.
            RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notify_view);
            expandedView.setTextViewText(R.id.recipe_name, content);
            expandedView.setTextViewText(R.id.notify_title, title);
            if(bitmapImg != null) {
                expandedView.setImageViewBitmap(R.id.img, bitmapImg);
            }
            mBuilder.setContent(expandedView);
            Notification notification = mBuilder.build();
            NotificationManager manager = (NotificationManager)SystemUtils.getSystemService(context, Context.NOTIFICATION_SERVICE);
            // Using the fixed id 1004 means a new lesson notification replaces any earlier one
            // that is still shown.
            manager.notify(1004, notification);
            Analytics.get().logNotifyLessonShow(id, NotificationManagerCompat.from(context).areNotificationsEnabled());
            RecipeMainHandle.create(false,null,false).setLessonNotificationSent();
        }
    }

    /**
     * Follows the same steps as the lesson alarm, but uses request code 1003 and time code 3.
     */
    private static void scheduleTopicAlarm(Context context, ClassLoader classLoader) {
        Intent alarmNotificationIntent = new Intent(context, NotificationService.class)
                .setAction("com.dalronix.recipes.action.POST_TOPIC_NOTIFICATION");
        PendingIntent existing = PendingIntent.getService(context,
                1003, alarmNotificationIntent, PendingIntent.FLAG_NO_CREATE);
        if(existing == null) {
            RecipeMainHandle recipeMgr = RecipeMainHandle.create(false, null, false);
            Topic recommended = recipeMgr.getNotificationTopicLocked();
            if(recommended != null) {
                Log.i(TAG, "Today's topic recommendation: " + recommended.getTitle());
                try {
                    Bitmap bitmapImg = Glide.with(context.getApplicationContext())
                            .load(recommended.getNotificationBitmap())
                            .asBitmap()
                            .into(-1,-1).get();
                    if(bitmapImg != null) {
                        alarmNotificationIntent.putExtra("com.dalronix.recipes.extra.TOPIC", recommended.getCode());
                        alarmNotificationIntent.putExtra("com.dalronix.recipes.extra.CAPTION", recommended.getCaption());
                        alarmNotificationIntent.putExtra("com.dalronix.recipes.extra.TOPIC.TITLE", recommended.getTitle());
                        alarmNotificationIntent.putExtra("com.dalronix.recipes.extra.TOPIC.TEXT", recommended.getText());
                        alarmNotificationIntent.putExtra("com.dalronix.recipes.extra.TOPIC.IMAGE", recommended.getNotificationBitmap());
                        // The list image is not read by this service. It reaches TopicActivity
                        // through the copied extras.
                        alarmNotificationIntent.putExtra("com.dalronix.recipes.extra.TOPIC.LIST_IMAGE", recommended.getImage());
                        alarmNotificationIntent.putExtra("extra_is_from_notify", true);
                        PendingIntent pendingIntent = PendingIntent.getService(context,
                                1003, alarmNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        float timeWhenToShow = recipeMgr.timeToPostNotification((byte) 3);
                        int hour = (int)timeWhenToShow;
                        int min = (int)((timeWhenToShow - hour)*60);
                        if (calendar.get(Calendar.HOUR_OF_DAY) < hour || (calendar.get(Calendar.HOUR_OF_DAY) == hour && calendar.get(Calendar.MINUTE) < min)) {
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, min);
                        } else {
                            // 5 seconds later from now
                            calendar.add(Calendar.SECOND, 5);
                        }
                        AlarmManager alarmManager = (AlarmManager)SystemUtils.getSystemService(context, Context.ALARM_SERVICE);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "Could not download the image of the tip " + recommended.getTitle() + ".", t);
                }

            }
        }
    }

    /**
     * Picks one item from the enabled content types and arms alarm 1002 for it. The item can be a
     * recipe type (5, 6, 7), a tip (2) or a lifestyle post (4).
     */
    private static void scheduleTipAlarm(Context context, ClassLoader classLoader) {
        Intent alarmNotificationIntent = new Intent(context, NotificationService.class)
                .setAction("com.dalronix.recipes.action.POST_TIP_NOTIFICATION");
        PendingIntent existing = PendingIntent.getService(context,
                1002, alarmNotificationIntent, PendingIntent.FLAG_NO_CREATE);
        if(existing == null) {
            RecipeMainHandle recipeMgr = RecipeMainHandle.create(false, null, false);
            // One slot is reserved for each of the five preference checks. The list holds only the
            // types whose setting is on, in the order 6, 5, 7, 2, 4.
            ArrayList<Byte> candidateTypes = new ArrayList<>(5);
            AppPreferences appPrefs = AppPreferences.getInstance(context);
            if(appPrefs.isHealthyRecipeEnabled())
                candidateTypes.add((byte) 6);
            if(appPrefs.isKidFriendlyRecipeEnabled())
                candidateTypes.add((byte) 5);
            if(appPrefs.isVegetarianRecipeEnabled())
                candidateTypes.add((byte) 7);
            if(appPrefs.isTipEnabled())
                candidateTypes.add((byte) 2);
            if(appPrefs.isLifestyleEnabled())
                candidateTypes.add((byte) 4);
            CompoundListItem item = recipeMgr.getNotificationItemLocked(candidateTypes);
            if(item != null) {
                String id;
                String title;
                String imageUrl;
                byte itemType = item.getType();
                // The type byte is stored as an extra before the switch. postTipNotification reads
                // it back to choose which lookup to run and which screen to open.
                alarmNotificationIntent.putExtra("com.dalronix.recipes.extra.NON_RECIPE.TIP", itemType);
                // Example: for type 6 the switch jumps straight to the shared recipe branch and
                // takes the name, image and id from the recipe. If the item's payload for its type
                // is null, the method returns and no alarm is set.
                switch (itemType) {
                    case 7:
                    case 6:
                    case 5:
                        Recipe recipe = item.getRecipe();
                        if(recipe != null) {
                            title = recipe.getName();
                            imageUrl = recipe.getImage();
                            id = recipe.getId();
                        }
                        else {
                            return;
                        }
                        break;
                    case 2:
                        Tip tip = item.getTip();
                        if(tip != null) {
                            title = tip.getTitle();
                            imageUrl = tip.getImage();
                            id = tip.getId();
                        }
                        else {
                            return;
                        }
                        break;
                    case 4:
                        LifeStylePost lifeStylePost = item.getLifeStylePost();
                        if(lifeStylePost != null) {
                            title = lifeStylePost.getTitle();
                            imageUrl = lifeStylePost.getImage();
                            id = lifeStylePost.getId();
                        }
                        else {
                            return;
                        }
                        break;
                    // For an unlisted type, all three values are null, so the image load below has
                    // no URL to work with.
                    default:
                        title = null;
                        imageUrl = null;
                        id = null;
                }
                Log.i(TAG, "Today's non-recipe recommendation type: " + itemType);

                try {
                    Bitmap bitmapImg = Glide.with(context.getApplicationContext())
                            .load(imageUrl)
                            .asBitmap()
                            .into(-1,-1).get();
                    if(bitmapImg != null) {
                        // Only the item id is stored. The post step looks the item up again by
                        // this id and its type, so the title and image shown come from the data
                        // current at fire time.
                        alarmNotificationIntent.putExtra("com.dalronix.recipes.extra.NON_RECIPE", id);
                        alarmNotificationIntent.putExtra("extra_is_from_notify", true);
                        PendingIntent pendingIntent = PendingIntent.getService(context,
                                1002, alarmNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        float timeWhenToShow = recipeMgr.timeToPostNotification((byte) 4);
                        int hour = (int)timeWhenToShow;
                        int min = (int)((timeWhenToShow - hour)*60);
                        if (calendar.get(Calendar.HOUR_OF_DAY) < hour || (calendar.get(Calendar.HOUR_OF_DAY) == hour && calendar.get(Calendar.MINUTE) < min)) {
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, min);
                        } else {
                            // 5 seconds later from now
                            calendar.add(Calendar.SECOND, 5);
                        }
                        AlarmManager alarmManager = (AlarmManager)SystemUtils.getSystemService(context, Context.ALARM_SERVICE);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "Could not download the image of the non-recipe " + title + ".", t);
                }

            }
        }
    }

    /**
     * Arms alarm 1001 for the featured recipe. It stores only the recipe id, and the post step
     * looks the recipe up again when the alarm fires.
     */
    private static void scheduleRecipeAlarm(Context context, ClassLoader classLoader) {
        Intent alarmNotificationIntent = new Intent(context, NotificationService.class)
                .setAction("com.dalronix.recipes.action.POST_NOTIFICATION");
        PendingIntent existing = PendingIntent.getService(context,
                1001, alarmNotificationIntent, PendingIntent.FLAG_NO_CREATE);
        if(existing == null) {
            RecipeMainHandle recipeMgr = RecipeMainHandle.create(false, null, false);
            Recipe recommended = recipeMgr.getNotificationRecipeLocked();
            if(recommended != null) {
                // Each scheduler checks for a pending alarm first, so this log line appears only
                // when a new alarm is being built.
                Log.i(TAG, "Today's recommendation: " + recommended.getName());
                try {
                    Bitmap bitmapImg = Glide.with(context.getApplicationContext())
                            .load(recommended.getImage())
                            .asBitmap()
                            .into(-1,-1).get();
                    if(bitmapImg != null) {
                        alarmNotificationIntent.putExtra("com.dalronix.recipes.extra.RECIPE", recommended.getId());
                        alarmNotificationIntent.putExtra("extra_is_from_notify", true);
                        PendingIntent pendingIntent = PendingIntent.getService(context,
                                1001, alarmNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        // Follows the same time calculation as the lesson alarm, but with code 1.
                        // A target that has already passed today fires a few seconds from now.
                        float timeWhenToShow = recipeMgr.timeToPostNotification((byte) 1);
                        int hour = (int)timeWhenToShow;
                        int min = (int)((timeWhenToShow - hour)*60);
                        if (calendar.get(Calendar.HOUR_OF_DAY) < hour || (calendar.get(Calendar.HOUR_OF_DAY) == hour && calendar.get(Calendar.MINUTE) < min)) {
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, min);
                        } else {
                            // 5 seconds later from now
                            calendar.add(Calendar.SECOND, 5);
                        }
                        AlarmManager alarmManager = (AlarmManager)SystemUtils.getSystemService(context, Context.ALARM_SERVICE);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "Could not download the image of the recipe" + recommended.getName() + ".", t);
                }

            }
        }
    }

    /**
     * Each cancel helper must use the same action and request code as its scheduler, or the match
     * fails and the alarm stays armed.
     */
    private static void cancelTipNotification(Context context) {
        cancelAlarm(context, "com.dalronix.recipes.action.POST_TIP_NOTIFICATION", 1002);
    }

    private static void cancelRecipeNotification(Context context) {
        cancelAlarm(context, "com.dalronix.recipes.action.POST_NOTIFICATION", 1001);
    }

    private static void cancelTopicNotification(Context context) {
        cancelAlarm(context, "com.dalronix.recipes.action.POST_TOPIC_NOTIFICATION", 1003);
    }

    /**
     * Rebuilds an intent with the same component and action, so it matches the scheduled
     * PendingIntent even though the extras differ.
     */
    private static void cancelAlarm(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, NotificationService.class)
                .setAction(action);
        PendingIntent existing = PendingIntent.getService(context,
                requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if(existing != null) {
            AlarmManager alarmManager = (AlarmManager)SystemUtils.getSystemService(context, Context.ALARM_SERVICE);
            // Any error while cancelling is swallowed, so a post continues even if the alarm could
            // not be cleared.
            try{
                alarmManager.cancel(existing);
                // The PendingIntent goes too, so the FLAG_NO_CREATE checks no longer find it.
                existing.cancel();
            }catch(Throwable t){

            }
        }
    }

    private static void postTopicNotification(Context context, Intent intent) {
        // The alarm is cancelled before the extras are checked, so even an intent with missing
        // data clears the fired alarm and lets the next schedule re-arm it.
        cancelTopicNotification(context);
        String topicCode = intent.getStringExtra("com.dalronix.recipes.extra.TOPIC");
        if(topicCode == null) {
            Log.w(TAG, "Topic got from the Intent is NULL!");
            return;
        }
        // The notification is marked received only once a topic code is present.
        AppPreferences.getInstance(context).markNotificationReceived();
        String bgImgUrl = intent.getStringExtra("com.dalronix.recipes.extra.TOPIC.IMAGE");
        String title = intent.getStringExtra("com.dalronix.recipes.extra.TOPIC.TITLE");
        String content = intent.getStringExtra("com.dalronix.recipes.extra.TOPIC.TEXT");
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // TopicActivity receives every extra from the alarm intent, including the topic code, the
        // caption and the list image.
        Intent resultIntent = new Intent(context, TopicActivity.class)
                .putExtras(intent);
        RecipeMainHandle recipeMgr = RecipeMainHandle.create(false, null, false);
        boolean canUseFloatNotify = recipeMgr.floatingNotificationEnabled((byte) 3) && AppUtils.canDrawOverlays(context.getApplicationContext());
        if(canUseFloatNotify) {
            FloatNotifyManager.getInstance(context);
            FloatNotifyManager.showNotification((byte) 3, resultIntent, title, content);
            AppEventsLogger.newLogger(context).logEvent("Notify_DailyTopic_Show");
            Analytics.get().logNotifyTopicShow(topicCode, NotificationManagerCompat.from(context).areNotificationsEnabled());
            // The topic code is passed to setTopicNotificationSent, unlike the lesson and item
            // markers, which take no argument.
            RecipeMainHandle.create(false,null,false).setTopicNotificationSent(topicCode);
        }
        else {
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    1003, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap bitmapImg = null;
            try {
                bitmapImg = Glide.with(context.getApplicationContext())
                        .load(bgImgUrl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(-1, -1).get();
            } catch (Throwable t) {

            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context).setSmallIcon(R.drawable.ic_notification)
                    .setSound(alarmSound)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setPriority(2)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent);
            RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notify_view);
            expandedView.setTextViewText(R.id.recipe_name, content);
            expandedView.setTextViewText(R.id.notify_title, title);
            if(bitmapImg != null) {
                expandedView.setImageViewBitmap(R.id.img, bitmapImg);
            }
            mBuilder.setContent(expandedView);
            Notification notification = mBuilder.build();
            NotificationManager manager = (NotificationManager)SystemUtils.getSystemService(context, Context.NOTIFICATION_SERVICE);
            manager.notify(1003, notification);
            AppEventsLogger.newLogger(context).logEvent("Notify_DailyTopic_Show");
            Analytics.get().logNotifyTopicShow(topicCode, NotificationManagerCompat.from(context).areNotificationsEnabled());
            RecipeMainHandle.create(false,null,false).setTopicNotificationSent(topicCode);
        }
    }

    private static void postRecipeNotification(Context context, Intent intent) {
        // The alarm is cleared before the feature setting is checked. When featured recipes are
        // turned off, the method returns without posting, and the caller's requestSchedule can
        // still arm a new alarm.
        cancelRecipeNotification(context);

        if(!AppPreferences.getInstance(context).isFeaturedRecipeEnabled())
            return;

        String recipeId = intent.getStringExtra("com.dalronix.recipes.extra.RECIPE");
        if(recipeId == null) {
            Log.w(TAG, "Recipe got from the Intent is NULL!");
            return;
        }
        RecipeMainHandle recipeMgr = RecipeMainHandle.create(false,null,false);
        // The recipe is looked up by id at fire time. If it no longer exists, an analytics event
        // is logged and the method returns before markNotificationReceived, so nothing counts as
        // received.
        Recipe recipe = recipeMgr.getRecipeLocked(recipeId);
        if(recipe == null) {
            AppEventsLogger.newLogger(context).logEvent("Notify_DailyRecommended_NoRecipe");
            Log.w(TAG, "Recipe " + recipeId + " does not exist!");
            return;
        }

        AppPreferences.getInstance(context).markNotificationReceived();
        Uri alarmSound = RingtoneManager. getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent resultIntent = new Intent(context, DetailsActivity.class)
                .putExtras(intent);

        // Picks the title at random from recommendTitles, so repeated notifications for the same
        // recipe can carry different headlines.
        String title = recommendTitles[SystemUtils.randomInt(recommendTitles.length - 1)];

        // The floating check uses code 1, the same code this method passes to showNotification and
        // the scheduler passes to timeToPostNotification.
        boolean canUseFloatNotify = RecipeMainHandle.create(false, null, false).floatingNotificationEnabled((byte) 1) && AppUtils.canDrawOverlays(context.getApplicationContext());
        if(canUseFloatNotify) {
            FloatNotifyManager.getInstance(context);
            FloatNotifyManager.showNotification((byte) 1, resultIntent, title, recipe.getName());
            AppEventsLogger.newLogger(context).logEvent("Notify_DailyRecommended_Show");
            Analytics.get().logNotifyDailyRecommendationShow(recipe.getId(), NotificationManagerCompat.from(context).areNotificationsEnabled());
            RecipeMainHandle.create(false, null, false).setRecipeNotificationSent(recipe.getId());
        }
        else {
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    1001, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap bitmapImg = null;
            try {
                bitmapImg = Glide.with(context.getApplicationContext())
                        .load(recipe.getImage())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(-1, -1).get();
            } catch (Throwable t) {

            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context).setSmallIcon(R.drawable.ic_notification)
                    .setSound(alarmSound)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setPriority(2)
                    .setContentTitle(title)
                    .setContentText(recipe.getName())
                    .setContentIntent(pendingIntent);
            RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notify_view);
            expandedView.setTextViewText(R.id.recipe_name, recipe.getName());
            expandedView.setTextViewText(R.id.notify_title, title);
            if(bitmapImg != null) {
                expandedView.setImageViewBitmap(R.id.img, bitmapImg);
            }
            mBuilder.setContent(expandedView);
            Notification notification = mBuilder.build();
            NotificationManager manager = (NotificationManager)SystemUtils.getSystemService(context, Context.NOTIFICATION_SERVICE);
            // Using the fixed id 1001 means a new recipe notification replaces any earlier one
            // still shown.
            manager.notify(1001, notification);
            AppEventsLogger.newLogger(context).logEvent("Notify_DailyRecommended_Show");
            Analytics.get().logNotifyDailyRecommendationShow(recipe.getId(), NotificationManagerCompat.from(context).areNotificationsEnabled());
            RecipeMainHandle.create(false, null, false).setRecipeNotificationSent(recipe.getId());
        }
    }

    private static void postTipNotification(Context context, Intent intent) {
        cancelTipNotification(context);
        // The item id is required. Without it the method returns after clearing the alarm and
        // shows nothing.
        String idOfItem = intent.getStringExtra("com.dalronix.recipes.extra.NON_RECIPE");
        if(idOfItem == null) {
            Log.w(TAG, "non-recipe item got from the Intent is NULL!");
            return;
        }
        // -1 is the default returned when the type extra is missing, so that case is rejected
        // instead of being treated as a real type.
        byte itemType = intent.getByteExtra("com.dalronix.recipes.extra.NON_RECIPE.TIP", (byte)-1);
        if(itemType == -1) {
            Log.w(TAG, "non-recipe item type got from the Intent is not as expected!");
            return;
        }
        RecipeMainHandle recipeMgr = RecipeMainHandle.create(false,null,false);
        // This intent has no target component until the switch sets DetailsActivity or
        // TipDetailsActivity for the type.
        Intent resultIntent = new Intent().putExtras(intent);
        String title = null;
        String content = null;
        String bgImgUrl = null;
        AppPreferences appPrefs = AppPreferences.getInstance(context);
        // The recipe cases fall through. For example, type 7 with the vegetarian setting on passes
        // the case 7 check, skips the itemType == 6 and itemType == 5 checks, and reaches the
        // shared recipe lookup.
        switch (itemType) {
            // each recipe type is gated only by its own setting
            case 7:
                if(!appPrefs.isVegetarianRecipeEnabled())
                    return;
            case 6:
                if(itemType == 6 && !appPrefs.isHealthyRecipeEnabled())
                    return;
            case 5:
                if(itemType == 5 && !appPrefs.isKidFriendlyRecipeEnabled())
                    return;
                Recipe recipe = recipeMgr.getRecipeLocked(idOfItem);
                if(recipe == null) {
                    Log.w(TAG, "Non-recipe item type:" + itemType + ", id:" + idOfItem + " does not exist!");
                    return;
                }
                resultIntent.setClass(context, DetailsActivity.class);
                // Puts the id under the same RECIPE key the featured recipe uses, so
                // DetailsActivity receives it in that key as well.
                resultIntent.putExtra("com.dalronix.recipes.extra.RECIPE", idOfItem);
                title = recommendTitles[SystemUtils.randomInt(recommendTitles.length - 1)];
                content = recipe.getName();
                bgImgUrl = recipe.getImage();
                break;
            case 2:
                if(!appPrefs.isTipEnabled())
                    return;
                Tip tip = recipeMgr.getTipLocked(idOfItem);
                if(tip == null) {
                    Log.w(TAG, "Non-recipe item type: tip, id:" + idOfItem + " does not exist!");
                    return;
                }
                // Tips and lifestyle posts both open TipDetailsActivity. The copied NON_RECIPE and
                // NON_RECIPE.TIP extras carry the id and type along with them.
                resultIntent.setClass(context, TipDetailsActivity.class);
                title = tipTitles[SystemUtils.randomInt(tipTitles.length - 1)];
                content = tip.getTitle();
                bgImgUrl = tip.getImage();
                break;
            case 4:
                if(!appPrefs.isLifestyleEnabled())
                    return;
                LifeStylePost lifeStylePost = recipeMgr.getLifeStylePostLocked(idOfItem);
                if(lifeStylePost == null) {
                    Log.w(TAG, "Non-recipe item type: lifestyle, id:" + idOfItem + " does not exist!");
                    return;
                }
                resultIntent.setClass(context, TipDetailsActivity.class);
                title = tipTitles[SystemUtils.randomInt(tipTitles.length - 1)];
                content = lifeStylePost.getTitle();
                bgImgUrl = lifeStylePost.getImage();
                break;
        }

        // The notification is marked received only after the type's setting and the item lookup
        // have both passed.
        AppPreferences.getInstance(context).markNotificationReceived();
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean canUseFloatNotify = RecipeMainHandle.create(false, null, false).floatingNotificationEnabled((byte) 4) && AppUtils.canDrawOverlays(context.getApplicationContext());
        if(canUseFloatNotify) {
            FloatNotifyManager.getInstance(context);
            FloatNotifyManager.showNotification((byte) 4, resultIntent, title, content);
            Analytics.get().logNotifyDailyItemShow(itemType, idOfItem, NotificationManagerCompat.from(context).areNotificationsEnabled());
            // The item sent marker takes no id, unlike the recipe and topic markers.
            recipeMgr.setItemNotificationSent();
        }
        else {
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    1002, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap bitmapImg = null;
            try {
                bitmapImg = Glide.with(context.getApplicationContext())
                        .load(bgImgUrl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(-1, -1).get();
            } catch (Throwable t) {

            }
            // The builder settings match the other kinds: priority 2 (PRIORITY_MAX), the default
            // notification sound and auto-cancel on tap.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context).setSmallIcon(R.drawable.ic_notification)
                    .setSound(alarmSound)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(2)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent);
            RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notify_view);
            expandedView.setTextViewText(R.id.recipe_name, content);
            expandedView.setTextViewText(R.id.notify_title, title);
            if(bitmapImg != null) {
                expandedView.setImageViewBitmap(R.id.img, bitmapImg);
            }
            mBuilder.setContent(expandedView);
            Notification notification = mBuilder.build();
            NotificationManager manager = (NotificationManager)SystemUtils.getSystemService(context, Context.NOTIFICATION_SERVICE);
            // Using the fixed id 1002 means a new item notification replaces any earlier one still
            // shown.
            manager.notify(1002, notification);
            AppEventsLogger.newLogger(context).logEvent("Notify_DailyTips_Show");
            Analytics.get().logNotifyDailyItemShow(itemType, idOfItem, NotificationManagerCompat.from(context).areNotificationsEnabled());
            recipeMgr.setItemNotificationSent();
        }
    }

    /**
     * Cancels the pending alarms of all four kinds, using the same action and code pairs as the
     * schedulers. Notifications already on screen are not removed. It then calls each of the four
     * sent-marker setters on a fresh RecipeMainHandle.
     */
    private static void cancelAllNotifications(Context context) {
        cancelTopicNotification(context);
        cancelRecipeNotification(context);
        cancelTipNotification(context);
        cancelAlarm(context, "com.dalronix.recipes.action.POST_LESSON_NOTIFICATION", 1004);
        RecipeMainHandle repo = RecipeMainHandle.create(false, null, false);
        repo.setTopicNotificationSent("");
        repo.setRecipeNotificationSent("");
        repo.setItemNotificationSent();
        repo.setLessonNotificationSent();
    }
}
