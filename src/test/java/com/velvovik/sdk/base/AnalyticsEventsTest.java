package com.velvovik.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tenjin.android.TenjinSDK;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ads.Ad;
import ads.AdFormat;
import ads.AdListener2;
import ads.MediationManager;
import com.velvovik.internal.ConfigServerRule;
import com.velvovik.internal.content.AdInfo;
import com.velvovik.internal.services.AdsServices;
import com.velvovik.mediation.ContextService;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {
    @Rule
    public ConfigServerRule rule = new ConfigServerRule();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final BlockingQueue<String> failures = new LinkedBlockingQueue<>();

    @Test
    public void aSkippedShowIsAnEventOnlyWithItsFlag() throws Exception {
        rule.server.setConfig("com.example.skipped", new JSONObject().put("flags", 16 | 1));
        MediationManager manager = rule.build(rule.builder("com.example.skipped"));
        rule.next();
        List<String> events = FirebaseAnalytics.getInstance(activity).events;
        events.clear();
        manager.showInterstitial(activity, callback());
        assertEquals("Invalid configuration", failures.poll(10, TimeUnit.SECONDS));
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith(AnalyticsEvents.AD_EVENT + ": "));
        assertTrue(events.get(0), events.get(0).contains("action=ShowSkipped"));
        assertTrue(events.get(0), events.get(0).contains("msg=NoConfig"));

        AdsServices.analytics.flags = 1;
        manager.showInterstitial(activity, callback());
        assertEquals("Invalid configuration", failures.poll(10, TimeUnit.SECONDS));
        assertEquals(1, events.size());
    }

    @Test
    public void impressionsGoToTheAppsTenjinAtTheSampleRate() throws Exception {
        AdsServices.applyContext(new ContextService(activity));
        TenjinSDK tenjin = TenjinSDK.getInstance(activity, "app-key");
        tenjin.impressions.clear();
        AdsServices.trackImpression(new AdInfo(AdFormat.Interstitial, "Madex", "unit-1", "creative-1", 1, 0.0025),
                "Interstitial");
        assertEquals(1, tenjin.impressions.size());
        JSONObject impression = tenjin.impressions.get(0);
        assertEquals("unit-1", impression.getString("ad_unit_id"));
        assertEquals("creative-1", impression.getString("creative_id"));
        assertEquals("Madex", impression.getString("network_name"));
        assertEquals(2.5, impression.getDouble("revenue"), 1e-9);
        assertEquals("bid", impression.getString("revenue_precision"));
        assertEquals("interstitial", impression.getString("format"));

        AdsServices.analytics.sampleRate = 0f;
        AdsServices.trackImpression(new AdInfo(AdFormat.Rewarded, "Madex", "unit-2", null, 0, 0.001), "Rewarded");
        assertEquals(1, tenjin.impressions.size());
    }

    private AdListener2 callback() {
        return new AdListener2() {
            @Override
            public void onShown(Ad ad) {
            }

            @Override
            public void onShowFailed(String message) {
                failures.add(message);
            }

            @Override
            public void onClicked() {
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onComplete() {
            }
        };
    }
}
