/*
 * Exercises rewarded units, which load a player page into a WebView that reports back through a
 * JavaScript bridge; the tests call that bridge directly in place of the page's load, start,
 * progress, completion and error reports. A load counts only once the bridge reports it. Show
 * starts RewardedAdActivity, which drives the player with javascript: URLs and shows the time
 * left. It swaps in a companion page on completion and asks before an early close. Callbacks are
 * read as text from the rule's calls, in order.
 */
package dortanex.tech.dsp.presentation.ads;

import static dortanex.tech.LoadedPages.page;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import dortanex.tech.LoadedPages;
import dortanex.tech.StandInRule;
import dortanex.tech.core.DortanexCore;
import dortanex.tech.dsp.R;
import dortanex.tech.dsp.presentation.activities.AdCreateEvent;
import dortanex.tech.dsp.presentation.activities.RewardedAdActivity;
import dortanex.tech.dsp.AdConfig;
import dortanex.tech.dsp.RewardedAdListener;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final StandInRule.Calls calls = standIn.calls;

    @Before
    public void initialize() throws Exception {
        // The unit "video" is served as type 3 with one creative, the type these tests load it as.
        standIn.server.setUnit("video", 3, 1);
        standIn.initialize("key");
    }

    @Test
    public void loadsThePlayerPageWhichReportsTheLoad() throws Exception {
        RewardedAdWebBridge bridge = loadPlayer();
        WebView player = page(R.id.webview);
        // The player page itself is loaded into the WebView; the creative's markup comes back from
        // the bridge's getAdMarkup.
        assertTrue("player.html", shadowOf(player).getLastLoadDataWithBaseURL().data.contains("function startVideo()"));
        assertTrue(bridge.getAdMarkup().startsWith("<video src="));
        assertEquals(320, bridge.getBannerWidth());
        assertTrue(shadowOf(page(R.id.companion)).getLastLoadDataWithBaseURL().data.contains("Companion for Test app"));
        // Not loaded yet: only reportLoad from the page marks the ad loaded.
        assertFalse(DortanexCore.isAdLoaded(DortanexCore.REWARDED, "video"));

        bridge.reportLoad();
        assertEquals("loaded video", calls.next());
        assertTrue(DortanexCore.isAdLoaded(DortanexCore.REWARDED, "video"));
    }

    @Test
    public void showsTheVideoRewardsTheUserAndCloses() throws Exception {
        RewardedAdWebBridge bridge = loadPlayer();
        bridge.reportLoad();
        assertEquals("loaded video", calls.next());
        RewardedAdActivity screen = show().get();
        assertEquals("shown video", calls.next());
        // Showing drives the player through a javascript: URL rather than reloading the page.
        assertTrue(shadowOf(page(R.id.webview)).getLastLoadedUrl().startsWith("javascript:"));

        bridge.reportVideoStarted();
        assertEquals("video started video", calls.next());
        bridge.reportProgress(12.6f, 30f);
        // A 30 s video with 12.6 s played leaves 17.4 s, which the text shows as 17.
        assertEquals("Осталось 17 секунд", ((TextView) screen.findViewById(R.id.progress_text)).getText().toString());
        bridge.reportComplete();
        assertEquals("video completed video", calls.next());
        // Completion reports completed and then rewarded, in that order.
        assertEquals("rewarded video", calls.next());

        ShadowLooper.idleMainLooper(2500, MILLISECONDS);
        screen.findViewById(R.id.close_button).performClick();
        // Once the user is rewarded, the close finishes the screen at once, with no confirm dialog
        // and no close delay.
        assertTrue(screen.isFinishing());
        assertEquals("closed video", calls.next());
    }

    @Test
    public void theCompanionShowsOnceTheVideoIsComplete() throws Exception {
        RewardedAdWebBridge bridge = loadPlayer();
        bridge.reportLoad();
        RewardedAdActivity screen = show().get();
        // The companion stays hidden while the video plays.
        assertEquals(View.GONE, screen.findViewById(R.id.companion).getVisibility());

        bridge.reportComplete();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.companion).getVisibility());
        // On completion the companion replaces the player, and a companion-view tracker hit is
        // sent.
        assertEquals(View.GONE, screen.findViewById(R.id.webview).getVisibility());
        assertTrue(StandInRule.waitUntil(() -> standIn.server.trackerHits().stream().anyMatch(hit -> hit.startsWith("companion-view "))));
    }

    @Test
    public void closingBeforeTheRewardAsksFirstAndGivesNoReward() throws Exception {
        RewardedAdWebBridge bridge = loadPlayer();
        bridge.reportLoad();
        assertEquals("loaded video", calls.next());
        RewardedAdActivity screen = show().get();
        bridge.reportVideoStarted();
        ShadowLooper.idleMainLooper(2500, MILLISECONDS);

        // Before the reward, tapping close opens a confirm dialog and keeps the screen open.
        screen.findViewById(R.id.close_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("asks", confirm.isShowing());
        assertFalse(screen.isFinishing());
        // The negative button is the one that closes; after the close delay the screen finishes.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper(1500, MILLISECONDS);

        assertTrue(screen.isFinishing());
        assertEquals("shown video", calls.next());
        assertEquals("video started video", calls.next());
        // No rewarded callback came between started and closed.
        assertEquals("closed, no reward", "closed video", calls.next());
    }

    @Test
    public void bridgeErrorsFailTheLoadOrEndTheShow() throws Exception {
        // An error reported before the load fails the load with code 1 and the page's message.
        loadPlayer().reportError("no video");
        assertEquals("load failed video 1 no video", calls.next());
        assertFalse(DortanexCore.isAdLoading(DortanexCore.REWARDED, "video"));

        // Clears the pages of the failed load so that page(R.id.webview) finds the new player.
        LoadedPages.clear();
        RewardedAdWebBridge bridge = loadPlayer();
        bridge.reportLoad();
        assertEquals("loaded video", calls.next());
        RewardedAdActivity screen = show().get();
        assertEquals("shown video", calls.next());
        bridge.reportError("stalled");
        // An error during the show reports show failed with code 1, then finishes the screen and
        // reports closed, and nothing else follows.
        assertEquals("show failed video 1", calls.next());
        assertTrue(screen.isFinishing());
        assertEquals("closed video", calls.next());
        assertNull(calls.poll());
    }

    @Test
    public void theVideoPausesWithTheScreenAndPlaysOnWhenItComesBack() throws Exception {
        loadPlayer().reportLoad();
        ActivityController<RewardedAdActivity> screen = show();
        // paused without being stopped, as when a window covers part of it
        screen.pause();
        // Pausing the screen calls the page's pauseVideo, and resuming calls resumeVideo.
        assertEquals("javascript:pauseVideo();", shadowOf(page(R.id.webview)).getLastLoadedUrl());
        screen.resume();
        assertEquals("javascript:resumeVideo();", shadowOf(page(R.id.webview)).getLastLoadedUrl());
    }

    /** Callbacks reach the listener, on the main thread, after the loading activity is gone, and a screen opened without a response still reports the show. */
    @Test
    public void callbacksReachTheListenerWithoutTheLoadingActivityOrAResponse() {
        // The proxy listener records the name of each listener method called on it.
        List<String> heard = new ArrayList<>();
        RewardedAd ad = new RewardedAd(new AdConfig("key", "video", "", "", "android"), activity);
        ad.setListener((RewardedAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RewardedAdListener.class}, (proxy, method, args) -> heard.add(method.getName())));
        // Clears the ad's reference to the loading activity before any callback.
        ad.activity.clear();
        ad.onUserRewarded();
        // Posts the event an opened screen sends for this ad's uuid, although the ad has loaded no
        // response.
        EventBus.getDefault().post(new AdCreateEvent(ad.uuid));
        // Callbacks are delivered by way of the main looper, so it is run before the list is read.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("onUserRewarded", "onAdShown"), heard);
        // The ad registered itself on the default bus; unregistering keeps it from receiving
        // events in later tests.
        EventBus.getDefault().unregister(ad);
    }

    /** Loads the rewarded unit: the bridge of its player page, which has not reported yet. */
    private RewardedAdWebBridge loadPlayer() throws InterruptedException {
        DortanexCore.loadAd(activity, DortanexCore.REWARDED, "video");
        assertTrue(StandInRule.waitUntil(() -> page(R.id.webview) != null));
        // The bridge object the player page was given as its JavaScript interface.
        return (RewardedAdWebBridge) shadowOf(page(R.id.webview)).getJavascriptInterface("DortanexSDK");
    }

    private ActivityController<RewardedAdActivity> show() throws InterruptedException {
        DortanexCore.showAd(activity, DortanexCore.REWARDED, "video");
        return StandInRule.launchStartedActivity(activity, RewardedAdActivity.class);
    }
}
