/*
 * Loads and shows an app-open ad through AdNetworkAdapter against the Google Ads stub. Each
 * adapter event is recorded as a string that AdsRule.next returns in order. The unit comes from a
 * config saved with ConfigStorage under the same id before the adapter is created and initialized.
 */
package com.velvovik.internal.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.AdNetworkAdapter;
import com.velvovik.internal.AdsConfig;
import com.velvovik.internal.AdsRule;
import com.velvovik.internal.ConfigStorage;
import stubs.googleads.GoogleAdsDemand;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {
    @Rule
    public AdsRule ads = new AdsRule();

    /** The app-open ad of manager [id], whose cached config names the AdMob unit [unit]. */
    private AdNetworkAdapter appOpenAd(String id, String unit) throws Exception {
        // Saved first, so the adapter created under this id finds its unit.
        ConfigStorage.saveConfig(ads.activity, id, new AdsConfig(new JSONObject().put("unitID", unit)));
        AdNetworkAdapter ad = AdNetworkAdapter.createAdapter(id);
        ad.setEventListener(ads);
        ad.initialize(ads.activity, ads);
        return ad;
    }

    @Test
    public void anAppOpenAdLoadsAndShows() throws Exception {
        // Gives example/app_open a fill. Without one the unit fails with No Fill, as the next test
        // shows.
        GoogleAdsDemand.setFill("example/app_open", 2500L);
        AdNetworkAdapter ad = appOpenAd("com.example.appopen", "example/app_open");
        assertEquals("loaded", ads.next());
        assertTrue(ad.isReady());
        assertEquals("AdMob", ad.getNetworkName());
        ad.show(ads.activity);
        assertEquals("shown DSPExchange example/app_open 0.0", ads.next());
        // Closing reports complete before closed, and the ad is no longer ready afterward.
        ads.closeAd();
        assertEquals("complete", ads.next());
        assertEquals("closed", ads.next());
        assertFalse(ad.isReady());
    }

    @Test
    public void anAppOpenAdFailsWithoutAnAdOrAUnit() throws Exception {
        AdNetworkAdapter ad = appOpenAd("com.example.nofill", "example/no_fill");
        assertEquals("failed: No Fill", ads.next());
        // Showing an ad that never loaded fails through the listener instead of throwing.
        ad.show(ads.activity);
        assertEquals("show failed: Ad are not ready", ads.next());
        // A unit id without a slash fails with Invalid configuration.
        appOpenAd("com.example.nounit", "no-slash");
        assertEquals("failed: Invalid configuration", ads.next());
    }
}
