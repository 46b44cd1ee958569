package com.velvovik.internal.services;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.MediationManager;
import com.velvovik.internal.AdsRule;
import com.velvovik.internal.FakeNetwork;

/**
 * The return-to-app ad's calls go to the SDK's thread before the load (postTask2), whose result
 * the tests wait for: the SDK's thread runs them in order.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturnToAppAdTest {
    @Rule
    public AdsRule ads = new AdsRule();

    @Test
    public void anInterstitialShowsWhenTheUserReturnsToTheApp() throws Exception {
        MediationManager manager = ads.build("v10", new Object[] {"Fake", "fill", 1.0, -1});
        manager.addInitCallback(ads);
        manager.postTask2();
        assertEquals("loaded Interstitial", ads.next());
        ads.leaveAndReturn();
        assertEquals("shown Fake fill 1.0", ads.next());
        closeAd();
        manager.postTask17();
    }

    /** A skipped return and one within 10 s of a closed ad show nothing; a shown ad would fail the next show. */
    @Test
    public void aReturnCanBeSkippedAndIsBlockedAfterAnAdClosed() throws Exception {
        MediationManager manager = ads.build("v10-rules", new Object[] {"Fake", "fill", 1.0, -1});
        manager.addInitCallback(ads);
        manager.postTask18();
        manager.postTask2();
        assertEquals("loaded Interstitial", ads.next());
        ads.leaveAndReturn();
        // Only one of these two returns shows the ad, so the next event after both is a single
        // show.
        ads.leaveAndReturn();
        assertEquals("shown Fake fill 1.0", ads.next());
        closeAd();
        manager.postTask2();
        assertEquals("loaded Interstitial", ads.next());
        // This return comes right after a close, so it shows nothing and the ad stays loaded for
        // the direct show below.
        ads.leaveAndReturn();
        manager.showInterstitial(ads.activity, ads);
        assertEquals("shown Fake fill 1.0", ads.next());
        closeAd();
        manager.postTask17();
    }

    /**
     * Each close reports complete, then closed. Both are taken off the queue so the next
     * ads.next() sees the event after them.
     */
    private void closeAd() throws InterruptedException {
        FakeNetwork.shown.onAdClosed();
        assertEquals("complete", ads.next());
        assertEquals("closed", ads.next());
    }
}
