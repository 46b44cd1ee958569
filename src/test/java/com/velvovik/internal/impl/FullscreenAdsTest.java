/*
 * Runs interstitial and rewarded ads through a MediationManager built by AdsRule, with units on
 * the server of StandInRule and LoadedPages as a Robolectric shadow. postTask2 loads the
 * interstitial and postTask3 the rewarded ad, as the loaded events show. Each show reports through
 * ads, and results are read as strings from ads.next(). An ad is closed through the Madex screen's
 * close button, FakeNetwork.shown or ads.closeAd, depending on which network served it.
 */
package com.velvovik.internal.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ads.AdFormat;
import ads.MediationManager;
import ads.android.Ads;
import com.velvovik.internal.AdsRule;
import com.velvovik.internal.FakeNetwork;
import dortanex.tech.LoadedPages;
import dortanex.tech.StandInRule;
import dortanex.tech.core.DortanexCore;
import dortanex.tech.dsp.R;
import stubs.mintegral.MintegralDemand;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadedPages.class)
public class FullscreenAdsTest {
    @Rule
    public StandInRule standIn = new StandInRule();
    @Rule
    public AdsRule ads = new AdsRule();

    @Test
    public void adsLoadThroughTheWaterfallAndBidding() throws Exception {
        MediationManager manager = buildWithMadex("v2");
        manager.postTask2();
        assertEquals("loaded Interstitial", ads.next());
        // The load is also recorded in DortanexCore under the unit id.
        assertTrue(DortanexCore.isAdLoaded(DortanexCore.INTERSTITIAL, "madex_int"));
        manager.postTask3();
        assertEquals("loaded Rewarded", ads.next());
        assertTrue(DortanexCore.isAdLoaded(DortanexCore.REWARDED, "madex_rew"));
    }

    @Test
    public void adsShowWithTheirCallbacks() throws Exception {
        MediationManager manager = buildWithMadex("v3");
        manager.postTask2();
        assertEquals("loaded Interstitial", ads.next());
        manager.showInterstitial(ads.activity, ads);
        // The interstitial opens its own activity, and launchStartedActivity returns it so its
        // close button can be clicked.
        Activity screen = ads.launchStartedActivity();
        assertEquals("shown Madex madex_int 1.5", ads.next());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        screen.findViewById(R.id.close_button).performClick();
        // complete and closed are read only after the close click and the host's resume.
        ads.host.resume();
        assertEquals("complete", ads.next());
        assertEquals("closed", ads.next());

        manager.postTask3();
        assertEquals("loaded Rewarded", ads.next());
        manager.showRewardedAd(ads.activity, ads);
        screen = ads.launchStartedActivity();
        assertEquals("shown Madex madex_rew 2.0", ads.next());
        // The player reports the rewarded video as started and complete before the screen is
        // closed 3 s later.
        ads.player.reportVideoStarted();
        ads.player.reportComplete();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        screen.findViewById(R.id.close_button).performClick();
        ads.host.resume();
        assertEquals("complete", ads.next());
        assertEquals("closed", ads.next());
    }

    /** Madex's interstitial at 1.5 beats Mintegral's bid of 1.0; Madex's rewarded unit is at 2.0. */
    private MediationManager buildWithMadex(String id) throws Exception {
        standIn.server.setUnit("madex_int", 1, 1);
        standIn.server.setUnit("madex_rew", 3, 1);
        MintegralDemand.setBid("mtg", "1.0");
        // Each array holds network, unit, an interstitial price and a rewarded price, with -1
        // where the unit takes no part, as the shown prices 1.5 and 2.0 bear out.
        return ads.build(id, new Object[] {"Madex", "madex_int", 1.5, -1}, new Object[] {"Mintegral", "mtg", 0.5, -1},
                new Object[] {"Madex", "madex_rew", -1, 2.0});
    }

    @Test
    public void anotherInterstitialWaitsForTheInterval() throws Exception {
        // A 5 s interval between interstitials. The show right after a close fails with the
        // interval message even though a new ad then loads; the later show succeeds once the ad is
        // available.
        Ads.getSettings().setInterstitialInterval(5);
        MediationManager manager = ads.build("interval", new Object[] {"Fake", "fill", 1.0, -1});
        manager.postTask2();
        assertEquals("loaded Interstitial", ads.next());
        manager.showInterstitial(ads.activity, ads);
        assertEquals("shown Fake fill 1.0", ads.next());
        // Closing the fake network's shown ad ends the show with complete, then closed.
        FakeNetwork.shown.onAdClosed();
        assertEquals("complete", ads.next());
        assertEquals("closed", ads.next());

        manager.postTask2();
        manager.showInterstitial(ads.activity, ads);
        assertEquals("show failed: Interval between impressions has not yet passed", ads.next());
        assertEquals("loaded Interstitial", ads.next());
        assertTrue(manager.isAvailable(AdFormat.Interstitial));
        manager.showInterstitial(ads.activity, ads);
        assertEquals("shown Fake fill 1.0", ads.next());
        FakeNetwork.shown.onAdClosed();
        assertEquals("complete", ads.next());
    }

    @Test
    public void aRewardedAdFallsBackToAnInterstitialThenToTheLastPageAd() throws Exception {
        // Only an interstitial unit exists, at 2.0. The first rewarded show uses the loaded
        // interstitial; with that spent, the second falls back to the last-page ad at 0.0.
        MediationManager manager = ads.build("fallbacks", new Object[] {"Fake", "fill", 2.0, -1});
        manager.postTask2();
        assertEquals("loaded Interstitial", ads.next());
        manager.showRewardedAd(ads.activity, ads);
        assertEquals("shown Fake fill 2.0", ads.next());
        FakeNetwork.shown.onAdClosed();
        assertEquals("complete", ads.next());
        assertEquals("closed", ads.next());

        manager.showRewardedAd(ads.activity, ads);
        assertEquals("shown LastPage LastPage 0.0", ads.next());
        ads.closeAd();
        assertEquals("complete", ads.next());
        assertEquals("closed", ads.next());
    }
}
