/*
 * Checks what a shown or skipped interstitial reports, under the flags and keys of a config served
 * by ConfigServerRule: events to Firebase Analytics and impressions to Tenjin. Each test reads the
 * lists that the FirebaseAnalytics and TenjinSDK instances collect, and clears them first so
 * earlier calls do not count. The manager is driven as in the other tests, with ads.next() waiting
 * for each listener event.
 */
package com.velvovik.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tenjin.android.TenjinSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ads.AdFormat;
import ads.MediationManager;
import com.velvovik.internal.AdsRule;
import com.velvovik.internal.ConfigServerRule;
import com.velvovik.internal.FakeNetwork;
import com.velvovik.internal.content.AdInfo;
import com.velvovik.internal.services.AdsServices;
import com.velvovik.mediation.ContextService;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {
    @Rule
    public ConfigServerRule rule = new ConfigServerRule();
    @Rule
    public AdsRule ads = new AdsRule();

    @Test
    public void aShownAdSendsItsEventsToFirebaseAndItsImpressionToTenjin() throws Exception {
        // A price of 1.5 in the config shows up as price=1500 in the TryShow event and as revenue
        // 0.0015 at Tenjin, that is 1.5 / 1000.
        rule.server.setConfig("com.example.events", new JSONObject().put("flags", 1).put("tenjinKey", "events-key")
                .put("units", new JSONArray().put(new JSONObject().put("network", "Fake").put("id", "fill")))
                .put("floorsType1", new JSONArray().put(1.5)));
        MediationManager manager = rule.builder("com.example.events").withInitListener(ads)
                .build(new ContextService(ads.activity));
        // Takes the init event, so the next ads.next() sees the load.
        ads.next();
        manager.getListeners().add(ads);
        List<String> events = FirebaseAnalytics.getInstance(ads.activity).events;
        // Drops the events sent during init, so only the show's two events are counted.
        events.clear();
        manager.postTask2();
        assertEquals("loaded Interstitial", ads.next());
        manager.showInterstitial(ads.activity, ads);
        assertEquals("shown Fake fill 1.5", ads.next());
        FakeNetwork.shown.onAdClosed();
        assertEquals("complete", ads.next());
        assertEquals("closed", ads.next());

        assertEquals(events.toString(), 2, events.size());
        assertTrue(events.get(0), events.get(0).contains("action=TryShow") && events.get(0).contains("price=1500"));
        assertTrue(events.get(1), events.get(1).contains("action=Closed") && events.get(1).contains("ad=Interstitial"));
        List<JSONObject> impressions = TenjinSDK.getInstance(ads.activity, "events-key").impressions;
        assertEquals(1, impressions.size());
        assertEquals("fill", impressions.get(0).getString("ad_unit_id"));
        assertEquals("Fake", impressions.get(0).getString("network_name"));
        assertEquals(0.0015, impressions.get(0).getDouble("revenue"), 1e-9);
    }

    @Test
    public void aSkippedShowIsAnEventOnlyWithItsFlag() throws Exception {
        // 16 | 1 is 17; this config has no units, so the show fails, and the 16 bit is what turns
        // that skip into an event.
        rule.server.setConfig("com.example.skipped", new JSONObject().put("flags", 16 | 1));
        MediationManager manager = rule.build(rule.builder("com.example.skipped"));
        rule.next();
        List<String> events = FirebaseAnalytics.getInstance(ads.activity).events;
        events.clear();
        manager.showInterstitial(ads.activity, ads);
        assertEquals("show failed: Invalid configuration", ads.next());
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith(AnalyticsEvents.AD_EVENT + ": "));
        assertTrue(events.get(0), events.get(0).contains("action=ShowSkipped"));
        assertTrue(events.get(0), events.get(0).contains("msg=NoConfig"));

        // With the 16 bit removed, the same failed show adds no event and the count stays at 1.
        AdsServices.analytics.flags = 1;
        manager.showInterstitial(ads.activity, ads);
        assertEquals("show failed: Invalid configuration", ads.next());
        assertEquals(1, events.size());
    }

    @Test
    public void withoutAKeyImpressionsGoToTheAppsTenjinAtTheSampleRate() throws Exception {
        // There is no config with a Tenjin key here, so the impression goes to the instance for
        // app-key.
        AdsServices.applyContext(new ContextService(ads.activity));
        TenjinSDK tenjin = TenjinSDK.getInstance(ads.activity, "app-key");
        tenjin.impressions.clear();
        AdsServices.trackImpression(new AdInfo(AdFormat.Interstitial, "Madex", "unit-1", "creative-1", 1, 0.0025),
                "Interstitial");
        assertEquals(1, tenjin.impressions.size());
        JSONObject impression = tenjin.impressions.get(0);
        assertEquals("creative-1", impression.getString("creative_id"));
        // The revenue in the AdInfo reaches Tenjin unchanged, unlike a config price, which is
        // divided by 1000.
        assertEquals(0.0025, impression.getDouble("revenue"), 1e-9);
        assertEquals("bid", impression.getString("revenue_precision"));
        assertEquals("interstitial", impression.getString("format"));

        // A sample rate of 0 drops every impression, so the second call adds nothing.
        AdsServices.analytics.sampleRate = 0f;
        AdsServices.trackImpression(new AdInfo(AdFormat.Rewarded, "Madex", "unit-2", null, 0, 0.001), "Rewarded");
        assertEquals(1, tenjin.impressions.size());
    }
}
