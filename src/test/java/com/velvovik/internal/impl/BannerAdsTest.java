/*
 * Exercises BannerAdView over managers that AdsRule builds with one Mintegral unit and a floor of
 * 1.0. Tests cover loading, presenting, clicks, timed refresh, sizes from layout attributes,
 * hidden views, and failed loads that fall back to a last-page ad. Listener callbacks arrive as
 * strings from ads.next(), and ShadowLooper advances main-looper time to trigger refreshes. The
 * last two tests use NativeAdContent on its own to check the media view, the ad label and release
 * on failure.
 */
package com.velvovik.internal.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ads.AdPlacement;
import ads.LastPageAdContent;
import ads.MediationManager;
import ads.android.BannerAdView;
import com.velvovik.internal.AdsRule;
import com.velvovik.mediation.MediationAgent;
import com.velvovik.mediation.NativeAdContent;
import com.velvovik.sdk.android.R;
import com.velvovik.sdk.nativead.NativeAdView;
import com.mbridge.msdk.nativex.view.MBMediaView;
import stubs.mintegral.MintegralDemand;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {
    @Rule
    public AdsRule ads = new AdsRule();

    /** A demo manager with the Mintegral banner unit [unit] ([nativeAds]: its native ads instead). */
    private MediationManager build(String id, String unit, boolean nativeAds) throws Exception {
        // The unit's extras.native flag chooses native ads, and floorsType0 holds the single floor
        // of 1.0.
        return ads.build(id, new JSONObject()
                .put("units", new JSONArray().put(new JSONObject().put("network", "Mintegral").put("id", unit)
                        .put("extras", new JSONObject().put("native", nativeAds))))
                .put("floorsType0", new JSONArray().put(1.0)));
    }

    /** A banner view of [manager] shown in the activity. */
    private BannerAdView show(BannerAdView banner, MediationManager manager) {
        // Manager and listener are set before the view is attached, since an autoload view begins
        // loading once attached and shown.
        banner.setManager(manager);
        banner.setAdListener(ads);
        ads.activity.setContentView(banner);
        return banner;
    }

    @Test
    public void aBannerLoadsShowsAndRefreshes() throws Exception {
        MintegralDemand.setBid("mtg_banner", "2.0");
        BannerAdView banner = show(new BannerAdView(ads.activity), build("v4", "mtg_banner", false));
        // With a 10 s interval, idling 10 s of main-looper time after the first ad triggers a
        // reload that puts a new child in place.
        banner.setRefreshInterval(10);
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
        BannerAdView banner = show(new BannerAdView(ads.activity), build("v5", "mtg_native", true));
        banner.loadAd();
        assertEquals("view loaded", ads.next());
        assertEquals("view presented Mintegral mtg_native 3.0", ads.next());
        // The native ad renders as a NativeAdView: the first clickable view is the network's media
        // view, and the second is the title text.
        NativeAdView view = (NativeAdView) banner.getChildAt(0);
        assertTrue(view.getClickableViews().get(0) instanceof MBMediaView);
        assertTrue(((TextView) view.getClickableViews().get(1)).getText().toString().startsWith("Native ad mtg_native"));
        view.getClickableViews().get(1).performClick();
        assertEquals("view clicked", ads.next());
    }

    private BannerAdView sized(String sizeType) {
        // Builds the view from an attribute set as a layout would, so casBannerSizeType decides
        // the size.
        AttributeSet attributes = Robolectric.buildAttributeSet().addAttribute(R.attr.casBannerSizeType, sizeType).build();
        return new BannerAdView(ads.activity, attributes);
    }

    /**
     * casBannerSizeType picks the size; adaptive and smart sizes follow the screen (320 dp, then 800 dp
     * wide). Ads load for the view's size, and a resize loads an ad of the new size.
     */
    @Test
    public void theLayoutAttributeSelectsTheSizeThatTheAdsLoadFor() throws Exception {
        // Without the attribute, and for smart on the default 320 dp screen, the size is BANNER.
        // Adaptive is 320x50 with the adaptive flag.
        assertEquals(AdPlacement.BANNER, new BannerAdView(ads.activity).getSize());
        assertEquals(AdPlacement.BANNER, sized("banner").getSize());
        assertEquals(AdPlacement.MEDIUM_RECTANGLE, sized("mediumRectangle").getSize());
        assertEquals(AdPlacement.BANNER, sized("smart").getSize());
        assertEquals(new AdPlacement(320, 50, true), sized("adaptive").getSize());
        // At 800 dp wide, smart becomes LEADERBOARD and adaptive becomes 728x90, which normalizes
        // to LEADERBOARD.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp");
        assertEquals(AdPlacement.LEADERBOARD, sized("smart").getSize());
        AdPlacement adaptive = sized("adaptive").getSize();
        assertEquals(new AdPlacement(728, 90, true), adaptive);
        assertEquals(AdPlacement.LEADERBOARD, adaptive.normalized());

        MintegralDemand.setBid("mtg_sized", "2.0");
        BannerAdView banner = sized("leaderboard");
        banner.setAutoloadEnabled(true);
        show(banner, build("v4-sized", "mtg_sized", false));
        assertEquals("view loaded", ads.next());
        // The child width is in pixels: 728 dp times the density, truncated to int, and 300 dp
        // after the switch to MEDIUM_RECTANGLE.
        float density = ads.activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (728 * density), banner.getChildAt(0).getLayoutParams().width);
        // The new size starts another load. The first ad's presented event arrives before that
        // load's loaded event.
        banner.setSize(AdPlacement.MEDIUM_RECTANGLE);
        assertEquals("view presented Mintegral mtg_sized 2.0", ads.next());
        assertEquals("view loaded", ads.next());
        assertEquals((int) (300 * density), banner.getChildAt(0).getLayoutParams().width);
    }

    /** An interval under 5 s turns the refresh off; while hidden the view loads nothing, shown it loads at once. */
    @Test
    public void aShortIntervalAndAHiddenViewLoadNothing() throws Exception {
        MintegralDemand.setBid("mtg_rules", "2.0");
        MediationManager manager = build("v4-rules", "mtg_rules", false);
        BannerAdView banner = show(new BannerAdView(ads.activity), manager);
        // 3 s is below the 5 s minimum, so 30 s of idling brings no refresh and the same child
        // stays.
        banner.setRefreshInterval(3);
        banner.loadAd();
        assertEquals("view loaded", ads.next());
        assertEquals("view presented Mintegral mtg_rules 2.0", ads.next());
        View first = banner.getChildAt(0);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertNull(ads.next(1));
        assertSame(first, banner.getChildAt(0));

        // With the bid removed, any load would fail, so the silence below shows that the hidden
        // view did not load at all.
        MintegralDemand.setBid("mtg_rules", null);
        BannerAdView hidden = new BannerAdView(ads.activity, manager);
        hidden.setAdListener(ads);
        hidden.setAutoloadEnabled(true);
        hidden.setVisibility(View.GONE);
        ads.activity.setContentView(hidden);
        // A load now would find no bid and fail.
        assertNull(ads.next(1));
        MintegralDemand.setBid("mtg_rules", "2.0");
        // Turning visible makes the autoload view load at once.
        hidden.setVisibility(View.VISIBLE);
        assertEquals("view loaded", ads.next());
    }

    /**
     * A load with no ad fails to the listener, or shows the manager's last-page ad when it has one;
     * a failed refresh leaves the shown ad in place.
     */
    @Test
    public void aLoadWithoutAnAdFailsOrShowsTheLastPageAd() throws Exception {
        // Cast to AdsManager to reach setLastPageAd. No bid is set for mtg_none, so every load
        // finds no ad.
        AdsManager manager = (AdsManager) build("v4-failures", "mtg_none", false);
        manager.setLastPageAd(null);
        BannerAdView banner = show(new BannerAdView(ads.activity), manager);
        banner.setRefreshInterval(10);
        banner.loadAd();
        assertEquals("view failed: No Fill", ads.next());
        // With a last-page ad set, the same failed load shows it as a LastPage ad at 0.0, rendered
        // as a TextView that holds its text.
        manager.setLastPageAd(new LastPageAdContent("The app's own ad", "", "https://example.com", null, null));
        banner.loadAd();
        assertEquals("view loaded", ads.next());
        assertEquals("view presented LastPage LastPage 0.0", ads.next());
        View lastPage = banner.getChildAt(0);
        assertEquals("The app's own ad", ((TextView) lastPage).getText().toString());
        // Without it, the failed refresh after 10 s reports nothing and keeps the last-page view.
        manager.setLastPageAd(null);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(ads.next(1));
        assertSame(lastPage, banner.getChildAt(0));
    }

    /** A native ad's media view shows its cover; its ad label shows unless the caller hides it. */
    @Test
    public void aNativeAdsMediaShowsItsCoverAndItsLabelCanBeHidden() {
        // An empty subclass keeps the defaults: an ImageView of the cover as media, no AdChoices
        // view, and the label Ad until it is hidden, then null.
        NativeAdContent content = new NativeAdContent() {
        };
        content.setCover(new ColorDrawable(Color.BLUE));
        assertTrue(content.createMediaView(ads.activity) instanceof ImageView);
        assertNull(content.createAdChoicesView(ads.activity));
        assertEquals("Ad", content.getAdLabel());
        content.setAdLabelVisible(false);
        assertNull(content.getAdLabel());
    }

    /** A native ad whose view cannot be built is released (the network's content with it). */
    @Test
    public void aNativeAdWhoseViewFailsIsReleased() {
        // A one-element array lets the anonymous class record the destroy call.
        boolean[] released = new boolean[1];
        NativeAdContent content = new NativeAdContent() {
            @Override
            public View createMediaView(Context context) {
                throw new IllegalStateException("no media");
            }

            @Override
            public void destroy() {
                released[0] = true;
            }
        };
        // An agent with no-op request and show, needed only as the owner of the native view.
        MediationAgent agent = new MediationAgent("native") {
            @Override
            public void requestAd() {
            }

            @Override
            public void showAd(Activity activity) {
            }
        };
        // The exception from createMediaView is not propagated: createNativeView returns null and
        // destroy has run.
        assertNull(content.createNativeView(agent, AdPlacement.BANNER));
        assertTrue(released[0]);
    }
}
