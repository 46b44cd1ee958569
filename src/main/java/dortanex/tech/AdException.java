package dortanex.tech;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * An SDK error: a code with its description, the message of the cause, and extra info (other
 * networks' ids that the waterfall reuses after a failed load).
 */
public class AdException {
    /**
     * Codes without their own description here, such as 1, read as "Internal error".
     */
    private final int code;
    @Nullable
    private final String message;
    @NonNull
    private final HashMap<String, Object> externalInfo;
    @Nullable
    private String caused;

    public AdException(int code) {
        // Each constructor without extra info gets its own empty map, so instances never share
        // one.
        this(code, null, new HashMap<>());
    }

    public AdException(int code, @Nullable String message) {
        this(code, message, new HashMap<>());
    }

    public AdException(int code, @NonNull HashMap<String, Object> externalInfo) {
        this(code, null, externalInfo);
    }

    public AdException(int code, @Nullable String message, @NonNull HashMap<String, Object> externalInfo) {
        this.code = code;
        this.message = message;
        this.externalInfo = externalInfo;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getDescription() {
        switch (code) {
            case 2: return "Server error";
            case 3: return "Request timed out";
            case 4: return "No content";
            case 6: return "Invalid unit id or ad type";
            case 10: return "SDK not initialized";
            default: return "Internal error";
        }
    }

    /** The cause's message, or empty when there is none. */
    @NonNull
    public String getMessage() {
        return message != null ? message : "";
    }

    @NonNull
    public HashMap<String, Object> getExternalInfo() {
        // Returns the map itself, so changes made through it reach this exception.
        return externalInfo;
    }

    /**
     * caused is the only field that changes after construction.
     */
    public void setCaused(@Nullable String caused) {
        this.caused = caused;
    }

    @NonNull
    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("description", getDescription());
            json.put("message", getMessage());
            // putOpt skips null, so "caused" appears only after setCaused. "message" is always
            // present, empty when there is none.
            json.putOpt("caused", caused);
        } catch (JSONException ignored) {
            // only non-finite numbers are refused, and none is put
        }
        return json.toString();
    }
}
