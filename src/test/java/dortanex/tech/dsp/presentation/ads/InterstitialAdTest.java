/*
 * Exercises interstitial units from load to close under Robolectric. It covers the requests sent
 * per creative, the WebViews the creatives load into, load failures, the screen started on show
 * with its close timeout and close delay, and taps on a creative's link. The rule's server serves
 * the units and records tracker hits, and LoadedPages collects the WebViews the ad loaded. show()
 * loads the unit and then launches the activity that showAd started.
 */
package dortanex.tech.dsp.presentation.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import dortanex.tech.LoadedPages;
import dortanex.tech.StandInRule;
import dortanex.tech.core.DortanexCore;
import dortanex.tech.dsp.R;
import dortanex.tech.dsp.presentation.activities.InterstitialAdActivity;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void initialize() throws Exception {
        // The unit is served as type 1 with two creatives, which the first test sees as two ad
        // requests and two loaded pages.
        standIn.server.setUnit("unit", 1, 2);
        standIn.initialize("key");
    }

    @Test
    public void loadsTheUnitsCreativesIntoWebViews() throws Exception {
        assertEquals("loaded unit", standIn.load(activity, DortanexCore.INTERSTITIAL, "unit"));

        assertEquals(2, standIn.server.adRequests().size());
        JSONObject first = standIn.server.adRequests().get(0);
        assertEquals("unit", first.getString("unitID"));
        assertEquals("key", first.getString("publisherID"));
        // The first creative's request carries no parentRequestID, while the second one's does.
        assertFalse(first.has("parentRequestID"));
        assertTrue("the second creative names the first", standIn.server.adRequests().get(1).has("parentRequestID"));
        assertEquals(2, LoadedPages.loaded().size());
        // Index 1 is the page of the second creative.
        assertTrue(shadowOf(LoadedPages.loaded().get(1)).getLastLoadDataWithBaseURL().data.contains("Creative 2 of 2"));
        assertTrue(DortanexCore.isAdLoaded(DortanexCore.INTERSTITIAL, "unit"));
    }

    @Test
    public void loadFailuresReachTheListener() throws Exception {
        standIn.server.setUnit("rewarded", 3, 1);
        // A type-3 unit asked for as an interstitial fails with code 6 and an empty message.
        assertEquals("another type", "load failed rewarded 6 ",
                standIn.load(activity, DortanexCore.INTERSTITIAL, "rewarded"));

        standIn.server.setUnit("empty", 1, 0);
        // A unit with zero creatives has no markup to load and fails with code 1.
        assertEquals("no markup", "load failed empty 1 Error receiving a response.",
                standIn.load(activity, DortanexCore.INTERSTITIAL, "empty"));

        standIn.server.stop();
        String failed = standIn.load(activity, DortanexCore.INTERSTITIAL, "unit");
        // Only the unit and code 1 are fixed here; the message after them is not checked.
        assertTrue("no server: " + failed, failed.startsWith("load failed unit 1 "));
        // A failed load also clears the loading state.
        assertFalse(DortanexCore.isAdLoading(DortanexCore.INTERSTITIAL, "unit"));
    }

    @Test
    public void showsTheAdInItsActivityAndReportsTheClose() throws Exception {
        InterstitialAdActivity screen = show().get();
        assertEquals("shown unit", standIn.calls.next());
        // Showing sends exactly one tracker hit, and it is a view hit.
        assertTrue(StandInRule.waitUntil(() -> standIn.server.trackerHits().size() == 1));
        assertTrue(standIn.server.trackerHits().get(0).startsWith("view "));

        // Passing 2.5 s clears the 2 s close timeout, so the tap starts the close; the next 1.5 s
        // covers the 1 s close delay.
        ShadowLooper.idleMainLooper(2500, MILLISECONDS);
        screen.findViewById(R.id.close_button).performClick();
        ShadowLooper.idleMainLooper(1500, MILLISECONDS);
        assertTrue(screen.isFinishing());
        assertEquals("closed unit", standIn.calls.next());
        // A closed interstitial is no longer loaded, so it must be loaded again before another
        // show.
        assertFalse(DortanexCore.isAdLoaded(DortanexCore.INTERSTITIAL, "unit"));
    }

    @Test
    public void closeWaitsForTheTimeoutAndThenTheDelay() throws Exception {
        InterstitialAdActivity screen = show().get();
        View closeLayout = screen.findViewById(R.id.close_layout);
        View progress = screen.findViewById(R.id.progress_bar);

        // At 1 s the 2 s close timeout has not run out.
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        assertEquals("hidden until the close timeout (2 s)", View.GONE, closeLayout.getVisibility());
        screen.findViewById(R.id.close_button).performClick();
        assertEquals("a tap does nothing yet", View.GONE, progress.getVisibility());

        // Now 2.5 s in, the close shows, and the tap starts the 1 s delay with the progress bar.
        ShadowLooper.idleMainLooper(1500, MILLISECONDS);
        assertEquals(View.VISIBLE, closeLayout.getVisibility());
        screen.findViewById(R.id.close_button).performClick();
        assertEquals("counting the close delay (1 s)", View.VISIBLE, progress.getVisibility());
        // At 0.5 s into the delay the screen is still open; another 1.5 s puts it at 2 s, past the
        // delay.
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        assertFalse(screen.isFinishing());
        ShadowLooper.idleMainLooper(1500, MILLISECONDS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theCloseCountdownGoesOnWhenThePausedScreenComesBack() throws Exception {
        ActivityController<InterstitialAdActivity> screen = show();
        // paused without being stopped, as when a window covers part of it
        screen.pause().resume();
        // The pause and resume do not stop the 2 s close timeout from running out by 2.5 s.
        ShadowLooper.idleMainLooper(2500, MILLISECONDS);
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.close_layout).getVisibility());
    }

    @Test
    public void aTapOnTheCreativesLinkOpensItAndHitsTheClickTracker() throws Exception {
        InterstitialAdActivity screen = show().get();
        WebView page = LoadedPages.loaded().get(0);

        // Returning true means the SDK handles the link itself: it opens it as an ACTION_VIEW
        // intent and hits the click tracker.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://advertiser.example/x"));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://advertiser.example/x", opened.getDataString());
        assertTrue(StandInRule.waitUntil(() -> standIn.server.trackerHits().stream().anyMatch(hit -> hit.startsWith("click "))));

        // Returning false lets the WebView load about:blank itself.
        assertFalse("the page's own loads stay", shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "about:blank"));
    }

    /** Loads the unit and shows it: the activity that the SDK starts. */
    private ActivityController<InterstitialAdActivity> show() throws InterruptedException {
        assertEquals("loaded unit", standIn.load(activity, DortanexCore.INTERSTITIAL, "unit"));
        DortanexCore.showAd(activity, DortanexCore.INTERSTITIAL, "unit");
        // Returns a controller for the activity that showAd started from the host, so tests can
        // drive its lifecycle.
        return StandInRule.launchStartedActivity(activity, InterstitialAdActivity.class);
    }
}
