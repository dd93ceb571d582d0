package com.beldedor.analytics.util;

import android.content.Context;

import com.beldedor.common.util.ResourceLookup;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The analytics server's requests. Its address is the app's server_base_url setting.
 */
public class ServerClient {

    public static String url(Context context, String path) {
        return context.getString(ResourceLookup.getId(context, "string", "server_base_url")) + path;
    }

    /**
     * POSTs body (GET when it is null) and gives the answer's text, or null on an error status or
     * a failed connection.
     */
    public static String request(Context context, String path, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url(context, path)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            return AppUtils.readStream(conn.getInputStream());
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
