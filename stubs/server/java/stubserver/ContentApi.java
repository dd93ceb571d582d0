// Stand-in server: the content API of the data core (stubs/server/data/content).
package stubserver;

import com.sun.net.httpserver.HttpServer;

final class ContentApi {
    private ContentApi() {}

    static void register(HttpServer s) {
    }
}
