package com.velvovik.internal.mediation;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.MediationManager;
import com.velvovik.internal.AdsRule;
import com.velvovik.internal.FakeNetwork;
import stubs.mintegral.MintegralDemand;

@RunWith(RobolectricTestRunner.class)
public class MediationRequestTest {
    @Rule
    public AdsRule ads = new AdsRule();

    @Test
    public void theWaterfallGoesByPriceAndPassesAFailedUnitOn() throws Exception {
        MediationManager manager = ads.build("waterfall",
                new Object[] {"Fake", "fill_low", 1.0, -1},
                new Object[] {"Fake", "empty", 4.0, -1},
                new Object[] {"Fake", "fill_high", 3.0, -1});
        manager.postTask2();
        assertEquals("loaded Interstitial", ads.next());
        manager.showInterstitial(ads.activity, ads);
        assertEquals("shown Fake fill_high 3.0", ads.next());
        FakeNetwork.shown.onAdClosed();
        assertEquals("complete", ads.next());
    }

    @Test
    public void theHighestBidWinsOverTheWaterfall() throws Exception {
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
        ads.closeAd();
        assertEquals("complete", ads.next());
        assertEquals("closed", ads.next());

        MintegralDemand.setBid("bid_high", null);
        manager.postTask2();
        assertEquals("loaded Interstitial", ads.next());
        manager.showInterstitial(ads.activity, ads);
        assertEquals("shown Fake fill 2.0", ads.next());
        FakeNetwork.shown.onAdClosed();
        assertEquals("complete", ads.next());
    }
}
