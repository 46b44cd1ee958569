package data;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import repository.EventStorage;

/**
 * Keeps each unsent event's payload as JSON text, under its parent request id and step, which
 * together name one event.
 */
public class EventStorageImpl implements EventStorage {

    public void saveEvent(@NonNull SharedPreferences preferences, @NonNull JSONObject event) {
        // Parent "r1" with step 2 gives key "r1_2". Saving the same pair again overwrites the
        // earlier payload. A missing parent id gives an empty prefix, and a missing step gives 0.
        String key = event.optString("parentRequestID") + "_" + event.optInt("step");
        // apply writes in the background, so an event saved just before the process dies may be
        // lost.
        preferences.edit().putString(key, event.toString()).apply();
    }

    /** The stored payload, or null when there is none or it is not JSON. */
    @Nullable
    public JSONObject loadEvent(@NonNull SharedPreferences preferences, @NonNull String key) {
        String text = preferences.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public void removeEvent(@NonNull SharedPreferences preferences, @NonNull String key) {
        preferences.edit().remove(key).apply();
    }

    /** Every stored key, with its payload (null for one that is not JSON). */
    @NonNull
    public HashMap<String, JSONObject> loadAllEvents(@NonNull SharedPreferences preferences) {
        HashMap<String, JSONObject> events = new HashMap<>();
        // Every key in these preferences is returned, so they should hold nothing but events.
        for (String key : preferences.getAll().keySet()) {
            events.put(key, loadEvent(preferences, key));
        }
        return events;
    }
}
