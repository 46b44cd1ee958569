// Stand-in for the mediation's config server (an ad service that can't be had here): a small HTTP
// server on 127.0.0.1 that answers the config requests of com.velvovik.internal.ConfigRequest.
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whoever starts it sets the config of each app id (bundle). A request names its bundle, with the
 * bundle's SHA-256 hash, and the formats it enables ("types" bits: 1 banner, 2 interstitial, 4
 * rewarded); the answer is the bundle's config with the floors of the enabled formats only. An
 * unknown bundle gets 404, a wrong hash 403. It records the requests it took.
 */
public final class MediationConfigServer extends LocalJsonServer {
    private static final String PATH = "/Scr/config.php";
    private static final String[] FLOORS = {"floorsType0", "floorsType1", "floorsType2"};

    private final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    private final List<JSONObject> requests = new CopyOnWriteArrayList<>();

    private MediationConfigServer() throws IOException {
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static MediationConfigServer start() throws IOException {
        MediationConfigServer standIn = new MediationConfigServer();
        standIn.server.start();
        return standIn;
    }

    public void setConfig(String bundle, JSONObject config) {
        configs.put(bundle, config);
    }

    /** The requests taken so far, as their parameters. */
    public List<JSONObject> requests() {
        return requests;
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        try {
            if (!PATH.equals(exchange.getRequestURI().getPath())) {
                answer(exchange, 404, "{}");
                return;
            }
            JSONObject request = readRequest(exchange);
            requests.add(request);
            String bundle = request.optString("bundle");
            JSONObject config = configs.get(bundle);
            if (config == null) {
                answer(exchange, 404, "{}");
            } else if (!sha256(bundle).equals(request.optString("hash"))) {
                answer(exchange, 403, "{}");
            } else {
                JSONObject body = new JSONObject(config.toString());
                int types = request.optInt("types", 7);
                for (int i = 0; i < FLOORS.length; i++) {
                    if ((types & (1 << i)) == 0) {
                        body.remove(FLOORS[i]);
                    }
                }
                answer(exchange, 200, body.toString());
            }
        } catch (JSONException e) {
            answer(exchange, 400, "{}");
        }
    }

    /** The JSON body of a POST, or the query parameters of a GET. */
    private static JSONObject readRequest(HttpExchange exchange) throws IOException, JSONException {
        if ("POST".equals(exchange.getRequestMethod())) {
            try (InputStream in = exchange.getRequestBody()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        JSONObject request = new JSONObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int at = pair.indexOf('=');
                if (at > 0) {
                    request.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
                }
            }
        }
        return request;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
