/*
 * Performs one blocking HTTP exchange over HttpURLConnection: fetch returns the body as UTF-8
 * text, and download streams it into a file. Both open the connection with the same connect and
 * read timeout and go through read, which turns any status outside 2xx into an IOException. Both
 * disconnect in finally whether or not the call succeeded. Errors are thrown to the caller; the
 * listener interfaces let callers report results.
 */
package com.beldedor.playableads.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one request over HttpURLConnection; ResourceManager calls it on its workers.
 */
public final class HttpClient {

    public interface SuccessListener<T> {
        void onSuccess(T result);
    }

    public interface ErrorListener {
        void onError(NetworkException error);
    }

    private HttpClient() {
    }

    /**
     * GET when body is null, otherwise POST of body. Returns the response text.
     */
    static String fetch(String url, String body, int timeoutMs) throws IOException {
        HttpURLConnection conn = open(url, timeoutMs);
        try {
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // read asks for the response code first, which sends the request, so the POST body
            // must be written before this line.
            copy(read(conn), data);
            return data.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Saves the response in file; returns the number of bytes written.
     */
    static long download(String url, File file, int timeoutMs) throws IOException {
        HttpURLConnection conn = open(url, timeoutMs);
        try {
            InputStream in = read(conn);
            // Parent directories are created just before the file is opened, and an existing file
            // is overwritten.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                // The byte count of this copy is what download returns, e.g. 1048576 for a 1 MiB
                // file.
                return copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url, int timeoutMs) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        return conn;
    }

    private static InputStream read(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Any code outside 200 to 299, such as 304 or 404, becomes an IOException carrying the
        // code and URL. Redirect statuses count as errors unless HttpURLConnection followed them
        // itself.
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code + " from " + conn.getURL());
        }
        return conn.getInputStream();
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        try {
            // read returns -1 at end of stream, which ends the loop. The input stream is closed in
            // finally even when a write fails, while closing out is left to the caller.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                total += n;
            }
        } finally {
            in.close();
        }
        return total;
    }
}
