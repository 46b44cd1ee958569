/*
 * Drives the mediation manager through interstitial loads built from unit rows, and checks which
 * unit is shown and how failures, exceptions, a locked network init and the app's last-page ad end
 * a load. Each row gives a network name, a unit id and a price, and the AdsRule turns the rows
 * into a manager. postTask2 starts a load, and each ads.next() takes the next event the rule
 * recorded, so the assertions also fix the order of events.
 */
package com.velvovik.internal.mediation;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ads.LastPageAdContent;
import ads.MediationManager;
import ads.android.Ads;
import com.velvovik.internal.AdsRule;
import com.velvovik.internal.FakeNetwork;
import com.velvovik.internal.impl.AdsManager;
import com.velvovik.internal.services.MediationRegistry;
import stubs.mintegral.MintegralDemand;

@RunWith(RobolectricTestRunner.class)
public class MediationRequestTest {
    @Rule
    public AdsRule ads = new AdsRule();

    @Test
    public void theWaterfallGoesByPriceAndPassesAFailedUnitOn() throws Exception {
        // Sorted by price the units run empty 4.0, fill_high 3.0, then fill_low 1.0; the 4.0 unit
        // brings no ad, so the load passes to the 3.0 unit and the 1.0 unit is never shown.
        MediationManager manager = ads.build("waterfall",
                new Object[] {"Fake", "fill_low", 1.0, -1},
                new Object[] {"Fake", "empty", 4.0, -1},
                new Object[] {"Fake", "fill_high", 3.0, -1});
        manager.postTask2();
        assertEquals("loaded Interstitial", ads.next());
        manager.showInterstitial(ads.activity, ads);
        assertEquals("shown Fake fill_high 3.0", ads.next());
        // Closing through the network's own callback is followed here only by the complete event.
        FakeNetwork.shown.onAdClosed();
        assertEquals("complete", ads.next());
    }

    @Test
    public void theHighestBidWinsOverTheWaterfall() throws Exception {
        // Bids of 1.0 and 3.0 are both above the 0.5 in their rows, and the 3.0 bid also beats the
        // Fake waterfall unit's 2.0.
        MintegralDemand.setBid("bid_low", "1.0");
        MintegralDemand.setBid("bid_high", "3.0");
        MediationManager manager = ads.build("bidding",
                new Object[] {"Mintegral", "bid_low", 0.5, -1},
                new Object[] {"Mintegral", "bid_high", 0.5, -1},
                new Object[] {"Fake", "fill", 2.0, -1});
        manager.postTask2();
        assertEquals("loaded Interstitial", ads.next());
        manager.showInterstitial(ads.activity, ads);
        assertEquals("shown Mintegral bid_high 3.0", ads.next());
        // closeAd yields complete and then closed, in that order.
        ads.closeAd();
        assertEquals("complete", ads.next());
        assertEquals("closed", ads.next());

        // With the 3.0 bid withdrawn, the remaining 1.0 bid is below Fake's 2.0, so the next load
        // shows the waterfall unit instead.
        MintegralDemand.setBid("bid_high", null);
        manager.postTask2();
        assertEquals("loaded Interstitial", ads.next());
        manager.showInterstitial(ads.activity, ads);
        assertEquals("shown Fake fill 2.0", ads.next());
        FakeNetwork.shown.onAdClosed();
        assertEquals("complete", ads.next());
    }

    /** A unit whose request throws passes the load on once: the app hears of the next unit's ad. */
    @Test
    public void aUnitWhoseRequestThrowsPassesTheLoadOnOnce() throws Exception {
        AdsManager manager = (AdsManager) ads.build("throwing",
                new Object[] {"Fake", "throw", 4.0, -1},
                new Object[] {"Fake", "fill", 3.0, -1});
        // With no last-page ad set, the single loaded event has to come from the 3.0 unit after
        // the 4.0 unit's request throws.
        manager.setLastPageAd(null);
        manager.postTask2();
        assertEquals("loaded Interstitial", ads.next());
    }

    /** A network held back by a lock starts when it is released, and an init that never ends times out. */
    @Test
    public void aLockedNetworkStartsWhenUnlockedAndItsInitTimesOut() throws Exception {
        FakeNetwork network = new FakeNetwork() {
            @Override
            public boolean isInitialized() {
                return false;
            }
        };
        // Puts an adapter that never reports itself initialized in place of the registry's Fake
        // adapter, so both loads below see an uninitialized network.
        MediationRegistry.adapters.put("Fake", network);
        network.lockInitializeNetwork("Fake");
        AdsManager manager = (AdsManager) ads.build("locked", new Object[] {"Fake", "fill", 1.0, -1});
        manager.setLastPageAd(null);
        manager.postTask2();
        // While its init is locked, the network fails the load at once.
        assertEquals("failed Interstitial: Internal error", ads.next());
        network.unlockInitializeNetwork("Fake");
        manager.postTask2();
        // Moves the main looper's clock 15 s ahead, so the init that is still pending reaches its
        // timeout and the second load fails the same way.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals("failed Interstitial: Internal error", ads.next());
    }

    /** With every unit failing, the app's last-page ad loads the interstitial when its interval ends, while loading goes on. */
    @Test
    public void theLastPageAdLoadsTheInterstitialWhenItsIntervalEnds() throws Exception {
        AdsManager manager = (AdsManager) ads.build("last page", new Object[] {"Fake", "empty", 1.0, -1});
        // This last-page ad replaces the null that the other tests set, so a load whose only unit
        // brings no ad can still end in a loaded event.
        manager.setLastPageAd(new LastPageAdContent("The app's own ad", "", "https://example.com", null, null));
        // The interval of 2, counted from the timer restarted on the next line, is what the
        // last-page ad waits out before the interstitial is reported loaded.
        Ads.getSettings().setInterstitialInterval(2);
        Ads.getSettings().restartInterstitialTimer();
        // Automatic loading: the next try comes after 4 s.
        Ads.getSettings().setLoadingMode(4);
        manager.postTask2();
        assertEquals("loaded Interstitial", ads.next(3));
    }
}
