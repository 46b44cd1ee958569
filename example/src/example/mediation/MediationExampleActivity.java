package example.mediation;

import android.app.Activity;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ads.AdFormat;
import ads.InitListener;
import ads.InitializationResult;
import ads.MediationManager;
import ads.NetworkRegistry;
import ads.SettingsReader;
import ads.android.Ads;
import com.velvovik.mediation.ContextService;
import stubs.servers.MediationConfigServer;

/**
 * Part V's host app: builds mediation managers through the SDK's public API ({@link Ads}), the way
 * an app does, changes the global settings and reads the network registry, printing what each
 * step returned. Managers initialize on the SDK's own thread: each build waits for its listener.
 */
public class MediationExampleActivity extends Activity implements InitListener {
    private static final String APP_ID = "com.example.mediation";

    private final BlockingQueue<InitializationResult> results = new LinkedBlockingQueue<>();

    public void runJobs(MediationConfigServer server) throws Exception {
        buildManagers(server);
        settings();
        networks();
    }

    private void buildManagers(MediationConfigServer server) throws Exception {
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
        print("V1", "demo mode, id \"demo\" -> " + next() + ", isTestMode " + demo.isTestMode()
                + ", requests to the config server " + server.requests().size());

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
        print("V1", "remote mode, id \"" + APP_ID + "\" -> " + next() + ", requests to the config server "
                + server.requests().size() + ", the last with " + server.requests().get(server.requests().size() - 1));
        print("V1", "remote manager: isEnabled(Interstitial) " + remote.isEnabled(AdFormat.Interstitial)
                + ", interstitial interval from the server " + Ads.getSettings().getInterstitialInterval() + " s");

        MediationManager again = Ads.buildManager().withCasId(APP_ID).withInitListener(this).build(new ContextService(this));
        print("V1", "same id again -> same manager " + (again == remote) + ", listener at once -> " + next());

        MediationManager empty = Ads.buildManager().withCasId("").withInitListener(this).build(new ContextService(this));
        print("V1", "empty id -> " + next() + ", manager id " + empty.getAppId() + ", isEnabled(Interstitial) "
                + empty.isEnabled(AdFormat.Interstitial));

        MediationManager unknown = Ads.buildManager().withCasId("com.example.unknown").withInitListener(this)
                .build(new ContextService(this));
        print("V1", "id the server does not know -> " + next() + ", manager " + unknown.getAppId()
                + " initialized with its local config");
    }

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
        settings.setGdprConsent(7);
        print("V8", "gdprConsent = 7 is ignored -> " + settings.getGdprConsent());
        settings.setLoadingMode(2);
        settings.setMuted(false);
    }

    private void networks() {
        print("V9", "getSupportedNetworks() -> " + NetworkRegistry.getSupportedNetworks());
        print("V9", "isSupported(\"Madex\") -> " + NetworkRegistry.isSupported("Madex")
                + ", isSupported(\"Unknown\") -> " + NetworkRegistry.isSupported("Unknown"));
        // The SDK versions are internal to the SDK; Kotlin names the method this way for Java.
        print("V9", "SDK " + Ads.sdkVersion() + ", network SDK versions " + NetworkRegistry.getSdkVersions$ad_sdks());
    }

    @Override
    public void onInitFinished(InitializationResult result) {
        results.add(result);
    }

    private String next() throws InterruptedException {
        InitializationResult result = results.poll(10, TimeUnit.SECONDS);
        return result == null ? "no result" : result.toString();
    }

    private static void print(String job, String line) {
        System.out.println("[" + job + "] " + line);
    }
}
