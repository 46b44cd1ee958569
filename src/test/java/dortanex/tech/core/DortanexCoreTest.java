package dortanex.tech.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import dortanex.tech.StandInRule;
import dortanex.tech.unfiled.AdException;

@RunWith(RobolectricTestRunner.class)
public class DortanexCoreTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private final StandInRule.Calls calls = new StandInRule.Calls();
    private final InitializationListener listener = new InitializationListener() {
        @Override
        public void onInitializeSuccess() {
            calls.add("success");
        }

        @Override
        public void onInitializeFailed(AdException e) {
            calls.add("failed " + e.getCode());
        }
    };

    @Test
    public void initializeChecksTheVersionAndStoresTheKey() throws Exception {
        DortanexCore.initialize("key", listener);
        assertEquals("success", calls.next());
        assertTrue(DortanexCore.isInitialized());
        assertTrue(DortanexCore.isInitialized("key"));

        DortanexCore.initialize("key", listener);
        assertEquals("success", calls.next());
    }

    @Test
    public void initializeFailuresCarryTheCodesOwnErrorCodes() throws Exception {
        DortanexCore.initialize("", listener);
        assertEquals("failed 10", calls.next());

        standIn.server.setError("unknown publisher");
        DortanexCore.initialize("key", listener);
        assertEquals("failed 2", calls.next());

        standIn.server.stop();
        DortanexCore.initialize("key", listener);
        assertEquals("failed 10", calls.next());
        assertFalse(DortanexCore.isInitialized());
    }

    @Test
    public void versionsCompareNumberByNumber() throws Exception {
        standIn.server.setVersions("1.10.0", "1.10.0");
        DortanexCore.initialize("key", listener);
        assertEquals("deprecated", "failed 10", calls.next());
        assertFalse(DortanexCore.isInitialized());

        standIn.server.setVersions("1.5.6", "1.10.0");
        DortanexCore.initialize("key", listener);
        assertEquals("a newer version only logs", "success", calls.next());
    }

    @Test
    public void settingsAndStateQueries() throws Exception {
        assertEquals("1.5.6", DortanexCore.getSdkVersion());
        assertFalse("not before initialize", DortanexCore.canLoadAd(DortanexCore.INTERSTITIAL, "unit"));

        DortanexCore.setUserConsent(true);
        DortanexCore.initialize("key", listener);
        assertEquals("success", calls.next());
        StandInRule.settle();

        assertTrue(DortanexCore.hasUserConsent());
        assertTrue(DortanexCore.canLoadAd(DortanexCore.INTERSTITIAL, "unit"));
        assertFalse("unknown type", DortanexCore.canLoadAd(7, "unit"));
        assertFalse(DortanexCore.isAdLoaded(DortanexCore.INTERSTITIAL, "unit"));
        assertFalse(DortanexCore.isAdLoading(DortanexCore.INTERSTITIAL, "unit"));
    }

    @Test
    public void destroyAdRemovesTheUnitsWaterfall() throws Exception {
        DortanexCore.initialize("key", listener);
        assertEquals("success", calls.next());
        DortanexCore.loadAd(Robolectric.buildActivity(Activity.class).setup().get(), DortanexCore.INTERSTITIAL, "unit");
        StandInRule.settle();

        DortanexCore.destroyAd(DortanexCore.INTERSTITIAL, "unit");
        StandInRule.settle();
        DortanexCore.destroyAd(DortanexCore.INTERSTITIAL, "unit");
        StandInRule.settle();

        assertTrue(logged("Destroyed interstitial waterfall with ID unit"));
        assertTrue(logged("Can not destroy interstitial waterfall with ID unit. Does not exist"));
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("dortanex-core").stream().anyMatch(log -> log.msg.equals(text));
    }
}
