/*
 * STAND-IN for the GateSonic web service. SKELETON: to be written.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;

public class GateSonicService implements HttpHandler {

    public GateSonicService(SonicAuthService sonicAuth, String appUsername, String appKey, File uploadsDir) {
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }

    static class Uploads implements HttpHandler {
        Uploads(File uploadsDir) {
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }
}
