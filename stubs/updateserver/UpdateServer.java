// Stand-in for the update server and the device's network: a local HTTP server that serves
// version.json for an APK file it also serves, with the app's two hosts routed to it.
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

public final class UpdateServer {
    private static final String PORT = "updateserver.port";
    private static HttpServer server;

    /** Serves apk at https://app.example/app/NAME, described by https://updates.example/app/version.json. */
    public static synchronized void start(File apk, int versionCode, String versionName, int minVersionCode)
            throws Exception {
        stop();
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(apk.toPath()));
        String json = "{\"version_code\":" + versionCode + ",\"version_name\":\"" + versionName
                + "\",\"min_version_code\":" + minVersionCode
                + ",\"sha256\":\"" + String.format("%064x", new BigInteger(1, digest))
                + "\",\"download_url\":\"https://app.example/app/" + apk.getName() + "\"}";
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app/version.json", exchange -> send(exchange, json.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/app/" + apk.getName(), exchange -> send(exchange, Files.readAllBytes(apk.toPath())));
        server.start();
        route();
        System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
    }

    /** After this the app's hosts are out of reach, as with no network. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        System.clearProperty(PORT);
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Routes https for updates.example and app.example to this machine, once per JVM; other hosts are unreachable. */
    private static void route() {
        if (System.getProperty(PORT + ".routed") != null) return;
        System.setProperty(PORT + ".routed", "true");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                String host = url.getHost();
                String port = System.getProperty(PORT);
                if (port == null || !(host.equals("updates.example") || host.equals("app.example")
                        || host.endsWith(".app.example"))) {
                    throw new ConnectException("No route to " + host);
                }
                return new URL("http", "127.0.0.1", Integer.parseInt(port), url.getFile()).openConnection();
            }
        });
    }
}
