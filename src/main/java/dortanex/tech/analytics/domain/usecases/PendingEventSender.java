/*
 * Loads the event stored under preferenceKey, rebuilds it as an event request and enqueues it on
 * this instance's own client. PendingSendCallback removes the entry only after a 200 response, so
 * a failed call or another status leaves it stored for a later sendPending.
 */
package dortanex.tech.analytics.domain.usecases;

import android.content.SharedPreferences;

import data.EventStorageImpl;
import data.RequestBuilderImpl;

import repository.RequestBuilder;
import repository.EventStorage;

import dortanex.tech.core.ServerSetting;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * Domain use case: sends the stored pending event.
 */
public final class PendingEventSender {

    final SharedPreferences preferences;
    final EventStorage storage;
    /**
     * The one entry this sender loads, and the same key the callback removes.
     */
    final String preferenceKey;

    final Callback callback = new PendingSendCallback(this);
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectionSpecs(ServerSetting.connectionSpecs())
            .build();

    public PendingEventSender(SharedPreferences preferences, String preferenceKey, EventStorage storage) {
        this.preferences = preferences;
        this.storage = storage;
        this.preferenceKey = preferenceKey;
    }

    /** Reads the pending payload and enqueues it, or removes the entry if none was read. */
    public void sendPending(RequestBuilder requestBuilder) {
        JSONObject jsonObject = ((EventStorageImpl) storage).loadEvent(preferences, this.preferenceKey);
        // When nothing is loaded, the key is removed and no request is made.
        if (jsonObject == null) {
            ((EventStorageImpl) storage).removeEvent(preferences, this.preferenceKey);
        } else {
            Request call = ((RequestBuilderImpl) requestBuilder).createEventRequest(jsonObject);
            // Returns at once; the entry stays stored until the callback sees a 200.
            httpClient.newCall(call).enqueue(callback);
        }
    }
}
