package com.velvovik.internal.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ads.MediationManager;
import com.velvovik.sdk.nativead.NativeAdView;
import ads.android.BannerAdView;
import com.velvovik.internal.AdsRule;
import stubs.mintegral.MintegralDemand;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {
    @Rule
    public AdsRule ads = new AdsRule();

    @Test
    public void aBannerLoadsShowsAndRefreshes() throws Exception {
        MintegralDemand.setBid("mtg_banner", "2.0");
        MediationManager manager = ads.build("v4", new JSONObject()
                .put("units", new JSONArray().put(new JSONObject().put("network", "Mintegral").put("id", "mtg_banner")))
                .put("floorsType0", new JSONArray().put(1.0)));
        BannerAdView banner = new BannerAdView(ads.activity, manager);
        banner.setAdListener(ads);
        banner.setRefreshInterval(10);
        ads.activity.setContentView(banner);
        banner.loadAd();
        assertEquals("view loaded", ads.next());
        assertEquals("view presented Mintegral mtg_banner 2.0", ads.next());
        View first = banner.getChildAt(0);
        assertEquals(View.VISIBLE, first.getVisibility());
        ((ViewGroup) first).getChildAt(0).performClick();
        assertEquals("view clicked", ads.next());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("view loaded", ads.next());
        assertEquals("view presented Mintegral mtg_banner 2.0", ads.next());
        assertTrue(banner.getChildAt(0) != first);
    }

    @Test
    public void aNativeAdShowsInABanner() throws Exception {
        MintegralDemand.setBid("mtg_native", "3.0");
        MediationManager manager = ads.build("v5", new JSONObject()
                .put("units", new JSONArray().put(new JSONObject().put("network", "Mintegral").put("id", "mtg_native")
                        .put("extras", new JSONObject().put("native", true))))
                .put("floorsType0", new JSONArray().put(1.0)));
        BannerAdView banner = new BannerAdView(ads.activity, manager);
        banner.setAdListener(ads);
        ads.activity.setContentView(banner);
        banner.loadAd();
        assertEquals("view loaded", ads.next());
        assertEquals("view presented Mintegral mtg_native 3.0", ads.next());
        NativeAdView view = (NativeAdView) banner.getChildAt(0);
        assertTrue(((TextView) view.getClickableViews().get(1)).getText().toString().startsWith("Native ad mtg_native"));
        view.getClickableViews().get(1).performClick();
        assertEquals("view clicked", ads.next());
    }
}
