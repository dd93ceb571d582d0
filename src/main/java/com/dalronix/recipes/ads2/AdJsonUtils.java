/*
 * Builds a JSON string from a native ad object of type k and posts a given string to an HTTP
 * endpoint on a background thread. adToJson copies several getter results of k into named keys,
 * then uses getFieldChain to walk chains of declared fields by reflection for three more values.
 * getFieldChain relies on getFieldValue, which combines findField and readField, so any lookup or
 * access failure becomes null instead of an exception. reportAdEvent does not call adToJson; the
 * two are linked only through the string a caller passes in.
 */
package com.dalronix.recipes.ads2;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.facebook.ads.k;
import com.norbelor.common.RequestParams;
import com.norbelor.nativelib.platform.DefaultHttpClient;
import com.norbelor.nativelib.platform.PlatformHttpClient;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdJsonUtils {
    private static final String TAG = AdJsonUtils.class.getSimpleName();

    /**
     * Returns at once; the POST runs on a new thread started for each call, and any exception
     * there, including from getInstance, is swallowed, so the caller gets no signal of failure.
     */
    public static void reportAdEvent(final Context context, final String ad) {
        (new Thread(new Runnable() {
            public void run() {
                try {
                    PlatformHttpClient client = DefaultHttpClient.getInstance(context);
                    HashMap headers = new HashMap();
                    headers.put("User-Agent", "cad=v5&app=com.dalronix.recipes");
                    headers.put("Content-type", "application/json;charset=UTF-8");
                    // The query string is the common request parameters followed by fixed pid and
                    // ad values; the ad argument itself goes into params, not into the URL.
                    String url = "" + RequestParams.getCommonParams() + "&pid=" + "YOUR_PID" + "&ad=" + "facebook";
                    HashMap params = new HashMap(1);
                    // The whole ad string is the single entry of params, which is sized for one.
                    params.put("", ad);
                    client.post(url, headers, params, new HashSet());
                } catch (Exception e) {
                    // failures are ignored
                }

            }
        })).start();
    }

    /**
     * Each key is written in its own try block so a JSONException on one key does not drop the
     * others; org.json's put with a null value removes the key, so a null getter result simply
     * leaves that key out, and the result is at least "{}".
     */
    public static String adToJson(k ad) {
        JSONObject tmp = new JSONObject();
        String title = ad.h();

        try {
            tmp.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String subTitle = ad.i();

        try {
            tmp.put("subTitle", subTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String call_to_action = ad.k();

        try {
            tmp.put("call_to_action", call_to_action);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String body = ad.j();

        try {
            tmp.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // getFieldChain yields null when any step fails, so the key is skipped; a value that is
        // not a Uri throws ClassCastException, which is caught and loses only fbad_command.
        Object json_fbadCommand = getFieldChain(ad, new String[]{"", ""});
        if(json_fbadCommand != null) {
            try {
                tmp.put("fbad_command", ((Uri) json_fbadCommand).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Every element is cast to String before anything is stored, so one non-String element
        // throws inside the try and detection_strings is left out entirely rather than written
        // partially.
        Object json_detectionStrings = getFieldChain(ad, new String[]{"", ""});
        if(json_detectionStrings != null) {
            try {
                Collection detectionStrings = (Collection)json_detectionStrings;
                if(detectionStrings != null) {
                    JSONArray array = new JSONArray();
                    Iterator iterator = detectionStrings.iterator();

                    while(iterator.hasNext()) {
                        String dectionString = (String)iterator.next();
                        array.put(dectionString);
                    }

                    tmp.put("detection_strings", array);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The image object is nested only when g() is non-null; width and height are written as
        // JSON numbers.
        k.a_2 imageData = ad.g();
        if(imageData != null) {
            String url1 = imageData.a();
            int width1 = imageData.b();
            int height1 = imageData.c();

            try {
                JSONObject image = new JSONObject();
                image.put("url", url1);
                image.put("width", width1);
                image.put("height", height1);
                tmp.put("image", image);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String social_context = ad.l();

        try {
            tmp.put("social_context", social_context);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String placement_id = ad.d();

        try {
            tmp.put("placement_id", placement_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A value that is not a String is dropped through the caught ClassCastException, like the
        // other reflective keys.
        Object requestId = getFieldChain(ad, new String[]{"", ""});
        if(requestId != null) {
            try {
                tmp.put("request_id", (String)requestId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same shape as the image block: url, width and height under icon, only when f() is
        // non-null.
        k.a_2 iconData = ad.f();
        if(iconData != null) {
            String url = iconData.a();
            int width = iconData.b();
            int height = iconData.c();

            try {
                JSONObject icon = new JSONObject();
                icon.put("url", url);
                icon.put("width", width);
                icon.put("height", height);
                tmp.put("icon", icon);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return tmp.toString();
    }

    /**
     * The loop body is empty; the assignment in the condition does the work. Each name is looked
     * up on the runtime class of the current value, not the original object. Example: with two
     * names it reads the first field of object, then the second field of that value; if the first
     * read is null it returns null without trying the second. An empty array returns object
     * itself.
     */
    private static Object getFieldChain(Object object, String... fields) {
        Object t = object;
        String[] names = fields;
        int count = fields.length;

        // follows the fields one by one and stops at the first null
        for(int i = 0; i < count && (t = getFieldValue(t, names[i])) != null; ++i) {
            ;
        }

        return t;
    }

    /**
     * Uses getDeclaredField on the exact runtime class, so an inherited field is not found; a null
     * findField result makes readField throw inside its own catch, log, and return null, and a
     * null object throws here and is caught, so every failure ends as null.
     */
    private static Object getFieldValue(Object object, String fieldName) {
        Object obj = null;

        try {
            obj = readField(object, findField(object.getClass(), fieldName));
        } catch (Exception ignored) {
            ;
        }

        return obj;
    }

    /**
     * Logs a warning and returns null instead of throwing when the class declares no such field.
     */
    public static Field findField(Class<?> cls, String fieldName) {
        Field field = null;

        try {
            field = cls.getDeclaredField(fieldName);
        } catch (Throwable throwable) {
            Log.w(TAG, "exception", throwable);
        }

        return field;
    }

    /**
     * Makes a non-public field accessible only for the read and resets the flag afterwards; any
     * Throwable, including a null field, is logged and gives null.
     */
    public static Object readField(Object object, Field field) {
        Object value = null;

        try {
            boolean accessible = field.isAccessible();
            if(!accessible) {
                field.setAccessible(true);
            }

            value = field.get(object);
            if(!accessible) {
                field.setAccessible(false);
            }
        } catch (Throwable throwable) {
            Log.w(TAG, "exception", throwable);
        }

        return value;
    }
}
