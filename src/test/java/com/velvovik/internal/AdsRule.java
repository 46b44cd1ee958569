package com.velvovik.internal;

import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import ads.Ad;
import ads.AdFormat;
import ads.AdListener;
import ads.AdError;
import ads.AdCallback;
import ads.AdRequest;
import ads.AdViewListener;
import ads.InitListener;
import ads.InitializationResult;
import ads.MediationManager;
import ads.android.Ads;
import com.velvovik.internal.impl.BannerView;
import com.velvovik.internal.services.MediationRegistry;
import dortanex.tech.LoadedPages;
import dortanex.tech.dsp.presentation.ads.RewardedAdWebBridge;
import com.velvovik.mediation.ContextService;

/**
 * Builds demo-mode managers in manual loading mode from a unit list, and takes what the SDK tells
 * the app (load results of the manager, show callbacks) one by one, as text, while the main looper
 * runs.
 */
public class AdsRule extends ExternalResource implements InitListener, AdListener, AdCallback, AdViewListener, AdRequest {
    /**
     * Everything the listener methods report is queued here in arrival order, from whatever thread
     * the SDK calls on.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    public Activity activity;
    /** Android's part for [activity]: its lifecycle. */
    public ActivityController<Activity> host;
    /** The bridge of the last rewarded player page, through which the page reports its video. */
    public RewardedAdWebBridge player;

    @Override
    protected void before() {
        // Settings are global, so after() puts them back through ConfigServerRule.resetSettings.
        Ads.getSettings().setLoadingMode(5);
        // While a test runs, "Fake" is the only registered adapter.
        MediationRegistry.adapters.clear();
        MediationRegistry.adapters.put("Fake", new FakeNetwork());
        // setup() takes the activity through create, start and resume before any manager is built
        // on it.
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
    }

    @Override
    protected void after() {
        MediationRegistry.adapters.remove("Fake");
        ConfigServerRule.resetSettings();
    }

    /** A demo manager whose config has [units], each {network, id, interstitial floor, rewarded floor}. */
    public MediationManager build(String id, Object[]... units) throws Exception {
        // The floor lists run parallel to the units, so every unit must give all four fields. For
        // example, {"Fake", "fill1", 2.0, 3.0} adds unit fill1 with placementId "p_fill1", 2.0 to
        // floorsType1 and 3.0 to floorsType2.
        JSONArray list = new JSONArray();
        JSONArray floors1 = new JSONArray();
        JSONArray floors2 = new JSONArray();
        for (Object[] unit : units) {
            list.put(new JSONObject().put("network", unit[0]).put("id", unit[1])
                    .put("extras", new JSONObject().put("placementId", "p_" + unit[1])));
            floors1.put(unit[2]);
            floors2.put(unit[3]);
        }
        // The placement's data goes in as a JSON string, not as a nested object.
        return build(id, new JSONObject().put("units", list).put("floorsType1", floors1).put("floorsType2", floors2)
                .put("placements", new JSONArray().put(new JSONObject().put("id", "Madex")
                        .put("data", new JSONObject().put("appId", "test-app-key").toString()))));
    }

    /** A demo manager whose config is [data]. */
    public MediationManager build(String id, JSONObject data) throws Exception {
        MediationManager manager = Ads.buildManager().withCasId(id).withDemoMode(true)
                .withCustomParam("testMediationData", data.toString()).withInitListener(this)
                .build(new ContextService(activity));
        manager.getListeners().add(this);
        // If any other event arrives before the init result, this cast throws. If none arrives
        // within 10 s, the dereference fails.
        assertNull(((InitializationResult) poll(10)).error);
        return manager;
    }

    /** The next thing the SDK told the app, as text, or null after 10 s (the clock moves on). */
    public String next() throws InterruptedException {
        return next(10);
    }

    public String next(int seconds) throws InterruptedException {
        Object event = poll(seconds);
        return event == null ? null : event.toString();
    }

    private Object poll(int seconds) throws InterruptedException {
        return poll(events, seconds, bridge -> player = bridge);
    }

    /**
     * The next of [queue], or null after [seconds]. Meanwhile the clock moves on, and the pages that
     * Part D loaded play their part (a WebView here runs no page, see {@link LoadedPages#playPages}):
     * the bridge of each rewarded player page goes to [players].
     */
    public static <T> T poll(BlockingQueue<T> queue, int seconds, Consumer<RewardedAdWebBridge> players)
            throws InterruptedException {
        // For example, 10 s gives 1000 rounds, and each round idles the main looper 10 ms and then
        // waits up to 10 ms on the queue, so the wall time can reach twice [seconds].
        for (int i = 0; i < seconds * 100; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            // Pages are played before the poll, so a player's bridge is recorded even on a round
            // that takes no event.
            RewardedAdWebBridge player = LoadedPages.playPages();
            if (player != null) players.accept(player);
            T event = queue.poll(10, TimeUnit.MILLISECONDS);
            if (event != null) return event;
        }
        return null;
    }

    /** Android's part: starts the activity that an ad asked for, once it has asked. */
    public Activity launchStartedActivity() throws Exception {
        Intent intent = null;
        // Waits for up to 500 rounds of 20 ms. If no intent comes, the lookup below ends in a
        // NullPointerException.
        for (int i = 0; i < 500 && intent == null; i++) {
            ShadowLooper.idleMainLooper();
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
            Thread.sleep(20);
        }
        // The ad's screen covers the app's activity, which the test resumes once the ad closes.
        host.pause();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The new activity is built with the started intent itself.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Closes the dialog that the last ad is shown in. */
    public void closeAd() {
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Override
    public void onInitFinished(InitializationResult result) {
        events.add(result);
    }

    @Override
    public void onAdLoaded(AdFormat type) {
        // Each event is turned into text in a fixed wording, which the tests compare word for
        // word.
        events.add("loaded " + type);
    }

    @Override
    public void onAdFailedToLoad(AdFormat type, String error) {
        events.add("failed " + type + ": " + error);
    }

    @Override
    public void onShown(Ad ad) {
        // The order is network, identifier, then cpm, and "view presented" uses the same order.
        events.add("shown " + ad.getNetwork() + " " + ad.getIdentifier() + " " + ad.getCpm());
    }

    @Override
    public void onShowFailed(String message) {
        events.add("show failed: " + message);
    }

    @Override
    public void onClicked() {
        events.add("clicked");
    }

    @Override
    public void onClosed() {
        events.add("closed");
    }

    @Override
    public void onComplete() {
        events.add("complete");
    }

    @Override
    public void onAdViewLoaded(BannerView view) {
        // The view is given its ad on the main thread, which views belong to.
        events.add(Looper.myLooper() == Looper.getMainLooper() ? "view loaded" : "view loaded off the main thread");
    }

    @Override
    public void onAdViewFailed(BannerView view, AdError error) {
        events.add("view failed: " + error.getMessage());
    }

    @Override
    public void onAdViewPresented(BannerView view, Ad ad) {
        events.add("view presented " + ad.getNetwork() + " " + ad.getIdentifier() + " " + ad.getCpm());
    }

    @Override
    public void onAdViewClicked(BannerView view) {
        events.add("view clicked");
    }

    @Override
    public void onAdLoaded() {
        events.add("loaded");
    }

    @Override
    public void onAdFailedToLoad(AdError error) {
        events.add("failed: " + error.getMessage());
    }

    /** The user leaves the app (its activity stops) and comes back to it. */
    public void leaveAndReturn() {
        // The calls keep Android's lifecycle order: a resumed activity pauses before it stops, and
        // restarts before it resumes.
        host.pause().stop();
        host.restart().resume();
    }
}
