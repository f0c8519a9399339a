/*
 * STAND-IN: this is not the product's server. It plays, in one small in-memory HTTP server, the
 * two servers the app talks to: the GateSonic web service (GateSonicService) and the SonicAuth
 * server (SonicAuthService). Run it alone with
 *   java standin.server.StandInServer [port] [appUsername] [appKey]
 */
package standin.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StandInServer {

    private final HttpServer server;
    private final File uploadsDir;

    private StandInServer(HttpServer server, File uploadsDir) {
        this.server = server;
        this.uploadsDir = uploadsDir;
    }

    /** Starts the server on the port (0 picks a free one) with the SonicAuth app credentials. */
    public static StandInServer start(int port, String appUsername, String appKey) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        File uploadsDir = Files.createTempDirectory("standin-uploads").toFile();
        SonicAuthService sonicAuth = new SonicAuthService(appUsername, appKey);
        server.createContext("/", sonicAuth);
        server.createContext("/eBankingRestService.svc/", new GateSonicService(sonicAuth, appUsername, appKey, uploadsDir));
        server.createContext("/RestService/Uploads/", new GateSonicService.Uploads(uploadsDir));
        server.start();
        return new StandInServer(server, uploadsDir);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The folder that /RestService/Uploads/ serves. */
    public File getUploadsDir() {
        return uploadsDir;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String appUsername = args.length > 1 ? args[1] : "gatesonic";
        String appKey = args.length > 2 ? args[2] : "gatesonic-app-key";
        StandInServer server = start(port, appUsername, appKey);
        System.out.println("Stand-in server listening on port " + server.getPort());
    }
}
