/*
 * Checks the event store of EventCacheManager: inserting, querying by params, deleting, pruning
 * events older than its cutoff, and loading newest first. It also checks the preferences-backed
 * cache flag and advertising info, and typed reads from SharedPreferencesStore on the same file.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventCacheManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each test gets a new manager over the shared Robolectric application context.
     */
    private final EventCacheManager manager = new EventCacheManager(context);

    private static QueueEvent event(Map<String, String> params, long date) {
        QueueEvent event = new QueueEvent();
        event.setParams(params);
        event.setDate(new Date(date));
        event.setEndpoint("/v0/event");
        return event;
    }

    /**
     * Passes the future's complete method as the callback and waits up to 10 s, so a callback that
     * never fires ends in a timeout instead of a hang.
     */
    private static List<Long> loadedDates(Consumer<EventCacheManager.EventsCallback> call) throws Exception {
        CompletableFuture<List<QueueEvent>> loaded = new CompletableFuture<>();
        call.accept(loaded::complete);
        List<Long> dates = new ArrayList<>();
        for (QueueEvent event : loaded.get(10, TimeUnit.SECONDS)) {
            dates.add(event.getDate().getTime());
        }
        return dates;
    }

    @Test
    public void eventsAreStoredQueriedDeletedAndThoseBeforeTheCutoffPruned() throws Exception {
        Map<String, String> open = Map.of("event", "open");
        long now = System.currentTimeMillis();
        // Dates are placed around the manager's own cutoff: 1 ms before it, exactly on it, and
        // now.
        long cutoff = manager.cutoffDate.getTime();
        manager.insertEvent(event(open, cutoff - 1));
        manager.insertEvent(event(open, cutoff));
        manager.insertEvent(event(open, now));
        manager.insertEvent(event(Map.of("event", "purchase"), now - 1000));
        // Before any load, the query still returns the event older than the cutoff, in ascending
        // date order, and leaves out the purchase event.
        assertEquals(List.of(cutoff - 1, cutoff, now), loadedDates(callback -> manager.queryEventsByParamsAsync(open, callback)));

        CompletableFuture<List<QueueEvent>> purchases = new CompletableFuture<>();
        manager.queryEventsByParamsAsync(Map.of("event", "purchase"), purchases::complete);
        // The only purchase event is taken, its endpoint is checked after the round trip, and it
        // is then deleted.
        QueueEvent purchase = purchases.get(10, TimeUnit.SECONDS).get(0);
        assertEquals("/v0/event", purchase.getEndpoint());
        manager.deleteEvent(purchase);

        // Loading returns newest first, drops the event 1 ms before the cutoff, and keeps the one
        // exactly on it; the deleted purchase is gone.
        assertEquals("newest first, the cutoff itself kept", List.of(now, cutoff), loadedDates(manager::loadEventsAsync));
        // After the load, the query no longer finds the pre-cutoff event either, so the load
        // removed it from the store.
        assertEquals(List.of(cutoff, now), loadedDates(callback -> manager.queryEventsByParamsAsync(open, callback)));
        // Null params match no event and give an empty list.
        assertEquals(List.of(), loadedDates(callback -> manager.queryEventsByParamsAsync(null, callback)));
    }

    @Test
    public void theStoresKeepTheCacheFlagTheAdvertisingInfoAndTypedValuesInOneFile() {
        // Defaults: cache disabled, no advertising id, ad tracking enabled.
        assertFalse(manager.isEventCacheEnabled());
        assertNull(manager.getAdvertisingId());
        assertTrue(manager.isAdTrackingEnabled());
        manager.setEventCacheEnabled(true);
        manager.saveAdvertisingInfo("ad-id", false);
        assertTrue(manager.isEventCacheEnabled());
        assertEquals("ad-id", manager.getAdvertisingId());
        assertFalse(manager.isAdTrackingEnabled());

        // A second store over the same context sees the flag, so the manager keeps it in this
        // preferences file under this key.
        SharedPreferencesStore store = new SharedPreferencesStore(context);
        assertTrue(store.getBoolean("TENJIN_EVENT_CACHE_ENABLED", false));
        // Reading a boolean entry with getString returns the given default instead of converting
        // or throwing.
        assertEquals("a mistyped key gives the default", "none", store.getString("TENJIN_EVENT_CACHE_ENABLED", "none"));
        store.putString("level", "7");
        assertTrue(store.getBoolean("level", true));
        assertEquals("7", store.getString("level", null));
        // After remove, contains reports the key as absent.
        store.remove("level");
        assertFalse(store.contains("level"));
    }
}
