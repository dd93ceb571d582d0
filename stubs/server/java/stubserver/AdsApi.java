// Stand-in server: the app and ad configuration, playable-ad configuration and resources.
// Playable ads: POST /video_ads with the AvidDecode-encoded request answers the scene of the
// placement (__app_key) kept in data/ads/<placement>/scene.json, encoded the same way, or 404
// for an unknown placement; GET /ads/res/<placement>.zip zips that folder's images; GET
// /ads/track logs the impression and click pings.
package stubserver;

import com.sm.avid.decode.AvidDecode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class AdsApi {
    private AdsApi() {}

    static void register(HttpServer s) {
        s.createContext("/video_ads", AdsApi::playableConfig);
        s.createContext("/ads/res/", AdsApi::playableResources);
        s.createContext("/ads/track", AdsApi::track);
    }

    private static File placementDir(String placement) {
        File dir = new File(StubServer.dataDir(), "ads/" + placement);
        return placement.isEmpty() || placement.contains("/") || placement.contains("..")
                || !new File(dir, "scene.json").isFile() ? null : dir;
    }

    private static void playableConfig(HttpExchange ex) throws IOException {
        String request = AvidDecode.decodeTextForString(
                new String(StubServer.body(ex), StandardCharsets.UTF_8), null);
        Map<String, String> params = new HashMap<>();
        for (String pair : request.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
        }
        String placement = params.getOrDefault("__app_key", "");
        File dir = placementDir(placement);
        if (dir == null) {
            StubServer.send(ex, 404, "text/plain", "no ads for this placement".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String scene = new String(Files.readAllBytes(new File(dir, "scene.json").toPath()), StandardCharsets.UTF_8)
                .replace("{base}", "http://" + ex.getRequestHeaders().getFirst("Host") + "/")
                .replace("{size}", String.valueOf(zip(dir).length));
        StubServer.send(ex, 200, "text/plain", AvidDecode.encodeTextForString(scene, null)
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void playableResources(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/ads/res/".length());
        File dir = name.endsWith(".zip") ? placementDir(name.substring(0, name.length() - 4)) : null;
        if (dir == null) {
            StubServer.sendJson(ex, 404, "{}");
            return;
        }
        StubServer.send(ex, 200, "application/zip", zip(dir));
    }

    private static void track(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        System.out.println("stand-in server: ad " + q.get("ad") + " " + q.get("ev"));
        StubServer.send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    /** The placement's images, in name order with fixed times, so the size is the same each time. */
    private static byte[] zip(File dir) throws IOException {
        File[] images = dir.listFiles((d, n) -> n.endsWith(".png"));
        Arrays.sort(images);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File image : images) {
                ZipEntry entry = new ZipEntry(image.getName());
                entry.setTime(0L);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(image.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return value;
        }
    }
}
