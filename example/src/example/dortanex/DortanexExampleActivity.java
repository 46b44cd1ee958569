package example.dortanex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import dortanex.tech.analytics.EventsService;
import dortanex.tech.core.AdPayload;
import dortanex.tech.core.DortanexCore;
import dortanex.tech.core.InitializationListener;
import dortanex.tech.core.InterstitialListener;
import dortanex.tech.unfiled.AdException;
import stubs.servers.DortanexAdServer;

/**
 * Part D's host app: calls the ad SDK's public API ({@link DortanexCore}) the way an app does and
 * prints what each step returned. The SDK works on its own threads, so each step waits for its
 * callback, or for the SDK's task threads to finish.
 */
public class DortanexExampleActivity extends Activity implements InitializationListener, InterstitialListener {
    private static final String APP_KEY = "example-app-key";
    private static final String UNIT = "example-interstitial";

    private final BlockingQueue<String> callbacks = new LinkedBlockingQueue<>();

    /** Goes through the jobs against the ad server that the SDK is pointed at. */
    public void runJobs(DortanexAdServer server) throws Exception {
        initialize();
        settingsAndState();
        events(server);
        destroyAds();
    }

    private void initialize() throws InterruptedException {
        DortanexCore.initialize("", this);
        print("D1", "initialize(\"\") -> " + next());
        DortanexCore.initialize(APP_KEY, this);
        print("D1", "initialize(\"" + APP_KEY + "\") -> " + next());
        print("D1", "isInitialized() -> " + DortanexCore.isInitialized());
    }

    private void settingsAndState() throws InterruptedException {
        // Each call runs on a thread of its own: the example lets each finish before the next.
        DortanexCore.setUserConsent(true);
        settle();
        DortanexCore.enableDebug(true);
        settle();
        DortanexCore.setMetaData("example_network", "example-meta");
        settle();
        DortanexCore.setCustomParams("CABINET", "example-cabinet");
        settle();
        DortanexCore.setCustomParams("PUBLISHER_URL", "https://publisher.example");
        settle();
        print("D2", "set consent, debug, metadata, custom params CABINET and PUBLISHER_URL");
        print("D2", "getSdkVersion() -> " + DortanexCore.getSdkVersion());
        print("D2", "hasUserConsent() -> " + DortanexCore.hasUserConsent());
        print("D2", "isInitialized(\"" + APP_KEY + "\") -> " + DortanexCore.isInitialized(APP_KEY)
                + ", isInitialized(\"other\") -> " + DortanexCore.isInitialized("other"));
        print("D2", "canLoadAd(INTERSTITIAL) -> " + DortanexCore.canLoadAd(DortanexCore.INTERSTITIAL, UNIT)
                + ", isAdLoaded -> " + DortanexCore.isAdLoaded(DortanexCore.INTERSTITIAL, UNIT)
                + ", isAdLoading -> " + DortanexCore.isAdLoading(DortanexCore.INTERSTITIAL, UNIT));
    }

    private void events(DortanexAdServer server) throws Exception {
        // A load hands the SDK this activity, which opens its event store.
        DortanexCore.setInterstitialListener(this);
        settle();
        DortanexCore.loadAd(this, DortanexCore.INTERSTITIAL, UNIT);
        print("D9", "loadAd(INTERSTITIAL) -> " + next());

        DortanexCore.setMetaData("broken_value", null);
        print("D9", "setMetaData(key, null) threw inside the SDK's task; the stand-in got:");
        printEvents(server, 1);

        server.refuseEvents(true);
        DortanexCore.setCustomParams("broken_value", null);
        settle();
        waitUntil(() -> !stored().isEmpty());
        print("D9", "stand-in refuses events; the SDK stored " + stored().size() + " event(s): "
                + stored().keySet());

        server.refuseEvents(false);
        restart();
        DortanexCore.loadAd(this, DortanexCore.INTERSTITIAL, UNIT);
        print("D9", "next start, loadAd(INTERSTITIAL) -> " + next());
        waitUntil(() -> stored().isEmpty());
        print("D9", "stored events sent again, store now holds " + stored().size() + "; the stand-in got:");
        printEvents(server, 2);
    }

    private void destroyAds() throws InterruptedException {
        DortanexCore.destroyAd(DortanexCore.INTERSTITIAL, UNIT);
        DortanexCore.destroyAd(DortanexCore.REWARDED);
        settle();
        print("D8", "destroyAd(INTERSTITIAL, unit), destroyAd(REWARDED) -> canLoadAd(INTERSTITIAL) "
                + DortanexCore.canLoadAd(DortanexCore.INTERSTITIAL, UNIT) + ", isAdLoaded "
                + DortanexCore.isAdLoaded(DortanexCore.INTERSTITIAL, UNIT));
    }

    private void printEvents(DortanexAdServer server, int count) throws InterruptedException {
        waitUntil(() -> server.events().size() >= count);
        List<JSONObject> events = server.events();
        for (JSONObject event : events.subList(count - 1, events.size())) {
            String message = event.optString("message");
            print("D9", "  event " + event.optString("eventName") + " step " + event.optInt("step")
                    + " publisher " + event.optString("publisherID") + " cabinet " + event.optString("cabinetName")
                    + " network " + event.optString("networkName") + " message "
                    + message.substring(0, Math.min(60, message.length())) + "...");
        }
    }

    /** The SDK's store of unsent events. */
    private java.util.Map<String, ?> stored() {
        SharedPreferences store = getSharedPreferences("DortanexEventStorage", Context.MODE_PRIVATE);
        return store.getAll();
    }

    /** What a new process starts with: the SDK's event store not yet opened. */
    private static void restart() throws ReflectiveOperationException {
        Field storage = EventsService.class.getDeclaredField("storage");
        storage.setAccessible(true);
        storage.set(null, null);
    }

    /** Waits for the SDK's task threads to end. */
    private static void settle() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("dortanex.tech.thread".equals(thread.getName())) {
                thread.join(5000);
            }
        }
    }

    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    private String next() throws InterruptedException {
        String callback = callbacks.poll(10, TimeUnit.SECONDS);
        return callback != null ? callback : "(no callback in 10 s)";
    }

    private static void print(String job, String text) {
        System.out.println("[" + job + "] " + text);
    }

    private static String describe(AdException e) {
        return "code " + e.getCode() + " (" + e.getDescription() + ") " + e.getMessage();
    }

    @Override
    public void onInitializeSuccess() {
        callbacks.add("onInitializeSuccess");
    }

    @Override
    public void onInitializeFailed(AdException exception) {
        callbacks.add("onInitializeFailed: " + describe(exception));
    }

    @Override
    public void onInterstitialLoaded(AdPayload ad) {
        callbacks.add("onInterstitialLoaded " + ad.getPlacementName());
    }

    @Override
    public void onInterstitialLoadFail(AdPayload ad, AdException exception) {
        callbacks.add("onInterstitialLoadFail " + ad.getPlacementName() + ": " + describe(exception));
    }

    @Override
    public void onInterstitialShown(AdPayload ad) {
        callbacks.add("onInterstitialShown " + ad.getPlacementName());
    }

    @Override
    public void onInterstitialShowFailed(AdPayload ad, AdException exception) {
        callbacks.add("onInterstitialShowFailed " + ad.getPlacementName() + ": " + describe(exception));
    }

    @Override
    public void onInterstitialClosed(AdPayload ad) {
        callbacks.add("onInterstitialClosed " + ad.getPlacementName());
    }
}
