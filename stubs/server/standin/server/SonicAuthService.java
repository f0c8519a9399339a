/*
 * STAND-IN for the SonicAuth server. SKELETON: to be written.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class SonicAuthService implements HttpHandler {

    public SonicAuthService(String appUsername, String appKey) {
    }

    /** True while the session is open. */
    public boolean isSessionOpen(String sessionId) {
        return false;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }
}
