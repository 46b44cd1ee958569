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

import dortanex.tech.StandInRule;
import dortanex.tech.core.DortanexCore;
import dortanex.tech.core.InitializationListener;
import dortanex.tech.unfiled.AdException;

@RunWith(RobolectricTestRunner.class)
public class EventsServiceTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final StandInRule.Calls calls = new StandInRule.Calls();

    /** Initialized, with a load that hands the SDK a context and so opens its event store. */
    private void start() throws InterruptedException {
        DortanexCore.setCustomParams("CABINET", "cab");
        StandInRule.settle();
        DortanexCore.initialize("key", new InitializationListener() {
            @Override
            public void onInitializeSuccess() {
                calls.add("success");
            }

            @Override
            public void onInitializeFailed(AdException exception) {
                calls.add("failed");
            }
        });
        assertEquals("success", calls.next());
        DortanexCore.loadAd(activity, DortanexCore.INTERSTITIAL, "unit");
        StandInRule.settle();
    }

    @Test
    public void anExceptionInASdkTaskIsSentAsAnEvent() throws Exception {
        start();
        DortanexCore.setMetaData("key", null);

        assertTrue(StandInRule.waitUntil(() -> !standIn.server.events().isEmpty()));
        JSONObject event = standIn.server.events().get(0);
        assertEquals("unexpected_error", event.getString("eventName"));
        assertEquals("key", event.getString("publisherID"));
        assertEquals("cab", event.getString("cabinetName"));
        assertEquals(activity.getPackageName(), event.getString("bundleID"));
        assertEquals(1, event.getInt("step"));
        assertTrue(event.getString("message").contains("AdManager.setMetaData"));
    }

    @Test
    public void aRefusedEventIsStoredAndSentAgainAtTheNextStart() throws Exception {
        start();
        standIn.server.refuseEvents(true);
        DortanexCore.setMetaData("key", null);
        SharedPreferences store = activity.getSharedPreferences("DortanexEventStorage", Context.MODE_PRIVATE);
        assertTrue(StandInRule.waitUntil(() -> store.getAll().size() == 1));
        assertTrue(standIn.server.events().isEmpty());

        standIn.server.refuseEvents(false);
        StandInRule.newProcess();
        start();

        assertTrue(StandInRule.waitUntil(() -> store.getAll().isEmpty()));
        assertEquals(1, standIn.server.events().size());
        assertEquals("unexpected_error", standIn.server.events().get(0).getString("eventName"));
    }
}
