package example.mediation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ads.AdFormat;
import ads.ConsentFlow;
import ads.InitListener;
import ads.InitializationResult;
import ads.MediationManager;
import ads.NetworkRegistry;
import ads.SettingsReader;
import ads.android.Ads;
import com.velvovik.internal.services.PrefsEditor;
import com.velvovik.mediation.ContextService;
import com.velvovik.sdk.android.ConsentIds;
import org.robolectric.shadows.ShadowDialog;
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
        consent(server);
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

    /**
     * V7: a manager built with a consent flow shows it when its config is applied. The config
     * server picks the platform: mode 1 the SDK's dialog, mode 2 Google UMP (its stand-in). The
     * example taps the dialog's buttons as the user would.
     */
    private void consent(MediationConfigServer server) throws Exception {
        String dialog = runConsentFlow(server, "com.example.consent.accept", 1, 1, ConsentIds.ACCEPT, null);
        print("V7", "consent dialog (" + dialog + "), Accept -> " + consentState());
        dialog = runConsentFlow(server, "com.example.consent.decline", 1, 1, ConsentIds.DECLINE, null);
        print("V7", "consent dialog (" + dialog + "), Decline -> " + consentState());
        dialog = runConsentFlow(server, "com.example.consent.ump", 2, 1, 0, "Consent");
        print("V7", "UMP, debug geography EEA, form (" + dialog + "), Consent -> " + consentState()
                + ", IABTCF_PurposeConsents " + PreferenceManager.getDefaultSharedPreferences(this)
                .getString("IABTCF_PurposeConsents", null));
        runConsentFlow(server, "com.example.consent.ump.other", 2, 2, 0, null);
        print("V7", "UMP, debug geography outside the EEA, no form -> " + consentState());
    }

    private final BlockingQueue<Integer> consentStatuses = new LinkedBlockingQueue<>();

    /**
     * Builds a manager whose config asks for consent flow [mode] and taps the button [buttonId], or
     * the one reading [buttonText], of the dialog the flow shows; answers the dialog's class.
     */
    private String runConsentFlow(MediationConfigServer server, String id, int mode, int priority,
                                  int buttonId, String buttonText) throws Exception {
        server.setConfig(id, new JSONObject().put("countryIso2", "DE").put("privacyPolicy", "gdpr")
                .put("consentFlowMode", mode));
        ConsentFlow flow = new ConsentFlow();
        flow.activity = this;
        flow.priority = priority;
        // The UMP platform reads retainActivity as "force the debug geography".
        flow.retainActivity = mode == 2;
        flow.listener = consentStatuses::add;
        Dialog previous = ShadowDialog.getLatestDialog();
        Ads.buildManager().withCasId(id).withFlow(flow).withInitListener(this).build(new ContextService(this));
        String shown = "none";
        if (buttonId != 0 || buttonText != null) {
            Dialog dialog = null;
            for (int i = 0; i < 1000 && (dialog == null || dialog == previous || !dialog.isShowing()); i++) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(10);
                dialog = ShadowDialog.getLatestDialog();
            }
            shown = dialog.getClass().getName();
            View button = buttonId != 0 ? dialog.findViewById(buttonId) : findButton(dialog.getWindow().getDecorView(), buttonText);
            button.performClick();
        }
        lastConsentStatus = await(consentStatuses);
        lastInit = next();
        return shown;
    }

    private Integer lastConsentStatus;
    private String lastInit;

    private String consentState() {
        return "onDismissed(" + lastConsentStatus + "), saved privacy_gdpr "
                + getSharedPreferences(PrefsEditor.FILE, MODE_PRIVATE).getInt("privacy_gdpr", -1)
                + ", gdprConsent " + Ads.getSettings().getGdprConsent() + "; then " + lastInit;
    }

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

    @Override
    public void onInitFinished(InitializationResult result) {
        results.add(result);
    }

    private String next() throws InterruptedException {
        InitializationResult result = await(results);
        return result == null ? "no result" : result.toString();
    }

    /**
     * Waits for the SDK's answer. The consent flow and its listener run on the main thread, which
     * Robolectric runs only when it is told to.
     */
    private <T> T await(BlockingQueue<T> queue) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(getMainLooper()).idle();
            T value = queue.poll(10, TimeUnit.MILLISECONDS);
            if (value != null) return value;
        }
        return null;
    }

    private static void print(String job, String line) {
        System.out.println("[" + job + "] " + line);
    }
}
