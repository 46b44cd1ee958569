/*
 * Stands in for the Flutter engine and the Dart side around the CASFlutter plugin: the test sends
 * method calls on named channels, and reads the plugin's answers and its calls back to the app as
 * strings. The class is itself the MethodChannel.Result, so success, error and notImplemented
 * write the answer into reply, which call returns. Handlers registered by listen put each call the
 * plugin makes to the app into the events queue, and next drains that queue while running the main
 * looper. attach runs before each test, so the plugin is bound to the engine and the activity, and
 * the builder and manager channels are heard.
 */
package com.velvovik.plugin.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ads.android.Ads;
import com.velvovik.internal.AdsConfig;
import com.velvovik.internal.AdsRule;
import com.velvovik.internal.ConfigStorage;
import com.velvovik.internal.FakeNetwork;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewRegistry;
import stubs.googleads.GoogleAdsDemand;
import stubs.mintegral.MintegralDemand;

/** Plays the Flutter engine and the Dart app around the plugin: calls go in as text, replies and events come out as text. */
@RunWith(RobolectricTestRunner.class)
public class CASFlutterTest implements MethodChannel.Result {
    @Rule
    public AdsRule ads = new AdsRule();
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final PlatformViewRegistry views = new PlatformViewRegistry();
    /**
     * Filled from the plugin's calls to the app and drained only by next, in arrival order.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Holds the last answer only; each call overwrites it.
     */
    private String reply;

    @Before
    public void attach() {
        CASFlutter plugin = new CASFlutter();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(ads.activity, messenger, views));
        plugin.onAttachedToActivity(new ActivityPluginBinding(ads.activity));
        listen("ManagerBuilder");
        listen("MediationManager");
    }

    private void listen(String channel) {
        messenger.setAppHandler("com.velvovik.plugin.flutter/" + channel,
                (call, result) -> events.add(call.method + (call.arguments == null ? "" : call.arguments)));
    }

    @Test
    public void aFlutterAppShowsAnInterstitialABannerAndAnAppOpenAd() throws Exception {
        assertEquals("success null", call("AdsSettings", "setMuted", "value", true));
        assertTrue(Ads.getSettings().isMuted());
        MintegralDemand.setBid("mtg_banner", "0.5");
        // The mediation data is a JSON string holding two units and, for each of the two types,
        // one floors entry per unit; it reaches the builder as a custom parameter.
        String data = new JSONObject().put("units", new JSONArray().put(new JSONObject().put("network", "Fake").put("id", "fill"))
                        .put(new JSONObject().put("network", "Mintegral").put("id", "mtg_banner")))
                .put("floorsType1", new JSONArray().put(1.0).put(-1)).put("floorsType0", new JSONArray().put(-1).put(1.0)).toString();
        call("ManagerBuilder", "withCasId", "casId", "flutter");
        call("ManagerBuilder", "withDemoMode", "demo", true);
        call("ManagerBuilder", "withCustomParam", "key", "testMediationData", "value", data);
        assertEquals("success flutter", call("ManagerBuilder", "build"));
        // The init result arrives as a call on the ManagerBuilder channel and carries the cas id
        // given to withCasId.
        assertEquals("onInitFinished{casId=flutter, error=null, countryCode=null, isConsentRequired=false}", next());

        call("MediationManager", "postTask2");
        assertEquals("onAdLoaded{type=Interstitial}", next());
        assertEquals("success true", call("MediationManager", "isAvailable", "type", "Interstitial"));
        call("MediationManager", "showInterstitial");
        // Only the start of the event is checked, because the ad map holds further values after
        // the identifier.
        assertTrue(next().startsWith("onShown{type=Interstitial, ad={adType=Interstitial, network=Fake, identifier=fill"));
        FakeNetwork.shown.onAdClosed();
        assertEquals("onComplete{type=Interstitial}", next());
        assertEquals("onClosed{type=Interstitial}", next());

        // The view id 1 given here matches the BannerView/1 channel that the next lines listen on
        // and call.
        ads.activity.setContentView(views.getFactory("<cas-banner-view>").create(ads.activity, 1, null).getView());
        listen("BannerView/1");
        call("BannerView/1", "loadAd");
        assertEquals("onAdViewLoaded", next());
        // The banner comes from the Mintegral unit that was given the 0.5 bid above.
        assertTrue(next().startsWith("onAdViewPresented{adType=Banner, network=Mintegral, identifier=mtg_banner"));

        GoogleAdsDemand.setFill("flutter/app_open", 1000L);
        // The app-open ad takes its unit from the config saved under the manager id that
        // createAdapter passes, so the config must be stored before that call.
        ConfigStorage.saveConfig(ads.activity, "com.example.flutter",
                new AdsConfig(new JSONObject().put("unitID", "flutter/app_open")));
        listen("AppOpenAd");
        call("AppOpenAd", "createAdapter", "managerId", "com.example.flutter");
        call("AppOpenAd", "initialize");
        assertEquals("onAdLoaded", next());
        call("AppOpenAd", "show");
        assertTrue(next().startsWith("onShown{ad={"));
        ads.closeAd();
        assertEquals("onComplete{}", next());
    }

    @Test
    public void aCallThatCannotBeDoneIsAnsweredSo() {
        // Before build there is no manager, so the call is answered with an error rather than
        // thrown into the test.
        assertEquals("error IllegalStateException: No manager is built", call("MediationManager", "postTask2"));
        // A method the plugin does not handle is answered with notImplemented.
        assertEquals("not implemented", call("AdsSettings", "setVolume", "value", 1));
        assertEquals("error IllegalArgumentException: withCasId: missing argument casId", call("ManagerBuilder", "withCasId"));
    }

    /** Sends [method] on the plugin's [channel] with [arguments] (key, value, ...); gives the reply. */
    private String call(String channel, String method, Object... arguments) {
        Map<String, Object> map = new HashMap<>();
        // Arguments come as key, value pairs; an odd count would index past the end of the array
        // and throw.
        for (int i = 0; i < arguments.length; i += 2) {
            map.put((String) arguments[i], arguments[i + 1]);
        }
        messenger.invokeMethod("com.velvovik.plugin.flutter/" + channel, new MethodCall(method, map), this);
        // The reply is whatever the plugin answered before invokeMethod returned; an answer sent
        // later would leave the previous call's reply here.
        return reply;
    }

    /** The next call that the plugin sent to the app; the main looper runs meanwhile. */
    private String next() throws InterruptedException {
        // Each of up to 500 rounds runs 10 ms of main-looper work, then waits up to 10 ms for an
        // event; null means no event came in any round.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            String event = events.poll(10, TimeUnit.MILLISECONDS);
            if (event != null) return event;
        }
        return null;
    }

    @Override
    public void success(Object result) {
        reply = "success " + result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        reply = "error " + errorCode + ": " + errorMessage;
    }

    @Override
    public void notImplemented() {
        reply = "not implemented";
    }
}
