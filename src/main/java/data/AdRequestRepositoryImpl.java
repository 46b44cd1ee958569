/*
 * Turns an AdInfo into the JSON body of an ad request and reads the server's reply into an
 * AdResponse. Optional parts, the API keys and the touch location, are added only when present. A
 * reply that cannot be read or is not a JSON object gives null.
 */
package data;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import ads.core.AdInfo;
import ads.core.AdResponse;
import ads.core.ApiKeys;
import ads.core.TouchParams;
import okhttp3.Response;
import okhttp3.ResponseBody;
import repository.AdRequestRepository;

/**
 * Writes the ad request as JSON and reads the ad server's answer.
 */
public class AdRequestRepositoryImpl implements AdRequestRepository {

    public JSONObject buildRequestBody(AdInfo adInfo) {
        JSONObject body = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a missing id or address leaves
            // its field out.
            body.put("publisherID", adInfo.getPublisherId())
                    .put("unitID", adInfo.getUnitId())
                    .put("bundleID", adInfo.getBundleId())
                    .put("ifa", adInfo.getAdvertisingId())
                    .put("userAgent", adInfo.getUserAgent())
                    .put("appName", adInfo.getAppName())
                    .put("mac", adInfo.getMacAddress())
                    .put("parentRequestID", adInfo.getParentRequestId());
            ApiKeys apiKeys = adInfo.getApiKeys();
            // Without keys, the body has no platform or sdkVersion fields.
            if (apiKeys != null) {
                body.put("platform", apiKeys.getPlatform()).put("sdkVersion", apiKeys.getSdkVersion());
            }
            TouchParams touch = adInfo.getTouchParams();
            if (touch != null) {
                // The cast makes accuracy go through the double overload of put, so 12.5f is
                // written as 12.5.
                body.put("lat", touch.getLatitude()).put("lon", touch.getLongitude())
                        .put("accuracy", (double) touch.getAccuracy());
            }
        } catch (JSONException ignored) {
            // only non-finite numbers are refused, and a location has none
        }
        return body;
    }

    /** The answer, or null when it is not a JSON object. */
    @Nullable
    public AdResponse parseResponse(Response response) {
        // try-with-resources closes the body on every path, including a parse failure.
        try (ResponseBody body = response.body()) {
            return body == null ? null : new AdResponse(new JSONObject(body.string()));
        } catch (IOException | JSONException e) {
            // A read failure and a top-level JSON array both end here as null.
            return null;
        }
    }
}
