// Stand-in server: the analytics, check-in, user-id, config and promotion requests of the in-house libraries.
package stubserver;

import com.sun.net.httpserver.HttpServer;

final class AnalyticsApi {
    private AnalyticsApi() {}

    static void register(HttpServer s) {
    }
}
