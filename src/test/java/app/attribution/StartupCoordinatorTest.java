/*
 * Checks under Robolectric that a startup run of the coordinator gets the install referrer from a
 * stubbed Play Store and reports it, together with the ad id info, to its listener. It also checks
 * that the attribution retriever keeps the first referrer it gets. Calls that block run on a
 * worker thread while the test thread drains the main looper, because the stubbed Play Store
 * service answers on that looper.
 */
package app.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.referral.AttributionRetriever;
import app.tracking.SharedPreferencesStore;
import stubs.playstore.InstallReferrerService;
import stubs.playstore.PlayStoreDevice;

@RunWith(RobolectricTestRunner.class)
public class StartupCoordinatorTest {
    /**
     * Both tests build their objects on this one Robolectric application and its preferences
     * store.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferencesStore store = new SharedPreferencesStore(app);

    private void playStoreWithReferrer(String referrer) {
        PlayStoreDevice.install(app, new InstallReferrerService(referrer));
    }

    /** The Play Store answers on the main thread, so the blocking call runs on another one. */
    private static void offMainThread(Runnable blocking) throws InterruptedException {
        Thread thread = new Thread(blocking);
        thread.start();
        // The main looper is idled until the worker ends, so a Play Store reply posted there gets
        // delivered; the 5 ms sleep keeps the loop from spinning at full speed.
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void startupRetrievesTheReferrerAndTheAdIdAndReportsBoth() throws InterruptedException {
        playStoreWithReferrer("utm_source=test");
        StartupCoordinator coordinator = new StartupCoordinator(app, store);
        List<Object> reported = new ArrayList<>();
        // The listener records three values in the order they are read, so the list shows what was
        // true when the report arrived.
        coordinator.listener = (attribution, adIdInfo) -> {
            reported.add(attribution.getReferrer());
            reported.add(adIdInfo);
            // Reading the completed flag inside the listener shows it is already true before the
            // listener is called.
            reported.add(coordinator.isCompleted().get());
        };
        offMainThread(coordinator::runStartup);
        // Expected list: the stubbed referrer, a null ad id info, and the completed flag as true.
        assertEquals("no Google Play services here, so no ad id", Arrays.asList("utm_source=test", null, true), reported);
    }

    @Test
    public void theReferrerIsFetchedOnceAndNothingIsKeptWithoutAPlayStore() throws InterruptedException {
        AttributionRetriever retriever = new AttributionRetriever(app, store);
        // No Play Store is installed yet, so this call runs straight on the test thread and leaves
        // the referrer null.
        retriever.retrieveAttribution();
        assertNull(retriever.getReferrer());

        playStoreWithReferrer("first");
        offMainThread(retriever::retrieveAttribution);
        // A second install offers "second", but the retriever still reports "first", so once a
        // referrer is kept it is not fetched again.
        playStoreWithReferrer("second");
        offMainThread(retriever::retrieveAttribution);
        assertEquals("first", retriever.getReferrer());
    }
}
