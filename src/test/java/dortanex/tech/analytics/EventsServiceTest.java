package dortanex.tech.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import dortanex.tech.StandInRule;
import dortanex.tech.core.DortanexCore;

@RunWith(RobolectricTestRunner.class)
public class EventsServiceTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Initialized with a cabinet, and an ad loaded: the load hands the SDK a context, which opens its event store. */
    private void start() throws InterruptedException {
        standIn.server.setUnit("unit", 1, 1);
        // The cabinet set here is sent as networkName for the SDK's own network and as cabinetName
        // on error events.
        DortanexCore.setCustomParams("CABINET", "cab");
        // setCustomParams runs later on the SDK's task thread, so it has to finish before
        // initialize.
        StandInRule.settle();
        standIn.initialize("key");
        assertEquals("loaded unit", standIn.load(activity, DortanexCore.INTERSTITIAL, "unit"));
    }

    private List<String> eventNames() {
        return standIn.server.events().stream().map(event -> event.optString("eventName")).collect(Collectors.toList());
    }

    @Test
    public void adLifecycleEventsReachTheEndpoint() throws Exception {
        start();
        assertTrue(StandInRule.waitUntil(() -> eventNames().contains("ad_loaded")));

        JSONObject loaded = standIn.server.events().get(eventNames().indexOf("ad_loaded"));
        // ad_start_load has to be the first event the server received.
        assertEquals(eventNames().toString(), 0, eventNames().indexOf("ad_start_load"));
        assertEquals("interstitial", loaded.getString("adFormat"));
        assertEquals("unit", loaded.getString("placementName"));
        assertEquals("key", loaded.getString("publisherID"));
        assertEquals("the SDK's own network goes by the cabinet", "cab", loaded.getString("networkName"));
        assertEquals(activity.getPackageName(), loaded.getString("bundleID"));
        assertEquals(2, loaded.getInt("step"));
    }

    @Test
    public void anExceptionInASdkTaskIsSentAsAnEvent() throws Exception {
        start();
        // A null value makes AdManager.setMetaData throw inside its task, which the SDK then
        // reports as unexpected_error.
        DortanexCore.setMetaData("key", null);

        assertTrue(StandInRule.waitUntil(() -> eventNames().contains("unexpected_error")));
        JSONObject event = standIn.server.events().get(eventNames().indexOf("unexpected_error"));
        assertEquals("key", event.getString("publisherID"));
        assertEquals("cab", event.getString("cabinetName"));
        assertTrue(event.getString("message").contains("AdManager.setMetaData"));
    }

    @Test
    public void aRefusedEventIsStoredAndSentAgainAtTheNextStart() throws Exception {
        start();
        // Waits until the load's events are accepted before refusing, so that the error is the one
        // event stored.
        StandInRule.waitUntil(() -> eventNames().contains("ad_loaded"));
        standIn.server.refuseEvents(true);
        DortanexCore.setMetaData("key", null);
        SharedPreferences store = activity.getSharedPreferences("DortanexEventStorage", Context.MODE_PRIVATE);
        assertTrue(StandInRule.waitUntil(() -> store.getAll().size() == 1));
        assertTrue(!eventNames().contains("unexpected_error"));

        standIn.server.refuseEvents(false);
        // Drops the singletons and the event store's static state, so the next start reads the
        // stored event back as a restarted app would.
        StandInRule.newProcess();
        start();

        // The stored event is sent and removed, which empties the preferences.
        assertTrue(StandInRule.waitUntil(() -> store.getAll().isEmpty()));
        assertTrue(StandInRule.waitUntil(() -> eventNames().contains("unexpected_error")));
    }
}
