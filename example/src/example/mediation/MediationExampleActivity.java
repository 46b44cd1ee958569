/*
 * Drives the ad SDK through a fixed chain of jobs started from runJobs and prints one tagged line
 * for each step it observes. Every SDK callback lands in this activity and becomes a line on one
 * of two queues: initialization results, and ad or view calls. next(), await() and nextAd() take
 * from those queues while they move the main looper on, so each print waits for the call it
 * reports. The jobs share the global settings, the SDK's managers and the servers' logs, so their
 * order in runJobs matters.
 */
package example.mediation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ads.Ad;
import ads.AdFormat;
import ads.AdListener;
import ads.AdError;
import ads.AdCallback;
import ads.AdNetworkAdapter;
import ads.AdPlacement;
import ads.AdRequest;
import ads.AdViewListener;
import ads.ConsentFlow;
import ads.InitListener;
import ads.InitializationResult;
import ads.MediationManager;
import ads.NetworkRegistry;
import ads.SettingsReader;
import ads.android.Ads;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tenjin.android.TenjinSDK;
import ads.android.BannerAdView;
import com.velvovik.internal.AdsRule;
import com.velvovik.internal.impl.BannerView;
import com.velvovik.internal.services.PrefsEditor;
import com.velvovik.mediation.ContextService;
import com.velvovik.sdk.android.ConsentIds;
import com.velvovik.sdk.android.R;
import com.velvovik.sdk.nativead.NativeAdView;
import dortanex.tech.LoadedPages;
import dortanex.tech.StandInRule;
import dortanex.tech.core.DortanexCore;
import dortanex.tech.dsp.presentation.activities.RewardedAdActivity;
import dortanex.tech.dsp.presentation.ads.RewardedAdWebBridge;
import io.flutter.plugin.platform.PlatformView;
import org.robolectric.shadows.ShadowDialog;
import stubs.googleads.GoogleAdsDemand;
import stubs.mintegral.MintegralDemand;
import stubs.servers.DortanexAdServer;
import stubs.servers.MediationConfigServer;

/**
 * Part V's host app: builds mediation managers through the SDK's public API ({@link Ads}), the way
 * an app does, changes the global settings and reads the network registry, printing what each
 * step returned. Managers initialize on the SDK's own thread: each build waits for its listener.
 * For the ads (V2, V3) the example also plays Android's part under Robolectric: it moves the clock,
 * plays the part of Part D's pages (a WebView here runs no page, see {@link LoadedPages}), starts the
 * ad screens the SDKs ask for and closes the ads as a user would.
 */
public class MediationExampleActivity extends Activity implements InitListener, AdListener, AdCallback, AdViewListener {
    /**
     * A remote manager id gets a server config only when it matches a key passed to setConfig.
     * Unit names must match those given to the ad server or to the bid and fill setters.
     */
    private static final String APP_ID = "com.example.mediation";
    private static final String MADEX_INTERSTITIAL = "madex_interstitial";
    private static final String MADEX_REWARDED = "madex_rewarded";
    private static final String MINTEGRAL_INTERSTITIAL = "mintegral_interstitial";
    private static final String ANALYTICS_ID = "com.example.analytics";
    private static final String MADEX_ANALYTICS = "madex_analytics_rewarded";
    private static final String TENJIN_KEY = "example-tenjin-key";
    private static final String MINTEGRAL_BANNER = "mintegral_banner";
    private static final String MINTEGRAL_NATIVE = "mintegral_native";
    private static final String MINTEGRAL_RETURN = "mintegral_return";
    private static final String APP_OPEN_ID = "com.example.appopen";
    private static final String APP_OPEN_UNIT = "example/app_open";

    /**
     * onInitFinished fills this queue and next() takes the oldest entry. If a build's result is
     * never taken, the following step reports it instead of its own.
     */
    private final BlockingQueue<InitializationResult> results = new LinkedBlockingQueue<>();
    /**
     * Each listener and callback method below adds one readable line here, and nextAd() takes the
     * lines in the order they arrived.
     */
    private final BlockingQueue<String> adCalls = new LinkedBlockingQueue<>();
    /**
     * runJobs sets this. leaveAppAndReturn and playAdScreen move this activity's lifecycle through
     * it.
     */
    private ActivityController<MediationExampleActivity> host;
    /**
     * The hook given to AdsRule.poll in nextAd sets this. playAdScreen uses it to report a
     * rewarded video's start and end, so it is null until a poll has passed a bridge.
     */
    private RewardedAdWebBridge player;

    /** [host] is this activity's controller: Android's part when an ad screen covers it and goes. */
    public void runJobs(MediationConfigServer server, DortanexAdServer dortanex,
            ActivityController<MediationExampleActivity> host) throws Exception {
        // Stored before any job runs, because the lifecycle helpers read it.
        this.host = host;
        // Ads load when the example asks for them (V2), not on their own after initialization.
        Ads.getSettings().setLoadingMode(5);
        // Analytics comes first, as its own comment explains. settings() runs after managers exist
        // so the read-backs show the server's interval. flutter() comes last because it reuses the
        // app-open manager id that appOpenAndReturnToAppAds configures.
        analytics(server, dortanex);
        buildManagers(server);
        settings();
        networks();
        consent(server);
        fullscreenAds(dortanex);
        bannerAds();
        appOpenAndReturnToAppAds(server);
        flutter();
    }

    private void buildManagers(MediationConfigServer server) throws Exception {
        // A demo-mode config passed as a custom parameter, holding one unit and one floor. The
        // print beside it reports how many requests the config server has logged so far.
        JSONObject testData = new JSONObject()
                .put("countryIso2", "DE")
                .put("units", new JSONArray().put(new JSONObject().put("network", "Madex").put("id", "demo_interstitial")))
                .put("floorsType1", new JSONArray().put(1.5));
        MediationManager demo = Ads.buildManager()
                .withCasId("demo")
                .withDemoMode(true)
                .withCustomParam("testMediationData", testData.toString())
                .withInitListener(this)
                .build(new ContextService(this));
        // isTestMode is read only after next() has returned, so it describes the initialized
        // manager.
        print("V1", "demo mode, id \"demo\" -> " + next() + ", isTestMode " + demo.isTestMode()
                + ", requests to the config server " + server.requests().size());

        // Registered before the build so the remote manager's request finds it. The 45 s interval
        // set here is the value that settings() later prints next to its own 10 s.
        server.setConfig(APP_ID, new JSONObject()
                .put("countryIso2", "US")
                .put("privacyPolicy", "ccpa")
                .put("interstitialInterval", 45)
                .put("units", new JSONArray().put(new JSONObject().put("network", "Madex").put("id", "remote_interstitial")))
                .put("floorsType1", new JSONArray().put(2.0))
                .put("floorsType2", new JSONArray().put(4.0)));
        MediationManager remote = Ads.buildManager()
                .withCasId(APP_ID)
                .withInitListener(this)
                .withSdkInfo("ExampleHost", "1.0")
                .build(new ContextService(this));
        // The server's last logged request is printed to show what this build sent.
        print("V1", "remote mode, id \"" + APP_ID + "\" -> " + next() + ", requests to the config server "
                + server.requests().size() + ", the last with " + server.requests().get(server.requests().size() - 1));
        // The interval is read from the global settings, so it shows what the remote config wrote
        // there.
        print("V1", "remote manager: isEnabled(Interstitial) " + remote.isEnabled(AdFormat.Interstitial)
                + ", interstitial interval from the server " + Ads.getSettings().getInterstitialInterval() + " s");

        // Built a second time with the same id. The print compares the two managers with ==, and
        // next() takes the result delivered for this build.
        MediationManager again = Ads.buildManager().withCasId(APP_ID).withInitListener(this).build(new ContextService(this));
        print("V1", "same id again -> same manager " + (again == remote) + ", listener at once -> " + next());

        // An empty id. The print shows the result, the id the manager ended up with and whether
        // interstitials are enabled.
        MediationManager empty = Ads.buildManager().withCasId("").withInitListener(this).build(new ContextService(this));
        print("V1", "empty id -> " + next() + ", manager id " + empty.getAppId() + ", isEnabled(Interstitial) "
                + empty.isEnabled(AdFormat.Interstitial));

        // No setConfig entry exists for this id, so the server has no config to return for it.
        MediationManager unknown = Ads.buildManager().withCasId("com.example.unknown").withInitListener(this)
                .build(new ContextService(this));
        print("V1", "id the server does not know -> " + next() + ", manager " + unknown.getAppId()
                + " initialized with its local config");
    }

    /**
     * Sets every global setting and then reads each one back. The printed values show which writes
     * took effect, including the interval and the test device ids.
     */
    private void settings() {
        SettingsReader settings = Ads.getSettings();
        settings.setMuted(true);
        settings.setInterstitialInterval(10);
        settings.setBannerRefreshInterval(3);
        settings.setGdprConsent(1);
        settings.setCcpaConsent(2);
        settings.setTaggedAudience(2);
        settings.setLoadingMode(5);
        settings.setDebugVerboseLogs(false);
        settings.setTestDeviceIds(Collections.singleton("example-device"));
        // apply() updates the in-memory preferences at once, so the vendor reads just below see
        // this string.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("IABTCF_VendorConsents", "1011").apply();
        print("V8", "set mute, intervals 10 s and 3 s, GDPR 1, CCPA 2, audience 2, loading mode 5, test device");
        print("V8", "isMuted " + settings.isMuted()
                + ", interstitialInterval " + settings.getInterstitialInterval() + " (the server's 45 locks it)"
                + ", bannerRefreshInterval " + settings.getBannerRefreshInterval()
                + ", trialAdFreeInterval " + settings.getTrialAdFreeInterval());
        print("V8", "gdprConsent " + settings.getGdprConsent() + ", ccpaConsent " + settings.getCcpaConsent()
                + ", taggedAudience " + settings.getTaggedAudience() + ", loadingMode " + settings.getLoadingMode()
                + ", testDeviceIds " + settings.getTestDeviceIds() + " (refused after initialization)");
        print("V8", "TCF vendor 1 -> " + settings.getVendorConsentStatus(1) + ", vendor 2 -> "
                + settings.getVendorConsentStatus(2) + ", vendor 9 -> " + settings.getVendorConsentStatus(9));
        // Also applied before the provider reads for 35, 9 and 5 below.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("IABTCF_AddtlConsent", "2~1.35~dv.9").apply();
        print("V8", "Google additional consent \"2~1.35~dv.9\": provider 35 -> "
                + settings.getAdditionalConsentStatus(35) + ", provider 9 -> "
                + settings.getAdditionalConsentStatus(9) + ", provider 5 -> " + settings.getAdditionalConsentStatus(5));
        // An out-of-range value. The next print reads the consent back to show whether it was
        // taken.
        settings.setGdprConsent(7);
        print("V8", "gdprConsent = 7 is ignored -> " + settings.getGdprConsent());
        // Loading mode and mute are put back after the checks. fullscreenAds sets mode 5 again
        // itself before it loads.
        settings.setLoadingMode(2);
        settings.setMuted(false);
    }

    private void networks() {
        // The registry is static, so no manager or context is needed.
        print("V9", "getSupportedNetworks() -> " + NetworkRegistry.getSupportedNetworks());
        print("V9", "isSupported(\"Madex\") -> " + NetworkRegistry.isSupported("Madex")
                + ", isSupported(\"Unknown\") -> " + NetworkRegistry.isSupported("Unknown"));
        // The SDK versions are internal to the SDK; Kotlin names the method this way for Java.
        print("V9", "SDK " + Ads.sdkVersion() + ", network SDK versions " + NetworkRegistry.getSdkVersions$ad_sdks());
    }

    /**
     * V7: a manager built with a consent flow shows it when its config is applied. The config
     * server picks the platform: mode 1 the SDK's dialog, mode 2 Google UMP (its stand-in). The
     * example taps the dialog's buttons as the user would.
     */
    private void consent(MediationConfigServer server) throws Exception {
        // Each run uses its own config id, so each build gets its own consent mode. The last two
        // arguments pick the button: by id in the SDK's dialog, or by text in the form.
        String dialog = runConsentFlow(server, "com.example.consent.accept", 1, 1, ConsentIds.ACCEPT, null);
        print("V7", "consent dialog (" + dialog + "), Accept -> " + consentState());
        dialog = runConsentFlow(server, "com.example.consent.decline", 1, 1, ConsentIds.DECLINE, null);
        print("V7", "consent dialog (" + dialog + "), Decline -> " + consentState());
        dialog = runConsentFlow(server, "com.example.consent.ump", 2, 1, 0, "Consent");
        print("V7", "UMP, debug geography EEA, form (" + dialog + "), Consent -> " + consentState()
                + ", IABTCF_PurposeConsents " + PreferenceManager.getDefaultSharedPreferences(this)
                .getString("IABTCF_PurposeConsents", null));
        // buttonId 0 and no text, so no dialog is awaited or tapped. Only the listener's status
        // and the init result are collected.
        runConsentFlow(server, "com.example.consent.ump.other", 2, 2, 0, null);
        print("V7", "UMP, debug geography outside the EEA, no form -> " + consentState());
    }

    /**
     * The flow's listener fills this queue. runConsentFlow takes one status per run through await,
     * which idles the main looper the listener runs on.
     */
    private final BlockingQueue<Integer> consentStatuses = new LinkedBlockingQueue<>();

    /**
     * Builds a manager whose config asks for consent flow [mode] and taps the button [buttonId], or
     * the one reading [buttonText], of the dialog the flow shows; answers the dialog's class.
     */
    private String runConsentFlow(MediationConfigServer server, String id, int mode, int priority,
                                  int buttonId, String buttonText) throws Exception {
        // The config only turns on GDPR and names the consent flow mode.
        server.setConfig(id, new JSONObject().put("countryIso2", "DE").put("privacyPolicy", "gdpr")
                .put("consentFlowMode", mode));
        // The flow shows in this activity and queues each status that its listener receives.
        ConsentFlow flow = new ConsentFlow();
        flow.activity = this;
        flow.priority = priority;
        // The UMP platform reads retainActivity as "force the debug geography".
        flow.retainActivity = mode == 2;
        flow.listener = consentStatuses::add;
        // The dialog showing before the build. The wait below accepts only a newer one, so a
        // dialog left over from a previous run is never tapped again.
        Dialog previous = ShadowDialog.getLatestDialog();
        // The manager is not kept; only its consent dialog, status and init result matter here.
        Ads.buildManager().withCasId(id).withFlow(flow).withInitListener(this).build(new ContextService(this));
        String shown = "none";
        // A dialog is expected only when a button is named. The lambda passes once a different
        // dialog is the latest and is showing.
        if (buttonId != 0 || buttonText != null) {
            StandInRule.waitUntil(() -> {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest != previous && latest.isShowing();
            });
            Dialog dialog = ShadowDialog.getLatestDialog();
            shown = dialog.getClass().getName();
            // By id for the SDK's own dialog layout. Otherwise the window's view tree is walked
            // for a Button carrying the given text.
            View button = buttonId != 0 ? dialog.findViewById(buttonId) : findButton(dialog.getWindow().getDecorView(), buttonText);
            button.performClick();
        }
        // The status first, then the init result. Both were queued for this build, so reading them
        // here keeps them out of the next run. await gives null after its wait.
        lastConsentStatus = await(consentStatuses);
        lastInit = next();
        return shown;
    }

    /**
     * Kept for consentState, which prints them next to the stored gdpr value.
     */
    private Integer lastConsentStatus;
    private String lastInit;

    /**
     * The -1 default shows that the preference file has no privacy_gdpr entry.
     */
    private String consentState() {
        return "onDismissed(" + lastConsentStatus + "), saved privacy_gdpr "
                + getSharedPreferences(PrefsEditor.FILE, MODE_PRIVATE).getInt("privacy_gdpr", -1)
                + ", gdprConsent " + Ads.getSettings().getGdprConsent() + "; then " + lastInit;
    }

    /**
     * Depth-first search in child order that returns the first Button whose text equals [text], or
     * null when none does. [text] must not be null.
     */
    private static View findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * V11: a manager's ad events go to the app's analytics (Firebase, its stand-in here) and its
     * impressions to the attribution SDK (Tenjin, its stand-in); the config server turns the events
     * on (flags: 1 full-screen ads, 16 skipped shows) and gives the Tenjin key. This runs first: the
     * first config applied in a process sets the analytics flags, and demo mode (V1, V2) turns them off.
     */
    private void analytics(MediationConfigServer server, DortanexAdServer dortanex) throws Exception {
        // A rewarded unit on the ad server. In the config below, the floors are given per unit: -1
        // for the interstitial list and 2.0 for the rewarded one.
        dortanex.setUnit(MADEX_ANALYTICS, DortanexCore.REWARDED, 1);
        server.setConfig(ANALYTICS_ID, new JSONObject()
                .put("units", new JSONArray().put(new JSONObject().put("network", "Madex").put("id", MADEX_ANALYTICS)))
                .put("floorsType1", new JSONArray().put(-1))
                .put("floorsType2", new JSONArray().put(2.0))
                .put("placements", new JSONArray().put(new JSONObject().put("id", "Madex")
                        .put("data", new JSONObject().put("appId", "example-app-key").toString())))
                .put("flags", 1 | 16)
                .put("tenjinKey", TENJIN_KEY));
        // A remote manager, so its config, flags and key come from the server entry just set.
        MediationManager manager = Ads.buildManager().withCasId(ANALYTICS_ID).withInitListener(this)
                .build(new ContextService(this));
        print("V11", "remote manager " + ANALYTICS_ID + ", analytics flags 17 and a Tenjin key from the server -> " + next());
        // Added after the build, so this activity gets the manager's load events as AdListener
        // calls.
        manager.getListeners().add(this);
        // Shown before anything is loaded. The print labels the case as having no interstitial
        // unit.
        manager.showInterstitial(this, this);
        print("V11", "showInterstitial(), no interstitial unit -> AdCallback." + nextAd());
        manager.postTask3();
        print("V11", "postTask3() -> AdListener." + nextAd());
        // playAdScreen drives whatever screen or dialog the show opens and returns every callback
        // along the way.
        manager.showRewardedAd(this, this);
        print("V11", "showRewardedAd() -> " + playAdScreen());
        // Events gathered by the analytics instance while the ads above ran. The config's flags
        // decide which ones appear.
        for (String event : FirebaseAnalytics.getInstance(this).events) {
            print("V11", "  to Firebase: " + event);
        }
        for (JSONObject impression : TenjinSDK.getInstance(this, TENJIN_KEY).impressions) {
            print("V11", "  to Tenjin: eventAdImpressionCAS(" + impression + ")");
        }
        // The stand-ins' logs start over for the parts below.
        server.requests().clear();
        // adRequests is not cleared again inside fullscreenAds, so the second print there also
        // lists the interstitial requests.
        dortanex.adRequests().clear();
    }

    private void fullscreenAds(DortanexAdServer dortanex) throws Exception {
        // The interstitial and rewarded units that the Madex entries below load. madex_unknown is
        // left out on purpose, so its request gets no ad.
        dortanex.setUnit(MADEX_INTERSTITIAL, DortanexCore.INTERSTITIAL, 2);
        dortanex.setUnit(MADEX_REWARDED, DortanexCore.REWARDED, 1);
        // The bidding unit bids 2.5, above the 1.5 of MADEX_INTERSTITIAL. The V3 print gives this
        // as the reason the bid's ad is shown.
        MintegralDemand.setBid(MINTEGRAL_INTERSTITIAL, "2.5");
        Ads.getSettings().setLoadingMode(5);
        // The units line up by position with floorsType1 (3.0, 1.5, 0.5, -1) and floorsType2 (-1,
        // -1, -1, 2.0). The build print reads the lists that way: madex_unknown at 3.0,
        // MADEX_INTERSTITIAL at 1.5, and MADEX_REWARDED as rewarded at 2.0.
        JSONObject testData = new JSONObject()
                .put("units", new JSONArray()
                        .put(new JSONObject().put("network", "Madex").put("id", "madex_unknown"))
                        .put(new JSONObject().put("network", "Madex").put("id", MADEX_INTERSTITIAL))
                        .put(new JSONObject().put("network", "Mintegral").put("id", MINTEGRAL_INTERSTITIAL)
                                .put("extras", new JSONObject().put("placementId", "mintegral_placement")))
                        .put(new JSONObject().put("network", "Madex").put("id", MADEX_REWARDED)))
                .put("floorsType1", new JSONArray().put(3.0).put(1.5).put(0.5).put(-1))
                .put("floorsType2", new JSONArray().put(-1).put(-1).put(-1).put(2.0))
                .put("placements", new JSONArray().put(new JSONObject().put("id", "Madex")
                        .put("data", new JSONObject().put("appId", "example-app-key").toString())));
        MediationManager manager = Ads.buildManager()
                .withCasId("demo-fullscreen")
                .withDemoMode(true)
                .withCustomParam("testMediationData", testData.toString())
                .withInitListener(this)
                .build(new ContextService(this));
        print("V2", "demo manager with Madex units madex_unknown (3.0, not served), " + MADEX_INTERSTITIAL
                + " (1.5), " + MADEX_REWARDED + " (rewarded 2.0) and Mintegral " + MINTEGRAL_INTERSTITIAL
                + " (bids 2.5) -> " + next());
        // Added after the build, so only the loads asked for below are reported.
        manager.getListeners().add(this);

        // An interstitial load, as the print labels it. madex_unknown is tried first and has no
        // unit on the server, so the request log shows the waterfall going on.
        manager.postTask2();
        print("V2", "postTask2() (load an interstitial) -> AdListener." + nextAd());
        print("V2", "  Part D got ad requests for " + unitsRequested(dortanex) + " (madex_unknown had no ad: the waterfall"
                + " went on); isAdLoaded(INTERSTITIAL, " + MADEX_INTERSTITIAL + ") "
                + DortanexCore.isAdLoaded(DortanexCore.INTERSTITIAL, MADEX_INTERSTITIAL) + "; Mintegral bid 2.5 and its ad"
                + " loaded; isAvailable(Interstitial) " + manager.isAvailable(AdFormat.Interstitial));
        // A rewarded load. unitsRequested now lists these requests after the interstitial ones.
        manager.postTask3();
        print("V2", "postTask3() (load a rewarded ad) -> AdListener." + nextAd());
        print("V2", "  Part D got ad requests for " + unitsRequested(dortanex) + "; isAdLoaded(REWARDED, "
                + MADEX_REWARDED + ") " + DortanexCore.isAdLoaded(DortanexCore.REWARDED, MADEX_REWARDED) + "; isAvailable(Rewarded) "
                + manager.isAvailable(AdFormat.Rewarded));

        // The bidding network's ad shows in a dialog, which is taken right after the callback.
        manager.showInterstitial(this, this);
        print("V3", "showInterstitial() -> AdCallback." + nextAd() + " (the bid of 2.5 beat the waterfall's 1.5)");
        Dialog mintegralAd = ShadowDialog.getLatestDialog();
        ((ViewGroup) mintegralAd.findViewById(android.R.id.content)).getChildAt(0).performClick();
        print("V3", "  a tap on the ad -> AdCallback." + nextAd());
        // Dismissing the dialog plays the user closing the ad, and two callbacks follow.
        mintegralAd.dismiss();
        print("V3", "  the ad closed -> AdCallback." + nextAd() + ", AdCallback." + nextAd());
        // A second show at once, while the interval runs. Only the callback and the availability
        // are printed, and no screen is driven.
        manager.showInterstitial(this, this);
        print("V3", "showInterstitial() again at once (interval " + Ads.getSettings().getInterstitialInterval()
                + " s) -> AdCallback." + nextAd() + "; isAvailable(Interstitial) " + manager.isAvailable(AdFormat.Interstitial));

        // Three rewarded shows in a row. Each print's label names the ad expected, and
        // playAdScreen handles both an activity screen and a dialog.
        manager.showRewardedAd(this, this);
        print("V3", "showRewardedAd() -> " + playAdScreen());
        manager.showRewardedAd(this, this);
        print("V3", "showRewardedAd() again, no rewarded ad left (fallback to an interstitial) -> " + playAdScreen());
        manager.showRewardedAd(this, this);
        print("V3", "showRewardedAd() again, no ad left at all (fallback to the last-page ad) -> " + playAdScreen());
    }

    /**
     * V12: a Flutter app's host attaches the plugin ({@link FlutterHost} plays the engine and the
     * Dart side) and the app works the SDK through the plugin's channels.
     */
    private void flutter() throws Exception {
        // Attaches the plugin and has this host listen on three channels. The other channels are
        // only called.
        FlutterHost flutter = new FlutterHost(this);
        flutter.attach("ManagerBuilder", "MediationManager", "AppOpenAd");
        // Each call gives its channel, method, arguments and reply in one string.
        print("V12", "plugin attached to the engine and this activity; " + flutter.call("CAS", "sdkVersion"));
        print("V12", flutter.call("AdsSettings", "setMuted", "value", true) + "; "
                + flutter.call("AdsSettings", "isMuted") + "; Ads.settings.isMuted " + Ads.getSettings().isMuted());
        // The app-open ad of the remote manager from V6 (a demo manager built before it would put the SDK in test mode).
        print("V12", flutter.call("AppOpenAd", "createAdapter", "managerId", APP_OPEN_ID) + "; "
                + flutter.call("AppOpenAd", "initialize") + "; then AppOpenAd." + flutter.nextEvent() + "; "
                + flutter.call("AppOpenAd", "isReady"));
        // The show's reply, then the event the plugin sends. The dialog the ad opened is dismissed
        // to close it.
        print("V12", flutter.call("AppOpenAd", "show") + "; then AppOpenAd." + flutter.nextEvent());
        ShadowDialog.getLatestDialog().dismiss();
        print("V12", "  the ad closed -> AppOpenAd." + flutter.nextEvent() + ", AppOpenAd." + flutter.nextEvent());
        // Called before the manager below is built. Its build event is awaited without tapping any
        // dialog.
        print("V12", flutter.call("ConsentFlow", "setEnabled", "value", false));
        MintegralDemand.setBid("mintegral_flutter", "2.0");
        MintegralDemand.setBid("mintegral_flutter_banner", "1.5");
        // The interstitial unit's floor is 0.5 and the banner unit's is 1.0, with -1 in each other
        // list. Both bids sit above their floors.
        JSONObject testData = new JSONObject()
                .put("units", new JSONArray()
                        .put(new JSONObject().put("network", "Mintegral").put("id", "mintegral_flutter")
                                .put("extras", new JSONObject().put("placementId", "flutter_placement")))
                        .put(new JSONObject().put("network", "Mintegral").put("id", "mintegral_flutter_banner")
                                .put("extras", new JSONObject().put("placementId", "flutter_banner_placement"))))
                .put("floorsType1", new JSONArray().put(0.5).put(-1))
                .put("floorsType0", new JSONArray().put(-1).put(1.0))
                .put("interstitialInterval", 0);
        // The builder calls are sent one at a time and their replies are not printed. Only build's
        // reply and the following event are.
        flutter.call("ManagerBuilder", "withCasId", "casId", "demo-flutter");
        flutter.call("ManagerBuilder", "withDemoMode", "demo", true);
        flutter.call("ManagerBuilder", "withCustomParam", "key", "testMediationData", "value", testData.toString());
        print("V12", "ManagerBuilder.withCasId, withDemoMode, withCustomParam (Mintegral interstitial unit bidding 2.0, banner"
                + " unit bidding 1.5, interstitial interval 0), then " + flutter.call("ManagerBuilder", "build")
                + "; then ManagerBuilder." + flutter.nextEvent());
        // Each print pairs a call's reply with the next event the plugin sends, so the order of
        // calls and events is kept.
        print("V12", flutter.call("MediationManager", "postTask2") + "; then MediationManager." + flutter.nextEvent());
        print("V12", flutter.call("MediationManager", "isAvailable", "type", "Interstitial"));
        print("V12", flutter.call("MediationManager", "showInterstitial")
                + "; then MediationManager." + flutter.nextEvent());
        ShadowDialog.getLatestDialog().dismiss();
        print("V12", "the ad closed -> MediationManager." + flutter.nextEvent() + ", MediationManager." + flutter.nextEvent());
        // A successful reply is kept in flutter.reply. This call must come just before createView,
        // which passes that reply as the size argument.
        print("V12", flutter.call("AdSize", "getAdaptiveBanner"));
        // The view type and channel follow the plugin's naming. The host also listens on that
        // channel to get the view's events.
        PlatformView banner = flutter.createView("<cas-banner-view>", 1, Collections.singletonMap("size", flutter.reply),
                "BannerView/1");
        print("V12", "the engine created the platform view <cas-banner-view> 1 -> " + banner.getView().getClass().getSimpleName()
                + "; " + flutter.call("BannerView/1", "getSize") + "; " + flutter.call("BannerView/1", "loadAd")
                + "; then BannerView/1." + flutter.nextEvent() + ", BannerView/1." + flutter.nextEvent());
        print("V12", "  the view shows: " + shownText(banner.getView()));
        // Disposed once its events and text are printed.
        banner.dispose();
        // Both calls are sent without arguments, and their replies are printed as they come.
        print("V12", flutter.call("MediationManager", "loadBanner") + "; " + flutter.call("AdsSettings", "setLoadingMode"));
        // Undoes the mute that this job turned on at its start.
        flutter.call("AdsSettings", "setMuted", "value", false);
    }

    /**
     * V4 and V5: banner views in this activity, one made in code for a Mintegral banner unit, one
     * from a layout's attributes (casBannerSizeType) for a Mintegral native unit. The user taps the
     * ads; the clock moves on to the banner's refresh.
     */
    private void bannerAds() throws Exception {
        // Both bids are above the 1.0 floor that buildBannerManager gives its single unit.
        MintegralDemand.setBid(MINTEGRAL_BANNER, "2.0");
        MintegralDemand.setBid(MINTEGRAL_NATIVE, "3.0");
        // A vertical layout as the content view, so both banners are attached and laid out.
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        setContentView(content);

        MediationManager manager = buildBannerManager("demo-banner", MINTEGRAL_BANNER, false);
        // Built in code with the manager. The 10 s refresh matches the 10 s the clock is moved on
        // below.
        BannerAdView banner = new BannerAdView(this, manager);
        banner.setAdListener(this);
        banner.setRefreshInterval(10);
        content.addView(banner);
        // The int is printed as it is returned. Two view callbacks follow the load.
        int loading = banner.loadAd();
        print("V4", "BannerAdView in the activity, size " + banner.getSize() + ", refresh interval "
                + banner.getRefreshInterval() + " s; loadAd() -> " + loading + " (started), AdViewListener." + nextAd()
                + ", " + nextAd());
        print("V4", "  the view shows: " + shownText(banner));
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        print("V4", "  a tap on the banner -> AdViewListener." + nextAd());
        // Moving the main looper 10 s reaches the refresh interval set above, so a new load and
        // presentation are awaited.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        print("V4", "  10 s later, refreshed -> AdViewListener." + nextAd() + ", " + nextAd()
                + "; the view shows: " + shownText(banner));
        print("V4", "adaptive size for this screen " + AdPlacement.getAdaptiveBanner(this) + ", smart size "
                + AdPlacement.getSmartBanner(this));

        manager = buildBannerManager("demo-native", MINTEGRAL_NATIVE, true);
        // The size comes from the attribute set, not from a setter. The manager is set right
        // after, since this constructor takes none.
        BannerAdView nativeBanner = new BannerAdView(this, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.casBannerSizeType, "mediumRectangle").build());
        nativeBanner.setManager(manager);
        nativeBanner.setAdListener(this);
        content.addView(nativeBanner);
        loading = nativeBanner.loadAd();
        print("V5", "BannerAdView from a layout with casBannerSizeType=\"mediumRectangle\" -> size "
                + nativeBanner.getSize() + "; loadAd() -> " + loading + " (started), AdViewListener." + nextAd()
                + ", " + nextAd());
        // The native banner's first child is cast to NativeAdView to reach its clickable views.
        NativeAdView ad = (NativeAdView) nativeBanner.getChildAt(0);
        print("V5", "  the native ad view shows: " + shownText(ad));
        // Clickable view 1, which the print names as the title.
        ad.getClickableViews().get(1).performClick();
        print("V5", "  a tap on its title -> AdViewListener." + nextAd());
        // Both banners are destroyed before the later jobs, which idle the same looper.
        banner.destroy();
        nativeBanner.destroy();
    }

    /**
     * A demo manager with one unit in floorsType0 at 1.0. The unit's extras carry nativeAds, which
     * is true only for V5.
     */
    private MediationManager buildBannerManager(String id, String unit, boolean nativeAds) throws Exception {
        JSONObject testData = new JSONObject()
                .put("units", new JSONArray().put(new JSONObject().put("network", "Mintegral").put("id", unit)
                        .put("extras", new JSONObject().put("placementId", "mintegral_placement").put("native", nativeAds))))
                .put("floorsType0", new JSONArray().put(1.0));
        MediationManager manager = Ads.buildManager().withCasId(id).withDemoMode(true)
                .withCustomParam("testMediationData", testData.toString()).withInitListener(this)
                .build(new ContextService(this));
        print(nativeAds ? "V5" : "V4", "demo manager with the Mintegral " + (nativeAds ? "native" : "banner") + " unit "
                + unit + " for banners -> " + next());
        return manager;
    }

    /** The texts that a view shows, as the user reads them. */
    private static String shownText(View view) {
        if (view instanceof TextView) return "\"" + ((TextView) view).getText() + "\"";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = shownText(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) texts.append(texts.length() == 0 ? "" : " ").append(text);
            }
        }
        return texts.toString();
    }

    /**
     * V6 and V10 with a remote manager (a demo manager has no app-open unit): its config names the
     * AdMob app-open unit, which Google's stand-in demand fills, and a Mintegral interstitial unit
     * for the return-to-app ad. The user leaves the app and comes back a few times.
     */
    private void appOpenAndReturnToAppAds(MediationConfigServer server) throws Exception {
        // Fill for the app-open unit, passed as given. The return-to-app unit bids 1.0, above its
        // 0.5 floor below.
        GoogleAdsDemand.setFill(APP_OPEN_UNIT, 3000L);
        MintegralDemand.setBid(MINTEGRAL_RETURN, "1.0");
        // unitID names the app-open unit, and interstitialInterval is 0 in this config.
        server.setConfig(APP_OPEN_ID, new JSONObject().put("unitID", APP_OPEN_UNIT).put("interstitialInterval", 0)
                .put("units", new JSONArray().put(new JSONObject().put("network", "Mintegral").put("id", MINTEGRAL_RETURN)
                        .put("extras", new JSONObject().put("placementId", "mintegral_placement"))))
                .put("floorsType1", new JSONArray().put(0.5)));
        MediationManager manager = Ads.buildManager().withCasId(APP_OPEN_ID).withInitListener(this)
                .build(new ContextService(this));
        print("V6", "remote manager " + APP_OPEN_ID + ", its config with the app-open unit " + APP_OPEN_UNIT + " -> " + next());

        // The adapter is created by manager id, from the config just applied for APP_OPEN_ID. It
        // reports to this activity as AdCallback.
        AdNetworkAdapter appOpen = AdNetworkAdapter.createAdapter(APP_OPEN_ID);
        appOpen.setEventListener(this);
        // This anonymous AdRequest receives the load result and queues its own line, so nextAd
        // reports it like the other calls.
        appOpen.initialize(this, new AdRequest() {
            @Override
            public void onAdLoaded() {
                adCalls.add("AdRequest.onAdLoaded()");
            }

            @Override
            public void onAdFailedToLoad(AdError error) {
                adCalls.add("AdRequest.onAdFailedToLoad(" + error + ")");
            }
        });
        print("V6", "AdNetworkAdapter.createAdapter(\"" + APP_OPEN_ID + "\").initialize() -> " + nextAd() + "; isReady "
                + appOpen.isReady() + ", network " + appOpen.getNetworkName());
        appOpen.show(this);
        // Taken before the dialog is read, so the ad is showing by the time the dialog is fetched.
        String shown = nextAd();
        Dialog ad = ShadowDialog.getLatestDialog();
        print("V6", "show() -> AdCallback." + shown + "; the screen shows "
                + shownText(ad.findViewById(android.R.id.content)) + ", isReady " + appOpen.isReady());
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        print("V6", "  a tap on the ad -> AdCallback." + nextAd());
        ad.dismiss();
        print("V6", "  the ad closed -> AdCallback." + nextAd() + ", AdCallback." + nextAd());

        // The listener is added now, so the V10 loads are reported. The following calls are used
        // as the prints name them.
        manager.getListeners().add(this);
        manager.addInitCallback(this);
        manager.postTask18();
        manager.postTask2();
        print("V10", "addInitCallback() (return-to-app ad on), postTask18() (skip the next one), postTask2() -> AdListener."
                + nextAd());
        // nextAd(1) waits only 1 s. When nothing arrives, the printed text is the no-call note.
        leaveAppAndReturn();
        print("V10", "app to the background and back -> " + nextAd(1) + " (skipped)");
        manager.postTask17();
        leaveAppAndReturn();
        print("V10", "postTask17() (return-to-app ad off); app to the background and back -> " + nextAd(1)
                + "; isAvailable(Interstitial) " + manager.isAvailable(AdFormat.Interstitial));
        // Turned on again. This time the return shows the ad in a dialog, which is dismissed
        // below.
        manager.addInitCallback(this);
        leaveAppAndReturn();
        print("V10", "addInitCallback() again; app to the background and back -> AdCallback." + nextAd());
        ShadowDialog.getLatestDialog().dismiss();
        print("V10", "  the ad closed -> AdCallback." + nextAd() + ", AdCallback." + nextAd());
        // Turned off again at the end of the job.
        manager.postTask17();
    }

    /** Android's part: the user leaves the app (its activity stops) and comes back a moment later. */
    private void leaveAppAndReturn() throws InterruptedException {
        // pause then stop, as when the app goes to the background. The real 200 ms sleep, not a
        // looper idle, lets wall time pass for code on other threads before restart and resume.
        host.pause().stop();
        Thread.sleep(200);
        host.restart().resume();
    }

    /**
     * Android's and the user's part: starts the ad screen that Part D asked for, or takes the dialog
     * that the other ads show in, and closes it as a user would; gives the AdCallback calls.
     */
    private String playAdScreen() throws Exception {
        // Tries up to 100 times: each round idles 10 ms of looper time and sleeps 20 ms, about 2 s
        // of wall time in all. It looks for an activity started from this one.
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            intent = shadowOf(this).getNextStartedActivity();
            Thread.sleep(20);
        }
        // No activity started, so the ad shows in a dialog or not at all. The first callback is
        // returned alone when no dialog is showing.
        if (intent == null) {
            String shown = "AdCallback." + nextAd();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) return shown;
            dialog.dismiss();
            return shown + "; closed: AdCallback." + nextAd() + ", AdCallback." + nextAd();
        }
        // The host pauses when the screen covers it and resumes before the screen stops, the order
        // Android uses when a covering activity finishes.
        host.pause();
        // The screen is built from the started intent, so it gets the extras that came with the
        // start.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        String calls = screen.get().getClass().getSimpleName() + " started, AdCallback." + nextAd();
        // player was set by the poll in nextAd, which ran for the shown callback just above.
        if (screen.get() instanceof RewardedAdActivity) {
            player.reportVideoStarted();
            player.reportComplete();
            calls += "; the video played to its end";
        }
        // 4 s of looper time pass before the close button is pressed. Two callbacks are then
        // awaited.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        screen.get().findViewById(dortanex.tech.dsp.R.id.close_button).performClick();
        calls += "; closed: AdCallback." + nextAd() + ", AdCallback." + nextAd();
        screen.pause();
        host.resume();
        screen.stop().destroy();
        return calls;
    }

    /**
     * Joins the unitID of every logged request, in log order. For example, two requests give
     * "madex_unknown, madex_interstitial". optString gives "" for a request without one.
     */
    private static String unitsRequested(DortanexAdServer dortanex) {
        StringBuilder units = new StringBuilder();
        for (JSONObject request : dortanex.adRequests()) {
            units.append(units.length() == 0 ? "" : ", ").append(request.optString("unitID"));
        }
        return units.toString();
    }

    /** The next AdListener or AdCallback call; the clock moves on and ad pages finish loading meanwhile. */
    private String nextAd() throws InterruptedException {
        return nextAd(10);
    }

    private String nextAd(int seconds) throws InterruptedException {
        // The lambda stores any bridge that poll passes to it in player, for playAdScreen.
        String call = AdsRule.poll(adCalls, seconds, bridge -> player = bridge);
        // A null after the wait becomes a readable note, so the step is still printed.
        return call != null ? call : "(no call in " + seconds + " s)";
    }

    @Override
    public void onAdLoaded(AdFormat type) {
        // Each callback turns its arguments into one line on adCalls, so the prints show method
        // names and values in call order.
        adCalls.add("onAdLoaded(" + type + ")");
    }

    @Override
    public void onAdFailedToLoad(AdFormat type, String error) {
        adCalls.add("onAdFailedToLoad(" + type + ", " + error + ")");
    }

    @Override
    public void onShown(Ad ad) {
        // Network, identifier, cpm and creative show which unit or bid supplied the ad that was
        // shown.
        adCalls.add("onShown(" + ad.getNetwork() + " " + ad.getIdentifier() + ", cpm " + ad.getCpm() + ", creative "
                + ad.getCreativeIdentifier() + ")");
    }

    @Override
    public void onShowFailed(String message) {
        adCalls.add("onShowFailed(" + message + ")");
    }

    @Override
    public void onClicked() {
        adCalls.add("onClicked()");
    }

    @Override
    public void onComplete() {
        adCalls.add("onComplete()");
    }

    @Override
    public void onClosed() {
        adCalls.add("onClosed()");
    }

    @Override
    public void onAdViewLoaded(BannerView view) {
        adCalls.add("onAdViewLoaded()");
    }

    @Override
    public void onAdViewFailed(BannerView view, AdError error) {
        adCalls.add("onAdViewFailed(" + error + ")");
    }

    @Override
    public void onAdViewPresented(BannerView view, Ad ad) {
        adCalls.add("onAdViewPresented(" + ad.getNetwork() + " " + ad.getIdentifier() + ", cpm " + ad.getCpm()
                + ", creative " + ad.getCreativeIdentifier() + ")");
    }

    @Override
    public void onAdViewClicked(BannerView view) {
        adCalls.add("onAdViewClicked()");
    }

    @Override
    public void onInitFinished(InitializationResult result) {
        // The blocking queue passes the result from whatever thread calls this to next() on the
        // test thread.
        results.add(result);
    }

    private String next() throws InterruptedException {
        InitializationResult result = await(results);
        // await gives null after its wait ends, and that is printed as "no result".
        return result == null ? "no result" : result.toString();
    }

    /**
     * Waits for the SDK's answer. The consent flow and its listener run on the main thread, which
     * Robolectric runs only when it is told to.
     */
    private <T> T await(BlockingQueue<T> queue) throws InterruptedException {
        // Up to 1000 rounds: idle the main looper, then wait 10 ms on the queue. The wait is
        // bounded at about 10 s plus idle time, and null is returned when it runs out.
        for (int i = 0; i < 1000; i++) {
            shadowOf(getMainLooper()).idle();
            T value = queue.poll(10, TimeUnit.MILLISECONDS);
            if (value != null) return value;
        }
        return null;
    }

    private static void print(String job, String line) {
        // Each line is tagged with its job, for example [V2].
        System.out.println("[" + job + "] " + line);
    }
}
