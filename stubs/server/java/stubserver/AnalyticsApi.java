// Stand-in server: the analytics, check-in, user-id, config and promotion requests of the in-house libraries.
// What it receives it keeps in memory, by kind, and gives back at GET /analytics/received?kind=KIND.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AnalyticsApi {
    private static final Map<String, List<String>> received = new HashMap<>();

    private AnalyticsApi() {}

    static void register(HttpServer s) {
        s.createContext("/analytics/", AnalyticsApi::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String kind = ex.getRequestURI().getPath().substring("/analytics/".length());
        if (kind.equals("config")) {
            StubServer.sendFile(ex, new File(StubServer.dataDir(), "analytics/config.json"), "application/json");
            return;
        }
        if (kind.equals("received")) {
            String want = StubServer.query(ex).get("kind");
            synchronized (received) {
                List<String> items = received.get(want);
                StubServer.sendJson(ex, 200, "[" + (items == null ? "" : String.join(",", items)) + "]");
            }
            return;
        }
        String body = new String(StubServer.body(ex), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        switch (kind) {
            case "user_id":
                keep(kind, body);
                // The same app on the same device always gets the same id.
                String id = "u" + Integer.toHexString((field(body, "package") + "/" + field(body, "android_id")).hashCode());
                StubServer.sendJson(ex, 200, "{\"user_id\":\"" + id + "\"}");
                break;
            case "checkin":
            case "events":
                keep(kind, body);
                StubServer.sendJson(ex, 200, "{\"ok\":true}");
                break;
            case "install":
                keep(kind, body);
                StubServer.send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
                break;
            case "ad_event":
                keep(kind, "{\"query\":" + quote(query == null ? "" : query) + ",\"body\":" + quote(body) + "}");
                StubServer.sendJson(ex, 200, "{\"ok\":true}");
                break;
            default:
                StubServer.sendJson(ex, 404, "{}");
        }
    }

    /** Keeps a JSON body as it came, anything else as a JSON string. */
    private static void keep(String kind, String body) {
        String item = body.trim().startsWith("{") ? body.trim() : quote(body);
        synchronized (received) {
            received.computeIfAbsent(kind, k -> new ArrayList<>()).add(item);
        }
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
