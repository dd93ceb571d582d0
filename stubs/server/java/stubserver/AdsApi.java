// Stand-in server: the app and ad configuration, playable-ad configuration and resources.
package stubserver;

import com.sun.net.httpserver.HttpServer;

final class AdsApi {
    private AdsApi() {}

    static void register(HttpServer s) {
    }
}
