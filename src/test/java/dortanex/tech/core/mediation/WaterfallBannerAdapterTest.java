/*
 * Checks what the core does with banner units when its adapter answers that banners are not
 * supported. The load fails with code 1 and that message, and the unit stays free to load again.
 * Showing the banner does nothing, and destroying it leaves another unit's loaded interstitial in
 * place.
 */
package dortanex.tech.core.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dortanex.tech.StandInRule;
import dortanex.tech.core.DortanexCore;
import dortanex.tech.BannerConfig;

@RunWith(RobolectricTestRunner.class)
public class WaterfallBannerAdapterTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final StandInRule.Calls calls = standIn.calls;

    @Before
    public void initialize() throws Exception {
        // Every test starts with the core initialized under the key "key".
        standIn.initialize("key");
    }

    @Test
    public void aBannerGetsTheAnswerOfTheAdaptersBannerMethods() throws Exception {
        DortanexCore.loadBanner(activity, "banner", new BannerConfig());
        assertEquals("banner load failed banner 1 Banners are not supported by core", calls.next());
        // The failed load leaves no loading state behind, so the unit can be requested again.
        assertTrue("may load again", DortanexCore.canLoadAd(DortanexCore.BANNER, "banner"));

        DortanexCore.showAd(activity, DortanexCore.BANNER, "banner");
        StandInRule.settle();
        // poll gives null after settle, so showing the unloaded banner recorded no callback at
        // all.
        assertNull("nothing loaded, nothing shown", calls.poll());
    }

    @Test
    public void destroyingABannerLeavesTheInterstitialLoaded() throws Exception {
        standIn.server.setUnit("unit", 1, 1);
        assertEquals("loaded unit", standIn.load(activity, DortanexCore.INTERSTITIAL, "unit"));
        DortanexCore.loadBanner(activity, "banner", new BannerConfig());
        assertEquals("banner load failed banner 1 Banners are not supported by core", calls.next());

        // Destroying by type and unit reaches only the banner's entry.
        DortanexCore.destroyAd(DortanexCore.BANNER, "banner");
        StandInRule.settle();
        DortanexCore.showAd(activity, DortanexCore.INTERSTITIAL, "unit");
        StandInRule.settle();
        // No callback yet; in the interstitial tests the shown callback comes only once the
        // started activity is launched.
        assertNull(calls.poll());
        assertNotNull("the interstitial shows", shadowOf(activity).getNextStartedActivity());
    }
}
