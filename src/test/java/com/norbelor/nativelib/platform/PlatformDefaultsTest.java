/*
 * Exercises DefaultHttpClient, DefaultEventLooper and DefaultThreadFactory from the platform
 * package. Each test gets a local JDK HttpServer that echoes a request as "method query body
 * X-Test". The server sends bytes 1 to 5 for /file, a 404 with the echo body for /missing, a 404
 * with no body for /gone, and a 308 redirect to /search for /moved. The event looper test drives
 * the main looper through its shadow, and the thread factory test waits on a latch.
 */
package com.norbelor.nativelib.platform;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The platform services App hands to the core: HTTP client, event looper, thread factory. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlatformDefaultsTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ByteArrayOutputStream in = new ByteArrayOutputStream();
                InputStream is = ex.getRequestBody();
                // The request body is read completely so it can be echoed;
                // ByteArrayOutputStream.toString() decodes it with the default charset.
                for (int b; (b = is.read()) >= 0; ) in.write(b);
                String path = ex.getRequestURI().getPath();
                if (path.equals("/moved") || path.equals("/gone")) {
                    // The Location has no query, so the echo for /moved shows q=pasta and h only
                    // if the client sends its params and headers again to the new location.
                    if (path.equals("/moved")) ex.getResponseHeaders().set("Location", base + "/search");
                    // A length of -1 tells HttpServer that the response has no body.
                    ex.sendResponseHeaders(path.equals("/moved") ? 308 : 404, -1);
                    ex.close();
                    return;
                }
                // An empty body leaves two spaces, so GET with q=pasta and header h gives "GET
                // q=pasta  h". A request with no query prints "null" in its place.
                byte[] out = path.equals("/file") ? new byte[]{1, 2, 3, 4, 5}
                        : (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + in + " "
                        + ex.getRequestHeaders().getFirst("X-Test")).getBytes("UTF-8");
                ex.getResponseHeaders().set("X-Answer", "yes");
                // /missing sends a 404 together with the echo body, so the test can check that
                // error bodies are read.
                ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void httpClientGetsPostsDownloadsAndReportsErrorStatus() throws IOException {
        PlatformHttpClient client = DefaultHttpClient.getInstance(RuntimeEnvironment.getApplication());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Test", "h");
        HashMap<String, String> params = new HashMap<>();
        params.put("q", "pasta");

        // The last argument names the response headers to return. Only X-Answer is asked for.
        HttpResponse get = client.get(base + "/search", headers, params, new HashSet<>(Collections.singleton("X-Answer")));
        assertEquals(200, get.getCode());
        assertEquals("GET q=pasta  h", get.getData());
        assertEquals("yes", get.getHeaders().get("X-Answer"));

        HashMap<String, String> body = new HashMap<>();
        // The test expects the value under the empty key to be sent as the raw request body, as
        // the echo "{\"a\":1}" shows.
        body.put("", "{\"a\":1}");
        HttpResponse post = client.post(base + "/comments", headers, body, null);
        assertEquals("POST null {\"a\":1} h", post.getData());

        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "file.bin");
        // The response is written to the given file path, and the file's bytes are compared
        // afterwards.
        assertEquals(200, client.download(base + "/file", out.getPath(), null).getCode());
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Files.readAllBytes(out.toPath()));

        HttpResponse missing = client.get(base + "/missing", null, null, null);
        assertEquals(404, missing.getCode());
        assertTrue("the error body is read too", missing.getData().startsWith("GET"));
        // A 404 with no body still reports its code.
        assertEquals(404, client.get(base + "/gone", null, null, null).getCode());
        assertEquals("a redirect is followed", "GET q=pasta  h", client.get(base + "/moved", headers, params, null).getData());
    }

    @Test
    public void eventLooperRunsTasksOnTheMainLooperAndCancels() {
        final List<String> ran = new ArrayList<>();
        PlatformEventLooper looper = DefaultEventLooper.getInstance();
        AsyncTask later = task(ran, "later");
        AsyncTask cancelled = task(ran, "cancelled");
        looper.postDelayed(later, 1000);
        looper.post(task(ran, "now"));
        looper.postDelayed(cancelled, 500);
        looper.cancel(cancelled);
        // idle() runs only tasks that are already due without moving the clock, so only "now"
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("now"), ran);
        // Moving the clock 1 s makes "later" due, while the cancelled task stays out.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(2, ran.size());
        assertEquals("later", ran.get(1));
    }

    @Test
    public void threadFactoryRunsPoolTasksInTurnAndBackgroundTasks() throws InterruptedException {
        // Synchronized because tasks add to the list from pool and background threads.
        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(2);
        PlatformThreadFactory threads = DefaultThreadFactory.getInstance();
        // The assertion expects the five pool tasks in the order they were submitted, so the pool
        // must run them one at a time in turn.
        for (int i = 0; i < 5; i++) threads.startFromPool(task(ran, "pool" + i));
        threads.startFromPool(count(done));
        // The latch needs two counts, one from the pool and one from the named background thread,
        // so both paths must run within the timeout.
        threads.startBackground("bg", count(done));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(java.util.Arrays.asList("pool0", "pool1", "pool2", "pool3", "pool4"), ran);
    }

    private static AsyncTask task(final List<String> ran, final String name) {
        return new AsyncTask() {
            @Override
            public void execute() {
                ran.add(name);
            }
        };
    }

    private static AsyncTask count(final CountDownLatch latch) {
        return new AsyncTask() {
            @Override
            public void execute() {
                latch.countDown();
            }
        };
    }
}
