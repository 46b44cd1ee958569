/*
 * Persists queued tracking events through a QueueEventDao and keeps the event-cache setting and
 * advertising info in SharedPreferences. Each database operation is handed to one single-thread
 * executor, so inserts, deletes and queries run off the calling thread in submission order, and
 * callbacks are invoked on that executor thread. loadEventsAsync returns events no older than a
 * cutoff fixed when the instance is created, then deletes the older rows. The advertising methods
 * implement AdvertisingInfoStore over the same preferences.
 */
package app.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.identity.AdvertisingInfoStore;

import com.google.gson.Gson;
import com.tenjin.android.store.QueueEventDatabase;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventCacheManager implements AdvertisingInfoStore {
    private final QueueEventDao queueEventDao;
    private final ExecutorService executor;
    private final SharedPreferences preferences;
    // Cached events older than seven days are discarded
    Date cutoffDate = new Date(System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000);

    public EventCacheManager(Context context) {
        this.queueEventDao = QueueEventDatabase.getInstance(context).queueEventDao();
        // A single worker runs queued operations one at a time in submission order; for example,
        // an insert followed by loadEventsAsync sees the inserted row.
        this.executor = Executors.newSingleThreadExecutor();
        this.preferences = context.getSharedPreferences("tenjinInstallPreferences", Context.MODE_PRIVATE);
    }


    public void setEventCacheEnabled(Boolean enabled) {
        Log.d("TenjinSDK", "Set event cache setting " + enabled);
        // enabled is unboxed for putBoolean, so null throws NullPointerException.
        preferences.edit().putBoolean("TENJIN_EVENT_CACHE_ENABLED", enabled).apply();
    }

    public Boolean isEventCacheEnabled() {
        // Defaults to false when never set.
        return preferences.getBoolean("TENJIN_EVENT_CACHE_ENABLED", false);
    }

    public interface EventsCallback {
        void onEventsLoaded(List<QueueEvent> events);
    }

    public static String serializeParams(Map<String, String> params) {
        // Uses the same Gson conversion as QueueEventConverters.paramsToJson, so the text matches
        // what insert stored and works for the equality lookup in getEventsByParams.
        return params == null ? null : new Gson().toJson(params);
    }

    public void insertEvent(QueueEvent event) {
        executor.execute(() -> insertEventNow(event));
    }

    public void queryEventsByParamsAsync(Map<String, String> params, EventsCallback callback) {
        executor.execute(() -> queryEventsByParamsNow(params, callback));
    }

    public void deleteEvent(QueueEvent event) {
        executor.execute(() -> deleteEventNow(event));
    }

    public void loadEventsAsync(EventsCallback callback) {
        executor.execute(() -> loadAndPrune(callback));
    }

    private void insertEventNow(QueueEvent event) {
        queueEventDao.insert(event);
    }

    private void queryEventsByParamsNow(Map<String, String> params, EventsCallback callback) {
        List<QueueEvent> result = queueEventDao.getEventsByParams(serializeParams(params));
        callback.onEventsLoaded(result);
    }

    private void deleteEventNow(QueueEvent event) {
        queueEventDao.delete(event);
    }

    private void loadAndPrune(EventsCallback callback) {
        // Read before delete; getEventsSince keeps dates at or after the cutoff and deleteBefore
        // removes dates strictly before it, so the prune never deletes a returned event.
        List<QueueEvent> events = queueEventDao.getEventsSince(cutoffDate);
        queueEventDao.deleteBefore(cutoffDate);
        callback.onEventsLoaded(events);
    }

    @Override
    public void saveAdvertisingInfo(String advertisingId, Boolean adTracking) {
        // Written as two separate asynchronous edits; adTracking is unboxed, so null throws
        // NullPointerException.
        preferences.edit().putString("TENJIN_ADVERTISING_ID_STORE", advertisingId).apply();
        preferences.edit().putBoolean("TENJIN_AD_TRACKING_STORE", adTracking).apply();
    }

    @Override
    public Boolean isAdTrackingEnabled() {
        // Defaults to true when nothing has been saved.
        return preferences.getBoolean("TENJIN_AD_TRACKING_STORE", true);
    }

    @Override
    public String getAdvertisingId() {
        // Returns null until saveAdvertisingInfo has stored an id.
        return preferences.getString("TENJIN_ADVERTISING_ID_STORE", null);
    }
}
