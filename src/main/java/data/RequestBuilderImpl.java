/*
 * Builds the JSON payloads and OkHttp POST requests sent to the ad server. An EventRequest is
 * written as a payload, and that payload is posted to /api/events. Mediation payloads start from
 * createPayload's requestID and add a MediationInfo's network and revenue fields. Each request's
 * URL is AdManager.baseUrl() followed by its path.
 */
package data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import dortanex.tech.analytics.domain.models.EventRequest;
import dortanex.tech.core.AdManager;
import dortanex.tech.MediationInfo;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import repository.RequestBuilder;

/**
 * Builds the JSON posts to the ad server: analytics events to /api/events and the mediation
 * reports to the paths their callers give.
 */
public class RequestBuilderImpl implements RequestBuilder {
    /**
     * Every request body is sent as UTF-8 JSON text under this type.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /** The event as JSON, or null when it can not be written. */
    @Nullable
    public JSONObject createEventPayload(@NonNull EventRequest event) {
        // Null values leave their keys out because put with null removes the key. A JSONException
        // gives null instead of a partial payload.
        try {
            return new JSONObject()
                    .put("requestID", event.getRequestID())
                    .put("parentRequestID", event.getParentRequestID())
                    .put("placementName", event.getPlacementName())
                    .put("eventName", event.getEventName())
                    .put("adFormat", event.getAdFormat())
                    .put("step", event.getStep())
                    .put("message", event.getMessage())
                    .put("networkName", event.getNetworkName())
                    .put("publisherID", event.getPublisherID())
                    .put("bundleID", event.getBundleID())
                    .put("cabinetName", event.getCabinetName())
                    .put("dateTime", event.getDateTime());
        } catch (JSONException e) {
            return null;
        }
    }

    @NonNull
    public Request createEventRequest(@NonNull JSONObject payload) {
        return createRequestForUrl("/api/events", payload);
    }

    @NonNull
    public Request createRequestForUrl(@NonNull String path, @NonNull JSONObject payload) {
        // concat joins the strings as they are, so a base ending in "/" yields "//api/events".
        String base = AdManager.baseUrl();
        // RequestBody.create encodes the payload text with this media type's charset, UTF-8.
        return new Request.Builder()
                .url(base.concat(path))
                .post(RequestBody.create(payload.toString(), JSON))
                .build();
    }

    @NonNull
    public JSONObject createPayload(@Nullable String requestId) {
        JSONObject payload = new JSONObject();
        try {
            // A null requestId removes the key, leaving an empty payload.
            payload.put("requestID", requestId);
        } catch (JSONException ignored) {
            // only non-finite numbers are refused
        }
        return payload;
    }

    @NonNull
    public JSONObject createMediationPayload(@Nullable String requestId, @Nullable String placementName,
                                             @NonNull MediationInfo info) {
        // The payload starts from createPayload, so requestID follows the same null rule.
        JSONObject payload = createPayload(requestId);
        try {
            // If put refuses a value, such as a non-finite number, the chain stops there and the
            // later fields are left out.
            payload.put("placementName", placementName)
                    .put("networkName", info.getNetworkName())
                    .put("adUnitId", info.adUnitId)
                    .put("revenue", info.revenue)
                    .put("currency", info.currency)
                    .put("precision", info.precision);
        } catch (JSONException ignored) {
            // only non-finite numbers are refused
        }
        return payload;
    }
}
