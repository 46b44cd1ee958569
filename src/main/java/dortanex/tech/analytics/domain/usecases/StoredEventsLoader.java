package dortanex.tech.analytics.domain.usecases;

import android.content.SharedPreferences;

import data.EventStorageImpl;

import repository.EventStorage;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Domain use case: loads all stored events from storage.
 */
public final class StoredEventsLoader {

    final EventStorage storage;

    public StoredEventsLoader(EventStorage storage) {
        this.storage = storage;
    }

    /** Returns map of storage-key -> event JSON for all saved events. */
    public HashMap<String, JSONObject> loadAll(SharedPreferences preferences) {
        // Requires storage to be an EventStorageImpl; the returned map is keyed by the storage key
        // of each event.
        return ((EventStorageImpl) storage).loadAllEvents(preferences);
    }
}
