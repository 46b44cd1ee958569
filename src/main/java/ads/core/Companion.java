/*
 * Reads the markup and trackers from the nested companion JSON through AdResponse.text, so a
 * missing or JSON-null field gives null, and each call reads the object again.
 */
package ads.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * The page shown after a rewarded video: its markup and trackers.
 */
public class Companion {
    @NonNull
    private final JSONObject json;

    public Companion(@NonNull JSONObject json) {
        this.json = json;
    }

    @Nullable
    public String getAdm() {
        return AdResponse.text(json, "adm");
    }

    @Nullable
    public String getTrackerClick() {
        return AdResponse.text(json, "trackerClick");
    }

    @Nullable
    public String getTrackerView() {
        return AdResponse.text(json, "trackerView");
    }
}
