// Stand-in for the catalog server behind StartActivity.apiUrl: a plain-Java server on a loopback port.
// It answers GET .../getAllApplications/{appId}/{email}/{instanceId}/{deviceId}.json with
// {"apps":[{"Application":{"name","icon","package_name"}}, ...]} built from apps.tsv beside this file
// (name, icon file, package a line; an empty package is sent as null), and serves those icons.
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

public class CatalogServer {
    private static final String CATALOG_PATH = "/admin/api/getAllApplications/";
    private static final String ICON_PATH = "/icons/";
    private final Path dir;
    private final HttpServer server;
    /** How many catalog requests were answered. */
    public final AtomicInteger requests = new AtomicInteger();

    /** Starts serving the catalog in dir on a free loopback port. */
    public CatalogServer(Path dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(CATALOG_PATH, this::catalog);
        server.createContext(ICON_PATH, this::icon);
        server.start();
    }

    /** The value for StartActivity.apiUrl. */
    public String apiUrl() {
        return base() + CATALOG_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private void catalog(HttpExchange exchange) throws IOException {
        String[] segments = exchange.getRequestURI().getPath().substring(CATALOG_PATH.length()).split("/");
        if (segments.length != 4 || !segments[3].endsWith(".json")) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StringBuilder json = new StringBuilder("{\"apps\":[");
        for (String line : Files.readAllLines(dir.resolve("apps.tsv"))) {
            String[] fields = line.split("\t", -1);
            if (json.charAt(json.length() - 1) == '}') {
                json.append(',');
            }
            json.append("{\"Application\":{\"name\":").append(quote(fields[0]))
                    .append(",\"icon\":").append(quote(base() + ICON_PATH + fields[1]))
                    .append(",\"package_name\":").append(fields[2].isEmpty() ? "null" : quote(fields[2]))
                    .append("}}");
        }
        requests.incrementAndGet();
        send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void icon(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(ICON_PATH.length());
        Path file = dir.resolve(name);
        if (!name.matches("[\\w.-]+\\.png") || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file));
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
