package config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import ads.core.AdResponse;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The answer of the version check: {"error": .., "currentVersion": .., "latestVersion": ..,
 * "adapters": {"<adapter class name>": {"minVersion": .., "latestVersion": ..}}}.
 * currentVersion is the oldest SDK version the server still serves. A failed request or an answer
 * that is not such an object sets error.
 */
public class ServerConfig {
    @Nullable
    public String error;
    @Nullable
    public String currentVersion;
    @Nullable
    public String latestVersion;
    @Nullable
    private JSONObject adapters;

    /**
     * Never throws and never returns null. Every failure ends up as error text, so callers check
     * error first.
     */
    @NonNull
    public static ServerConfig parse(@NonNull Response response) {
        ServerConfig config = new ServerConfig();
        // Try-with-resources closes the body, which frees the connection even when parsing fails.
        try (ResponseBody body = response.body()) {
            // A missing body becomes empty text, which JSONObject refuses, so error gets set.
            JSONObject json = new JSONObject(body != null ? body.string() : "");
            config.error = AdResponse.text(json, "error");
            config.currentVersion = AdResponse.text(json, "currentVersion");
            config.latestVersion = AdResponse.text(json, "latestVersion");
            config.adapters = json.optJSONObject("adapters");
        } catch (IOException | JSONException e) {
            config.error = e.getMessage();
        }
        // The server's own error wins over the HTTP status. A failed status with no such field
        // gives text such as "HTTP 503 Service Unavailable".
        if (config.error == null && !response.isSuccessful()) {
            config.error = "HTTP " + response.code() + " " + response.message();
        }
        return config;
    }

    @Nullable
    public AdapterVersionInfo getVersionInfo(@NonNull String adapterClassName) {
        // Null when the answer had no adapters object, or none for this class.
        JSONObject versions = adapters != null ? adapters.optJSONObject(adapterClassName) : null;
        if (versions == null) {
            return null;
        }
        AdapterVersionInfo info = new AdapterVersionInfo();
        info.minVersion = AdResponse.text(versions, "minVersion");
        info.latestVersion = AdResponse.text(versions, "latestVersion");
        return info;
    }
}
