/*
 * Drives the core's static entry points under Robolectric and checks what they report: initialize
 * with its error codes and version check, consent and custom parameters, the load-state queries,
 * the order in which calls run, and destroyAd. The rule's server answers each request. The calls
 * object records every listener callback as a line of text, and next() returns those lines in
 * order, so each assertion reads one callback.
 */
package dortanex.tech.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dortanex.tech.StandInRule;
import dortanex.tech.AdException;

@RunWith(RobolectricTestRunner.class)
public class DortanexCoreTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Read from the rule when the test object is built, so it is the same object whose callbacks
     * next() returns.
     */
    private final StandInRule.Calls calls = standIn.calls;
    /**
     * A set-up activity that hosts loads and shows; showAd starts its screens from it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void initializeChecksTheVersionAndStoresTheKey() throws Exception {
        DortanexCore.initialize("key", calls);
        assertEquals("initialized", calls.next());
        assertTrue(DortanexCore.isInitialized());
        assertTrue(DortanexCore.isInitialized("key"));

        // Initializing again with the same key reports success once more rather than an error.
        DortanexCore.initialize("key", calls);
        assertEquals("initialized", calls.next());
    }

    @Test
    public void initializeFailuresCarryTheCodesOwnErrorCodes() throws Exception {
        // An empty key fails with code 10, a publisher error from the server with code 2, and a
        // server that cannot be reached again with code 10.
        DortanexCore.initialize("", calls);
        assertEquals("init failed 10", calls.next());

        standIn.server.setError("unknown publisher");
        DortanexCore.initialize("key", calls);
        assertEquals("init failed 2", calls.next());

        standIn.server.stop();
        DortanexCore.initialize("key", calls);
        assertEquals("init failed 10", calls.next());
        // Only failed calls were made, so the core does not count as initialized.
        assertFalse(DortanexCore.isInitialized());
    }

    @Test
    public void versionsCompareNumberByNumber() throws Exception {
        // With both versions the server sends set to 1.10.0, SDK version 1.5.6 is lower number by
        // number (5 < 10) even though it would sort higher as text ("5" > "1"), so initialize
        // fails with 10.
        standIn.server.setVersions("1.10.0", "1.10.0");
        DortanexCore.initialize("key", calls);
        assertEquals("deprecated", "init failed 10", calls.next());
        assertFalse(DortanexCore.isInitialized());

        // Here the first version matches the SDK's own 1.5.6 and only the second is newer, which
        // lets initialize succeed.
        standIn.server.setVersions("1.5.6", "1.10.0");
        DortanexCore.initialize("key", calls);
        assertEquals("a newer version only logs", "initialized", calls.next());
    }

    @Test
    public void settingsAndStateQueries() throws Exception {
        assertEquals("1.5.6", DortanexCore.getSdkVersion());
        assertFalse("not before initialize", DortanexCore.canLoadAd(DortanexCore.INTERSTITIAL, "unit"));

        DortanexCore.setUserConsent(true);
        // Set before initialize; the ad request read at the end carries this value under the
        // lowercase key platform.
        DortanexCore.setCustomParams("PLATFORM", "unity");
        standIn.initialize("key");
        assertTrue(DortanexCore.hasUserConsent());
        assertTrue(DortanexCore.canLoadAd(DortanexCore.INTERSTITIAL, "unit"));
        // An ad type the core does not know is refused even after initialize.
        assertFalse("unknown type", DortanexCore.canLoadAd(7, "unit"));

        standIn.server.setUnit("unit", 1, 1);
        DortanexCore.loadAd(activity, DortanexCore.INTERSTITIAL, "unit");
        // The test polls rather than reading the state straight after loadAd, which does not
        // promise the state is set when it returns.
        assertTrue(StandInRule.waitUntil(() -> DortanexCore.isAdLoading(DortanexCore.INTERSTITIAL, "unit")));
        // While a load is running, a second one for the same type and unit is refused.
        assertFalse("loading", DortanexCore.canLoadAd(DortanexCore.INTERSTITIAL, "unit"));
        assertTrue(StandInRule.waitUntil(() -> !standIn.server.adRequests().isEmpty()));
        assertEquals("custom params reach the ad", "unity", standIn.server.adRequests().get(0).getString("platform"));
    }

    /** Calls run in the order they were made: a setting waits for the call before it, here one whose listener is busy. */
    @Test
    public void callsRunInTheOrderTheyWereMade() throws Exception {
        CountDownLatch busy = new CountDownLatch(1);
        // The empty key makes this initialize fail, and its failure listener blocks on the latch,
        // holding up whatever is queued after it.
        DortanexCore.initialize("", new StandInRule.Calls() {
            @Override
            public void onInitializeFailed(AdException e) {
                try {
                    busy.await();
                } catch (InterruptedException ignored) {
                }
            }
        });
        DortanexCore.setUserConsent(true);
        // The pause gives setUserConsent time to run, had it not been held behind the blocked
        // listener.
        Thread.sleep(300);
        assertFalse("not before the call before it", DortanexCore.hasUserConsent());
        busy.countDown();
        // Waits for the queued consent call to run once the listener is released.
        StandInRule.settle();
        assertTrue(DortanexCore.hasUserConsent());
    }

    @Test
    public void destroyAdDropsTheUnitsAd() throws Exception {
        standIn.server.setUnit("unit", 1, 1);
        standIn.initialize("key");
        assertEquals("loaded unit", standIn.load(activity, DortanexCore.INTERSTITIAL, "unit"));
        assertTrue(DortanexCore.isAdLoaded(DortanexCore.INTERSTITIAL, "unit"));

        // The destroy is queued like the other calls, so the check waits with settle first.
        DortanexCore.destroyAd(DortanexCore.INTERSTITIAL, "unit");
        StandInRule.settle();
        assertFalse(DortanexCore.isAdLoaded(DortanexCore.INTERSTITIAL, "unit"));
        DortanexCore.showAd(activity, DortanexCore.INTERSTITIAL, "unit");
        StandInRule.settle();
        // With the ad dropped, showAd finds nothing to show and starts no activity.
        assertNull("nothing to show", shadowOf(activity).getNextStartedActivity());
    }
}
