/*
 * Performs HTTP requests over HttpURLConnection through one lazily created process-wide instance.
 * head, get and post all go through sendRequest, which puts params into the query string or the
 * POST body, opens a connection with openConnection, follows 3xx redirects by calling itself
 * again, and reads the body with readResponse. upload writes a multipart body by hand, while
 * download and stream share fetchStream, which either saves the body to a temporary file and
 * renames it or hands each chunk to a callback. Failures come back as an HttpResponse with code 0
 * or -1 instead of an exception.
 */
package com.norbelor.nativelib.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.norbelor.nativelib.NativeFlags;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

/**
 * Default implementation for {@link PlatformHttpClient}.
 */
public class DefaultHttpClient extends PlatformHttpClient {
    private static final String TAG = "DefaultHttpClient";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PlatformHttpClient instance = null;
    /**
     * Holds the application context, so the singleton keeps no Activity alive; openConnection
     * reads network state from it.
     */
    private Context context;

    /**
     * The context argument is only used by the first call that creates the instance; later calls
     * ignore it.
     */
    public static PlatformHttpClient getInstance(Context context){
        if(null == instance){
            synchronized (DefaultHttpClient.class) {
                if (null == instance)
                    instance = new DefaultHttpClient(context);
            }
        }
        return instance;
    }

    private DefaultHttpClient(Context context){
        this.context = context.getApplicationContext();
    }

    Context getContext() {
        return context;
    }

    @Override
    public HttpResponse head(String url, HashMap<String, String> headers, HashMap<String, String> params, HashSet<String> responseHeaders) {
        return sendRequest("HEAD", url, headers, params, responseHeaders);
    }

    @Override
    public HttpResponse get(String url, HashMap<String, String> headers, HashMap<String, String> params, HashSet<String> responseHeaders) {
        return sendRequest("GET", url, headers, params, responseHeaders);
    }

    @Override
    public HttpResponse post(String url, HashMap<String, String> headers, HashMap<String, String> params, HashSet<String> responseHeaders) {
        return sendRequest("POST", url, headers, params, responseHeaders);
    }

    /**
     * A null callback makes fetchStream write the body to outputPath instead of streaming it.
     */
    @Override
    public HttpResponse download(String url, String outputPath, HashMap<String, String> headers ) {
        return fetchStream(url, headers, outputPath, null);
    }

    @Override
    public HttpResponse upload(String url, HashMap<String, String> headers, HashMap<String, String> params, HashMap<String, String> files) {
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream input = null;
        try {
            // openConnection with POST enables output, which the multipart body written below
            // needs.
            conn = openConnection("POST", url, headers);
            /*
             * Set whether the connection is used for input, default is true input
             */
            conn.setDoInput(true);
            /*
             * Set whether the connection uses caching
             */
            conn.setUseCaches(false);
            /*
             * Set the character encoding used for the connection
             */
            conn.setRequestProperty("Charset", "utf-8");
            // Properties set here come after applyHeaders, so they replace any caller header with
            // the same name.
            conn.setRequestProperty("connection", "keep-alive");
            // Set the  content type
            String BOUNDARY = UUID.randomUUID().toString();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // write form fields
            StringBuilder sb = new StringBuilder();
            // param
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each text field becomes one part: boundary line, disposition, content type,
                // blank line, then the value, with every line ended by CRLF.
                sb.append("--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"")
                        .append(entry.getKey())
                        .append('"').append("\r\n");
                sb.append("Content-Type: text/plain; charset=utf-8").append("\r\n");
                sb.append("\r\n");
                sb.append(entry.getValue()).append("\r\n");
            }
            os = conn.getOutputStream();
            // All text fields go out in one write before any file bytes; getBytes uses the
            // platform default charset.
            os.write(sb.toString().getBytes());
            // Cleared so that sb can be reused for the closing boundary after the file loop.
            sb.setLength(0);
            // files
            for(Map.Entry<String, String> entry : files.entrySet()) {
                StringBuilder fb = new StringBuilder();
                String path = entry.getKey();
                String name = getFileName(entry);
                fb.append("--").append(BOUNDARY).append("\r\n");
                fb.append("Content-Disposition: form-data; name=\"").append(name).append("\"")
                        .append("; filename=\"").append(path).append('"').append("\r\n");
                fb.append("Content-Type: application/octet-stream; charset=utf-8").append("\r\n");
                fb.append("\r\n");
                os.write(fb.toString().getBytes());
                fb.setLength(0);
                // upload file
                /* transferred to the output stream */
                input = new FileInputStream(path);

                byte[] bytes = new byte[8192];
                int len;
                // Read file
                while ((len = input.read(bytes)) != -1) {
                    os.write(bytes, 0, len);
                }
                // CRLF ends the file part before the next boundary or the closing delimiter.
                os.write("\r\n".getBytes());
                input.close();
            }
            // The closing delimiter is the boundary with a trailing "--", which ends the multipart
            // body.
            os.write((sb.append("--").append(BOUNDARY).append("--").append("\r\n")).toString().getBytes());
            os.flush();

            // The two-argument readResponse selects no headers, so the response carries the shared
            // emptyHeaders.
            return readResponse(conn, conn.getResponseCode());
        }
        catch (Throwable e) {
            // Any failure, including a null connection when no network is active, yields code 0
            // with the exception class name as the body.
            return new HttpResponse(0, e.getClass().getSimpleName(), emptyHeaders);
        }
        finally {
            // close streams
            closeQuietly(input);
            closeQuietly(os);

            if(null != conn)
                conn.disconnect();
        }
    }

    @Override
    public void stream(String url, HttpStreamCallback callback, HashMap<String, String> headers) {
        // A null outputPath puts fetchStream in streaming mode; onFinish runs after every outcome,
        // with -1 on cancellation or error.
        HttpResponse resp = fetchStream(url, headers, null, callback);
        if(callback != null) {
            callback.onFinish(resp.getCode());
        }
    }

    /**
     * Returns -1 for no network, cancellation or an exception, and returns the status code with an
     * empty body for anything other than 200.
     */
    private HttpResponse fetchStream(String url, HashMap<String, String> headers, String outputPath, HttpStreamCallback callback) {
        int responseCode = -1;
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        File tempFile = null;
        File outputFile = null;
        try {
            conn = openConnection("GET", url, headers);
            if(null == conn){
                return new HttpResponse(-1, "Network connection unavailable", emptyHeaders);
            }

            responseCode = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK != responseCode) {
                return new HttpResponse(responseCode, "", emptyHeaders);
            }

            bis = new BufferedInputStream(conn.getInputStream(), 8192);
            // HttpURLConnection reports -1 when the length is unknown, so onLengthAvailable may
            // receive -1.
            long len = conn.getContentLength();
            if(NativeFlags.getDebugFlag())
                Log.d(TAG, "Content length: " + len);
            // A false from onLengthAvailable cancels the transfer before any body bytes are read.
            if(callback != null && !callback.onLengthAvailable(len)) {
                // cancelled
                return new HttpResponse(-1, "", emptyHeaders);
            }

            // if output path exists, save to the output file
            if(outputPath != null) {
                // Writing to outputPath plus ".tmp" (for example "a.bin.tmp" for "a.bin") keeps an
                // unfinished download away from the final path until the rename.
                String tmpFile = outputPath +".tmp";
                outputFile = new File(outputPath);
                tempFile = new File(tmpFile);
                bos = new BufferedOutputStream(new FileOutputStream(tempFile), 8192);
            }
            byte[] buffer = new byte[8192];
            int bytesRead;
            long current = 0;
            while ((bytesRead = bis.read(buffer)) > 0) {
                current += bytesRead;

                // In file mode the callback is never asked about chunks, so a download cannot be
                // cancelled mid-transfer.
                if (bos != null) {
                    bos.write(buffer, 0, bytesRead);
                    continue;
                }

                // Streaming mode needs a callback: a null callback, cancelled() returning true, or
                // onDataAvailable returning false ends the transfer with -1.
                if (callback == null || callback.cancelled() || !callback.onDataAvailable(buffer, bytesRead)) {
                    // cancelled
                    return new HttpResponse(-1, "", emptyHeaders);
                }
            }

            if (null != tempFile) {
                // Flushing pushes the buffered tail into the temporary file before it is renamed
                // to outputPath.
                bos.flush();
                tempFile.renameTo(outputFile);
            }

            return new HttpResponse(responseCode, "", emptyHeaders);
        }
        catch (Throwable e) {
            Log.w(TAG, "Could not download " + url, e);
            // Exceptions are logged and reported as -1 with the exception message as the body.
            return new HttpResponse(-1, e.getMessage(), emptyHeaders);
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (bos != null) {
                closeQuietly(bos);
            }
            if (bis != null) {
                closeQuietly(bis);
            }
        }
    }

    /**
     * Open a connection instance of URL requests.
     * @param method the method to request.
     * @param url the url to request.
     * @param headers the headers for this connection.
     * @return a HttpURLConnection object, or null when no network is available.
     * @throws IOException
     */
    private HttpURLConnection openConnection(String method, String url, Map<String, String> headers) throws IOException {
        // Returns null only when a context exists and no network is active; callers turn that into
        // code -1.
        HttpURLConnection conn = null;
        URL url_ = new URL(url);
        if (null != context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (null == info) {
                return null;
            }

            // Try to open connect through proxy if needed, otherwise fallback to direct connection
            if (info.getType() == ConnectivityManager.TYPE_MOBILE)
                conn = openProxyConnection(url_);

            if (null == conn)
                conn = (HttpURLConnection) url_.openConnection();

        } else
            conn = (HttpURLConnection) url_.openConnection();

        applyHeaders(conn, headers);

        conn.setRequestMethod(method);
        // GET and HEAD disable output and POST enables it; other methods keep the connection's
        // default.
        switch (method) {
            case "GET":
            case "HEAD":
                conn.setDoOutput(false);
                break;
            case "POST":
                conn.setDoOutput(true);
        }
        return conn;
    }

    /**
     * Open a connection to the URL through a proxy.
     *
     * @param url the URL to request.
     * @return a proxy connection instance or null.
     */
    private HttpURLConnection openProxyConnection(final URL url) {
        // Errors are swallowed so that openConnection can fall back to a direct connection.
        Proxy proxy = getProxy(url);
        if (null != proxy) {
            try {
                return (HttpURLConnection) url.openConnection(proxy);
            }
            catch (Throwable e) {
                // not throw
            }
        }
        return null;
    }

    /**
     * Null or empty header maps are skipped, and setRequestProperty replaces any earlier value for
     * the same key.
     */
    private void applyHeaders(HttpURLConnection conn, Map<String, String> headers) {
        if(headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    private InputStream getResponseStream(HttpURLConnection conn, int responseCode) throws IOException {
        // Status codes of 400 and above are read from the error stream; when there is none, an
        // empty stream makes the body "".
        if(responseCode < 400){
            return conn.getInputStream();
        }
        InputStream es = conn.getErrorStream();
        return es != null ? es : new ByteArrayInputStream(new byte[0]);
    }

    private HttpResponse sendRequest(String method, String url, HashMap<String, String> headers, HashMap<String, String> params, HashSet<String> responseHeaders) {
        HttpURLConnection conn = null;
        OutputStream os = null;

        if (null != params && !params.isEmpty() && !"POST".equals(method))
            url = appendQuery(url, params);

        if(NativeFlags.getDebugFlag())
            Log.d(TAG, method + " " + url);

        try {
            conn = openConnection(method, url, headers);
            if(null == conn){
                return new HttpResponse(-1, "Network connection unavailable", emptyHeaders);
            }

            if ("POST".equals(method)) {
                // The POST body uses the same key=value&... form as the query string, encoded with
                // the platform default charset.
                String data = buildQuery(params);
                byte[] bytes = data.getBytes();
                if(NativeFlags.getDebugFlag())
                    Log.d(TAG, "Data posted: " + data);

                os = conn.getOutputStream();
                os.write(bytes);
                os.flush();
            }

            int responseCode = conn.getResponseCode();
            if(NativeFlags.getDebugFlag()) {
                Log.d(TAG, "Response code: " + responseCode);
            }

            // handle redirects
            int family = responseCode / 100;
            String location = conn.getHeaderField("location");
            if (family == 3 && location != null)
                return sendRequest(method, location, headers, params, responseHeaders);
            return readResponse(conn, responseCode, responseHeaders);
        }
        catch (Throwable e) {
            // Exceptions are reported as code 0 with the exception class name as the body.
            return new HttpResponse(0, e.getClass().getSimpleName(), emptyHeaders);
        }
        finally {
            closeQuietly(os);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private HttpResponse readResponse(HttpURLConnection conn, int responseCode) throws IOException {
        return readResponse(conn, responseCode, null);
    }

    /**
     * The whole body is read as UTF-8, and only the requested header names that are present are
     * copied into the result.
     */
    private HttpResponse readResponse(HttpURLConnection conn, int responseCode, HashSet<String> responseHeaders) throws IOException {
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(getResponseStream(conn, responseCode));
            String data = readStream(bis, "UTF-8");
            // The shared static emptyHeaders is returned when no headers are requested, so a
            // change to it by one caller would be seen by every caller.
            HashMap<String, String> headers = emptyHeaders;

            if (responseHeaders != null && !responseHeaders.isEmpty()) {
                headers = new HashMap<>(responseHeaders.size());
                for (String h : responseHeaders) {
                    String v = conn.getHeaderField(h);
                    if (v != null) {
                        headers.put(h, v);

                        if (NativeFlags.getDebugFlag())
                            Log.d(TAG, "Response header " + h + ": " + v);
                    }
                }
            }

            if(NativeFlags.getDebugFlag())
                Log.v(TAG, "Response: " + data);
            return new HttpResponse(responseCode, data, headers);
        }
        finally {
            closeQuietly(bis);
        }
    }

    /**
     * Reads the system default proxy host and port; a port of -1 or an empty host means no proxy.
     */
    public static Proxy getProxy(URL url) {
        final String host = android.net.Proxy.getDefaultHost();
        final int port = android.net.Proxy.getDefaultPort();

        if (-1 == port || TextUtils.isEmpty(host)) {
            return null;
        }

        if (NativeFlags.getDebugFlag())
            Log.d(TAG, "Connecting through proxy " + host + ":" + port);

        try {
            // The protocol must match a Proxy.Type constant: "http" maps to HTTP, while "https"
            // throws and yields null, so https requests connect directly.
            Proxy.Type t = Proxy.Type.valueOf(url.getProtocol().toUpperCase());
            return new Proxy(t, new InetSocketAddress(host, port));
        }
        catch (Throwable e) {
            // not throw
        }
        return null;
    }

    /**
     * Reads 4096 chars at a time until end of stream; the caller owns the stream and closes it.
     */
    public static String readStream(InputStream is, String enc) throws IOException {
        char[] buffer = new char[4096];
        InputStreamReader isr = new InputStreamReader(is, enc);
        StringWriter writer = new StringWriter();

        int read;

        while (true) {
            read = isr.read(buffer);
            if (-1 == read) {
                return writer.toString();
            }

            writer.write(buffer, 0, read);
        }
    }

    /**
     * Null is ignored and any error from close is swallowed, so finally blocks can call this
     * without extra checks.
     */
    public static void closeQuietly(Closeable ac) {
        try {
            if (ac != null)
                ac.close();
        }
        catch (Throwable e) {
        }
    }

    /**
     * append url with query parameter.
     */
    public static String appendQuery(final String url, Map<String, String> params) {
        // An empty query leaves the URL unchanged; otherwise "?" and the query are appended.
        String query = buildQuery(params);
        return !TextUtils.isEmpty(query) ? url + '?' + query : url;
    }

    /**
     * build query string with parameters.
     * @return a query string.
     */
    private static String buildQuery(Map<String, String> params) {
        // Keys and values are appended as given, with no percent-encoding; a null value becomes ""
        // and an empty key adds the value alone, so {a=1, ""=raw} gives "a=1&raw" in the map's
        // iteration order.
        if (params == null || 0 == params.size()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                sb.append('&');
            }
            String key = entry.getKey();
            if (null == key)
                continue;
            String value = entry.getValue();
            if (null == value)
                value = "";
            if(key.isEmpty())
                sb.append(value);
            else
                sb.append(key).append('=').append(value);
        }
        return sb.toString();
    }

    /**
     * get the file name hint for key
     * @return file name hint
    */
    public static String getFileName(Map.Entry<String, String> entry) {
        // With an empty value the name comes from the path key: "/sdcard/img/photo.jpg" becomes
        // "photo".
        String name = entry.getValue();
        if (name == null || name.isEmpty()) {
            name = entry.getKey();
            int m = name.lastIndexOf(File.separatorChar);
            if (m >= 0) {
                name = name.substring(m + 1);
            }
            m = name.lastIndexOf('.');
            if (m >= 0) {
                name = name.substring(0, m);
            }
        }
        return name;
    }

    public static final HashMap<String, String> emptyHeaders = new HashMap<>(0);
}
