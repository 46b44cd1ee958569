// Stand-in for the dortanex.tech ad server (an ad service that can't be had here): a small HTTP
// server on 127.0.0.1 that answers the SDK's version check and takes its analytics events.
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whoever starts it sets the versions it reports (and an error, if it is to report one); it
 * records the events it took, and refuses them while told to.
 */
public final class DortanexAdServer {
    private final HttpServer server;
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private volatile String currentVersion = "1.0.0";
    private volatile String latestVersion = "1.0.0";
    private volatile String error;
    private volatile boolean refuseEvents;

    private DortanexAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static DortanexAdServer start() throws IOException {
        DortanexAdServer standIn = new DortanexAdServer();
        standIn.server.start();
        return standIn;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The oldest SDK version still served, and the newest one. */
    public void setVersions(String current, String latest) {
        currentVersion = current;
        latestVersion = latest;
    }

    /** An error for the version check to report, or null for none. */
    public void setError(String error) {
        this.error = error;
    }

    /** While true, events are answered 503 and not recorded. */
    public void refuseEvents(boolean refuse) {
        refuseEvents = refuse;
    }

    /** The events taken so far, as they were posted. */
    public List<JSONObject> events() {
        return events;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.equals("/api/versions2.json")) {
                JSONObject versions = new JSONObject()
                        .put("currentVersion", currentVersion)
                        .put("latestVersion", latestVersion)
                        .putOpt("error", error);
                answer(exchange, 200, versions.toString());
            } else if (path.equals("/api/events") && "POST".equals(exchange.getRequestMethod())) {
                if (refuseEvents) {
                    answer(exchange, 503, "{\"error\":\"refused\"}");
                } else {
                    events.add(new JSONObject(body));
                    answer(exchange, 200, "{}");
                }
            } else {
                answer(exchange, 404, "{\"error\":\"no such path\"}");
            }
        } catch (JSONException e) {
            answer(exchange, 400, "{\"error\":\"bad json\"}");
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
