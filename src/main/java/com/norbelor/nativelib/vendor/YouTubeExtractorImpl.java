package com.norbelor.nativelib.vendor;

import com.norbelor.nativelib.platform.AsyncTask;
import com.norbelor.nativelib.platform.HttpResponse;
import com.norbelor.nativelib.platform.PlatformHttpClient;
import com.norbelor.nativelib.platform.PlatformServicesProxy;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Finds a video's stream URLs: a plain http(s) URL is its own stream; a video id is looked up on
 * the content server. A failure answers error -1, which sends the app to its web player.
 */
final class YouTubeExtractorImpl extends YouTubeExtractor {
    private final YouTubeExtractorCallback callback;
    private final boolean autoCancel;
    private volatile boolean stopped;
    private volatile String current;

    YouTubeExtractorImpl(YouTubeExtractorCallback callback, boolean autoCancel) {
        this.callback = callback;
        this.autoCancel = autoCancel;
    }

    @Override
    public void start(final String videoId) {
        current = videoId;
        PlatformServicesProxy.threadFactory().startFromPool(new AsyncTask() {
            @Override
            public void execute() {
                final HashMap<Short, String> streams = streams(videoId);
                final boolean success = !streams.containsKey((short) -1);
                PlatformServicesProxy.eventLooper().post(new AsyncTask() {
                    @Override
                    public void execute() {
                        String now = current;
                        if (stopped || now == null || (autoCancel && !now.equals(videoId))) return;
                        callback.onComplete(videoId, success, streams);
                    }
                });
            }
        });
    }

    private static HashMap<Short, String> streams(String videoId) {
        HashMap<Short, String> out = new HashMap<>();
        if (videoId.startsWith("http://") || videoId.startsWith("https://")) {
            out.put(VIDEO_QUALITY_MEDIUM_360, videoId);
            out.put(VIDEO_QUALITY_HD_720, videoId);
            out.put(VIDEO_QUALITY_SMALL_240, videoId);
            return out;
        }
        PlatformHttpClient client = PlatformServicesProxy.httpClient();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("id", URLEncoder.encode(videoId, "UTF-8"));
            HttpResponse r = client == null ? null
                    : client.get(PlatformServicesProxy.serverBaseUrl() + "content/video", null, params, null);
            if (r != null && r.getCode() == 200) {
                JSONObject s = new JSONObject(r.getData()).getJSONObject("streams");
                for (Iterator<String> it = s.keys(); it.hasNext(); ) {
                    String k = it.next();
                    out.put(Short.valueOf(k), s.getString(k));
                }
            }
        } catch (UnsupportedEncodingException | JSONException | NumberFormatException e) {
            out.clear();
        }
        if (out.isEmpty()) out.put((short) -1, "not extractable");
        return out;
    }

    @Override
    public void cancel(String videoId) {
        if (videoId != null && videoId.equals(current)) current = null;
    }

    @Override
    public void stop() {
        stopped = true;
    }
}
