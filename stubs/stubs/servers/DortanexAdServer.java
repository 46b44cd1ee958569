// Stand-in for the dortanex.tech ad server (an ad service that can't be had here): a small HTTP
// server on 127.0.0.1 that answers the SDK's version check and ad requests, takes its analytics
// events and counts its tracker hits.
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whoever starts it sets the versions it reports (and an error, if it is to report one) and the
 * ad units it serves; it records the events it took (and refuses them while told to), the ad
 * requests and the tracker hits.
 */
public final class DortanexAdServer extends LocalJsonServer {
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final List<JSONObject> adRequests = new CopyOnWriteArrayList<>();
    private final List<String> trackerHits = new CopyOnWriteArrayList<>();
    private final Map<String, int[]> units = new ConcurrentHashMap<>();
    private final Map<String, Integer> extraCreatives = new ConcurrentHashMap<>();
    private volatile String currentVersion = "1.0.0";
    private volatile String latestVersion = "1.0.0";
    private volatile String error;
    private volatile boolean refuseEvents;

    private DortanexAdServer() throws IOException {
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static DortanexAdServer start() throws IOException {
        DortanexAdServer standIn = new DortanexAdServer();
        standIn.server.start();
        return standIn;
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

    /**
     * Serves a unit of an ad type (1 interstitial, 3 rewarded) with a number of creatives; with
     * none, its answers carry no markup.
     */
    public void setUnit(String unitId, int type, int creatives) {
        units.put(unitId, new int[] {type, creatives});
    }

    /** The ad requests so far, as they were posted. */
    public List<JSONObject> adRequests() {
        return adRequests;
    }

    /** The trackers hit so far: "view" or "click", a space and the query. */
    public List<String> trackerHits() {
        return trackerHits;
    }

    /** The events taken so far, as they were posted. */
    public List<JSONObject> events() {
        return events;
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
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
            } else if (path.equals("/api/ad") && "POST".equals(exchange.getRequestMethod())) {
                JSONObject request = new JSONObject(body);
                adRequests.add(request);
                answer(exchange, 200, ad(request).toString());
            } else if (path.startsWith("/track/")) {
                trackerHits.add(path.substring("/track/".length()) + " " + exchange.getRequestURI().getQuery());
                answer(exchange, 200, "{}");
            } else {
                answer(exchange, 404, "{\"error\":\"no such path\"}");
            }
        } catch (JSONException e) {
            answer(exchange, 400, "{\"error\":\"bad json\"}");
        }
    }

    /**
     * The answer to an ad request, built from it: the unit's type, markup naming the app and the
     * unit (for a rewarded unit, a video and a companion page), and trackers under this server. A
     * first interstitial request learns how many more creatives to fetch; the further ones name it
     * as their parent.
     */
    private JSONObject ad(JSONObject request) throws JSONException {
        String requestID = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        JSONObject ad = new JSONObject().put("requestID", requestID);
        int[] unit = units.get(request.optString("unitID"));
        if (unit == null) {
            return ad.put("error", new JSONObject().put("message", "No content"));
        }
        ad.put("type", unit[0]);
        if (unit[1] == 0) {
            return ad;
        }
        String parent = request.optString("parentRequestID", null);
        int number = parent == null ? 1 : extraCreatives.merge(parent, 1, Integer::sum) + 1;
        String tracker = baseUrl() + "/track/%s?requestID=" + requestID;
        String link = "<a href=\"https://advertiser.example/landing?unit=" + request.optString("unitID") + "\">";
        String names = " for " + request.optString("appName") + " (unit " + request.optString("unitID") + ")</a>";
        if (unit[0] == 3) {
            ad.put("adm", "<video src=\"https://advertiser.example/video.mp4?unit=" + request.optString("unitID")
                            + "\"></video>")
                    .put("companion", new JSONObject()
                            .put("adm", link + "Companion" + names)
                            .put("trackerView", String.format(tracker, "companion-view"))
                            .put("trackerClick", String.format(tracker, "companion-click")));
        } else {
            ad.put("adm", link + "Creative " + number + " of " + unit[1] + names);
        }
        return ad.put("adCount", parent == null ? unit[1] - 1 : 0)
                .put("width", 320).put("height", 480)
                .put("contentPadding", 8).put("closeButtonSize", 48)
                .put("advertiser", "Stand-in advertiser")
                .put("closeTimeout", 2000).put("adDisplayTime", 3000).put("closeDelay", 1000)
                .put("playbackRate", 1.0)
                .put("trackerView", String.format(tracker, "view"))
                .put("trackerClick", String.format(tracker, "click"));
    }
}
