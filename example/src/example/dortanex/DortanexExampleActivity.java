/*
 * Calls an ad SDK's static API the way an app would and prints each result under a job label. The
 * order is: initialize, settings, interstitial load and show, rewarded load and show, banner,
 * destroy, then event reporting and resending. The activity registers itself as every listener
 * kind, and each callback appends one text line to a shared queue; next takes the following line,
 * or a fixed note if none arrives, so every step prints what the SDK answered. runJobs stores the
 * ad server the SDK talks to, and the steps read the ad requests, tracker hits and events it
 * recorded. The steps depend on runJobs order, since later ones count on listeners, loads and
 * closed screens from earlier ones.
 */
package example.dortanex;

import static dortanex.tech.LoadedPages.page;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import dortanex.tech.LoadedPages;
import dortanex.tech.StandInRule;
import dortanex.tech.core.AdPayload;
import dortanex.tech.core.BannerListener;
import dortanex.tech.core.DortanexCore;
import dortanex.tech.core.InitializationListener;
import dortanex.tech.core.InterstitialListener;
import dortanex.tech.core.RewardedListener;
import dortanex.tech.dsp.R;
import dortanex.tech.dsp.presentation.activities.InterstitialAdActivity;
import dortanex.tech.dsp.presentation.activities.RewardedAdActivity;
import dortanex.tech.dsp.presentation.ads.RewardedAdWebBridge;
import dortanex.tech.BannerConfig;
import dortanex.tech.AdException;
import stubs.servers.DortanexAdServer;

/**
 * Part D's host app: calls the ad SDK's public API ({@link DortanexCore}) the way an app does and
 * prints what each step returned. The SDK works on its own threads and answers through listeners,
 * so each step waits for its callback while the main looper runs. Under Robolectric the host also
 * plays Android's part (it launches the activity the SDK starts, moves the clock) and the ad
 * page's part (a WebView here runs no page): those helpers come from src/test
 * ({@link StandInRule}, {@link LoadedPages}).
 */
public class DortanexExampleActivity extends Activity
        implements InitializationListener, InterstitialListener, RewardedListener, BannerListener {
    private static final String APP_KEY = "example-app-key";
    static final String INTERSTITIAL_UNIT = "example-interstitial";
    /**
     * Also passed to INTERSTITIAL loads twice, to show how the SDK answers a unit of the other
     * format.
     */
    static final String REWARDED_UNIT = "example-rewarded-unit";
    static final String BANNER_UNIT = "example-banner";

    /**
     * Filled by the listener methods and drained in order by next, poll and nextFinishingPages. A
     * callback that one step does not read is picked up by the next step, so each step has to
     * consume exactly the callbacks it causes.
     */
    private final StandInRule.Calls callbacks = new StandInRule.Calls();
    /**
     * Assigned by runJobs and null before it. Every helper that reads the server must run after
     * that assignment.
     */
    private DortanexAdServer server;

    /** Goes through the jobs against the ad server that the SDK is pointed at. */
    public void runJobs(DortanexAdServer server) throws Exception {
        this.server = server;
        initialize();
        settingsAndState();
        Activity adScreen = loadAndShowInterstitial();
        loadAndShowRewarded();
        banner();
        destroyAds();
        events(adScreen);
    }

    private void initialize() throws InterruptedException {
        // Uses an empty key first and the real key second. Each call is followed by one next,
        // which reads its single callback.
        DortanexCore.initialize("", this);
        print("D1", "initialize(\"\") -> " + next());
        DortanexCore.initialize(APP_KEY, this);
        print("D1", "initialize(\"" + APP_KEY + "\") -> " + next());
        print("D1", "isInitialized() -> " + DortanexCore.isInitialized());
    }

    private void settingsAndState() throws InterruptedException {
        // Each call runs later on the SDK's task thread: the example lets each finish before the next.
        DortanexCore.setUserConsent(true);
        StandInRule.settle();
        DortanexCore.enableDebug(true);
        StandInRule.settle();
        DortanexCore.setMetaData("example_network", "example-meta");
        StandInRule.settle();
        DortanexCore.setCustomParams("CABINET", "example-cabinet");
        StandInRule.settle();
        DortanexCore.setCustomParams("PUBLISHER_URL", "https://publisher.example");
        StandInRule.settle();
        // Registering this activity for the three formats is what routes the later load and show
        // callbacks into the callbacks queue.
        DortanexCore.setInterstitialListener(this);
        StandInRule.settle();
        DortanexCore.setRewardedListener(this);
        StandInRule.settle();
        DortanexCore.setBannerListener(this);
        StandInRule.settle();
        print("D2", "set consent, debug, metadata, custom params CABINET and PUBLISHER_URL, the three listeners");
        print("D2", "getSdkVersion() -> " + DortanexCore.getSdkVersion());
        print("D2", "hasUserConsent() -> " + DortanexCore.hasUserConsent());
        // Compares the key given to initialize with a different key.
        print("D2", "isInitialized(\"" + APP_KEY + "\") -> " + DortanexCore.isInitialized(APP_KEY)
                + ", isInitialized(\"other\") -> " + DortanexCore.isInitialized("other"));
        printState("D2");
    }

    private Activity loadAndShowInterstitial() throws InterruptedException {
        DortanexCore.loadAd(this, DortanexCore.INTERSTITIAL, REWARDED_UNIT);
        print("D3", "loadAd(INTERSTITIAL, a rewarded unit) -> " + next());
        DortanexCore.loadAd(this, DortanexCore.INTERSTITIAL, INTERSTITIAL_UNIT);
        // The code takes index 1 as this load's request. That assumes the earlier load on the
        // rewarded unit made exactly one request before it.
        StandInRule.waitUntil(() -> server.adRequests().size() > 1);
        print("D3", "loadAd(INTERSTITIAL) -> isAdLoading " + DortanexCore.isAdLoading(DortanexCore.INTERSTITIAL, INTERSTITIAL_UNIT));
        JSONObject request = server.adRequests().get(1);
        print("D3", "  the stand-in got the ad request: unit " + request.optString("unitID") + ", publisher "
                + request.optString("publisherID") + ", app " + request.optString("appName") + ", platform "
                + request.optString("platform") + ", sdk " + request.optString("sdkVersion"));
        String loaded = playPagesUntilCallback();
        print("D3", "  " + LoadedPages.loaded().size() + " creative pages finished loading -> " + loaded);
        printState("D3");

        DortanexCore.showAd(this, DortanexCore.INTERSTITIAL, INTERSTITIAL_UNIT);
        // showAd only starts the ad activity. launchStartedActivity builds that started activity
        // under Robolectric, so its views can be inspected.
        ActivityController<InterstitialAdActivity> screen = StandInRule.launchStartedActivity(this, InterstitialAdActivity.class);
        InterstitialAdActivity ad = screen.get();
        print("D4", "showAd(INTERSTITIAL) -> " + next() + "; the SDK started " + ad.getClass().getSimpleName());
        print("D4", "  pager of " + ((androidx.viewpager2.widget.ViewPager2) ad.findViewById(R.id.baraban)).getAdapter().getItemCount()
                + " creatives, informer \"" + ((android.widget.TextView) ad.findViewById(R.id.infromer_text)).getText()
                + "\", close button shown: " + (ad.findViewById(R.id.close_layout).getVisibility() == View.VISIBLE));
        // Advances the main looper clock by 3.5 seconds so delayed posts run. The pager index
        // prints one-based, so item 0 shows as creative 1.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        print("D4", "  after 3.5 s: close button shown: " + (ad.findViewById(R.id.close_layout).getVisibility() == View.VISIBLE)
                + ", pager on creative " + (((androidx.viewpager2.widget.ViewPager2) ad.findViewById(R.id.baraban)).getCurrentItem() + 1));

        WebView page = LoadedPages.loaded().get(0);
        String landing = "https://advertiser.example/landing?unit=" + INTERSTITIAL_UNIT;
        // Calls the page's WebViewClient directly, as a link tap would. A true result means the
        // SDK took the URL. The intent it started is read from the ad activity's shadow; if
        // nothing was started, browser is null and the next line would throw NullPointerException.
        boolean handled = shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, landing);
        Intent browser = shadowOf(ad).getNextStartedActivity();
        print("D4", "  a tap on the creative's link -> handled by the SDK " + handled + ", opened " + browser.getAction()
                + " " + browser.getData());

        ad.findViewById(R.id.close_button).performClick();
        print("D4", "  close tapped: closing progress shown " + (ad.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE)
                + ", finishing " + ad.isFinishing());
        // The extra 1.5 seconds lets the delayed close finish, and the closed callback is read
        // after that.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        print("D4", "  after the close delay: finishing " + ad.isFinishing() + " -> " + next());
        // Waits for three tracker hits. D6 later prints hits from index 3 onward, so it counts on
        // exactly these three having arrived first.
        StandInRule.waitUntil(() -> server.trackerHits().size() >= 3);
        print("D4", "  trackers the stand-in got: " + server.trackerHits());
        printState("D4");
        // Moves the ad activity through pause, stop and destroy before the rewarded job starts.
        screen.pause().stop().destroy();
        return ad;
    }

    private void loadAndShowRewarded() throws InterruptedException {
        DortanexCore.loadAd(this, DortanexCore.REWARDED, REWARDED_UNIT);
        // Waits until page(R.id.webview) returns a view, which happens once the SDK has created
        // the player.
        StandInRule.waitUntil(() -> page(R.id.webview) != null);
        WebView player = page(R.id.webview);
        // The SDK exposes a JavaScript interface named DortanexSDK on the player. The example
        // takes that object and calls its methods the way the page's script would.
        RewardedAdWebBridge page = (RewardedAdWebBridge) shadowOf(player).getJavascriptInterface("DortanexSDK");
        print("D5", "loadAd(REWARDED) -> the SDK loaded player.html ("
                + shadowOf(player).getLastLoadDataWithBaseURL().data.length() + " chars) with the bridge DortanexSDK, "
                + "and the companion page; isAdLoaded " + DortanexCore.isAdLoaded(DortanexCore.REWARDED, REWARDED_UNIT));
        print("D5", "  the page asks the bridge: getAdMarkup() -> " + page.getAdMarkup() + ", getBannerWidth() -> "
                + page.getBannerWidth() + ", getBannerHeight() -> " + page.getBannerHeight());
        // The load callback arrives only after this call, which is why isAdLoaded is printed both
        // before and after it.
        page.reportLoad();
        print("D5", "  the page calls reportLoad() -> " + next() + ", isAdLoaded "
                + DortanexCore.isAdLoaded(DortanexCore.REWARDED, REWARDED_UNIT));

        DortanexCore.showAd(this, DortanexCore.REWARDED, REWARDED_UNIT);
        ActivityController<RewardedAdActivity> screen = StandInRule.launchStartedActivity(this, RewardedAdActivity.class);
        RewardedAdActivity ad = screen.get();
        print("D6", "showAd(REWARDED) -> " + next() + "; the SDK started " + ad.getClass().getSimpleName()
                + ", whose last call to the page was " + shadowOf(player).getLastLoadedUrl());
        page.reportVideoStarted();
        print("D6", "  the page calls reportVideoStarted() -> " + next());
        // Reports 12.6 of 30 seconds. The print shows how the activity formats these two floats
        // into its progress text.
        page.reportProgress(12.6f, 30f);
        print("D6", "  the page calls reportProgress(12.6, 30) -> shows \""
                + ((android.widget.TextView) ad.findViewById(R.id.progress_text)).getText() + "\"");
        ad.findViewById(R.id.sound_button).performClick();
        print("D6", "  sound button tapped -> the page is told " + shadowOf(player).getLastLoadedUrl());
        page.reportComplete();
        // reportComplete is expected to cause two callbacks. Java evaluates the concatenation left
        // to right, so the two next calls read them in order.
        print("D6", "  the page calls reportComplete() -> " + next() + ", " + next() + "; companion shown "
                + (ad.findViewById(R.id.companion).getVisibility() == View.VISIBLE) + ", video hidden "
                + (ad.findViewById(R.id.webview).getVisibility() == View.GONE));
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        ad.findViewById(R.id.close_button).performClick();
        print("D6", "  close tapped after the close timeout -> finishing " + ad.isFinishing() + ", " + next());
        StandInRule.waitUntil(() -> server.trackerHits().stream().anyMatch(hit -> hit.startsWith("companion-view")));
        // subList(3, ...) skips the three interstitial hits that D4 already waited for.
        print("D6", "  trackers the stand-in got: " + server.trackerHits().subList(3, server.trackerHits().size()));
        screen.pause().stop().destroy();
    }

    private void banner() throws InterruptedException {
        DortanexCore.loadBanner(this, BANNER_UNIT, new BannerConfig());
        print("D7", "loadBanner(unit, config) -> " + next());
        DortanexCore.showAd(this, DortanexCore.BANNER, BANNER_UNIT);
        StandInRule.settle();
        // poll's result is read right after settle, and a null is printed as no callback.
        String shown = callbacks.poll();
        print("D7", "showAd(BANNER) -> " + (shown != null ? shown : "no callback: no banner was loaded"));
        DortanexCore.destroyAd(DortanexCore.BANNER, BANNER_UNIT);
        StandInRule.settle();
        print("D7", "destroyAd(BANNER, unit) -> canLoadAd(BANNER) " + DortanexCore.canLoadAd(DortanexCore.BANNER, BANNER_UNIT));
    }

    private void destroyAds() throws InterruptedException {
        DortanexCore.loadAd(this, DortanexCore.INTERSTITIAL, INTERSTITIAL_UNIT);
        print("D8", "loadAd(INTERSTITIAL) again -> " + playPagesUntilCallback()
                + ", isAdLoaded " + DortanexCore.isAdLoaded(DortanexCore.INTERSTITIAL, INTERSTITIAL_UNIT));
        DortanexCore.destroyAd(DortanexCore.INTERSTITIAL, INTERSTITIAL_UNIT);
        // The one-argument form destroys the rewarded ad without naming a unit.
        DortanexCore.destroyAd(DortanexCore.REWARDED);
        StandInRule.settle();
        print("D8", "destroyAd(INTERSTITIAL, unit), destroyAd(REWARDED) -> isAdLoaded "
                + DortanexCore.isAdLoaded(DortanexCore.INTERSTITIAL, INTERSTITIAL_UNIT) + ", canLoadAd "
                + DortanexCore.canLoadAd(DortanexCore.INTERSTITIAL, INTERSTITIAL_UNIT));
        DortanexCore.showAd(this, DortanexCore.INTERSTITIAL, INTERSTITIAL_UNIT);
        StandInRule.settle();
        // getNextStartedActivity returns null when no activity was started since the last read, so
        // true means showAd started one after the destroy.
        print("D8", "showAd(INTERSTITIAL) after destroy -> started an activity: " + (shadowOf(this).getNextStartedActivity() != null));
    }

    private void events(Activity adScreen) throws Exception {
        int[] count = {-1};
        // count holds the size seen at the previous check and starts at -1. Java reads the left
        // operand before the assignment runs, so the old size is compared with the new one. The
        // wait ends only when two checks in a row see the same non-zero size; for example, sizes
        // 0, 3, 5, 5 stop at the fourth check.
        StandInRule.waitUntil(() -> count[0] == (count[0] = server.events().size()) && count[0] > 0);
        print("D9", "ad lifecycle events the stand-in got:");
        printEvents(0);

        int before = server.events().size();
        DortanexCore.setMetaData("broken_value", null);
        print("D9", "setMetaData(key, null) threw inside the SDK's task; the stand-in got:");
        // Waits for at least one new event, caused by the failure that the print above describes.
        StandInRule.waitUntil(() -> server.events().size() > before);
        printEvents(before);

        server.refuseEvents(true);
        DortanexCore.setCustomParams("broken_value", null);
        // While events are refused, the wait ends once the SDK's event file holds any entry.
        StandInRule.waitUntil(() -> !stored().isEmpty());
        print("D9", "stand-in refuses events; the SDK stored " + stored().size() + " event(s): " + stored().keySet());

        server.refuseEvents(false);
        // After newProcess, the SDK is set up again in launch order: custom param, listener, then
        // initialize.
        StandInRule.newProcess();
        int sent = server.events().size();
        DortanexCore.setCustomParams("CABINET", "example-cabinet");
        StandInRule.settle();
        DortanexCore.setInterstitialListener(this);
        StandInRule.settle();
        DortanexCore.initialize(APP_KEY, this);
        print("D9", "next start: custom param CABINET, interstitial listener, initialize -> " + next());
        DortanexCore.loadAd(this, DortanexCore.INTERSTITIAL, REWARDED_UNIT);
        print("D9", "  loadAd(INTERSTITIAL, a rewarded unit) -> " + next());
        // Waits until the store is empty and at least three events have arrived beyond the count
        // taken before this start.
        StandInRule.waitUntil(() -> stored().isEmpty() && server.events().size() >= sent + 3);
        print("D9", "  stored events sent again, store now holds " + stored().size() + "; the stand-in got:");
        printEvents(sent);
    }

    /** Plays the creatives' pages until the SDK reports the load. */
    private String playPagesUntilCallback() throws InterruptedException {
        String callback = callbacks.nextFinishingPages();
        return callback != null ? callback : "(no callback in 10 s)";
    }

    private void printState(String job) {
        print(job, "canLoadAd " + DortanexCore.canLoadAd(DortanexCore.INTERSTITIAL, INTERSTITIAL_UNIT)
                + ", isAdLoaded " + DortanexCore.isAdLoaded(DortanexCore.INTERSTITIAL, INTERSTITIAL_UNIT)
                + ", isAdLoading " + DortanexCore.isAdLoading(DortanexCore.INTERSTITIAL, INTERSTITIAL_UNIT));
    }

    private void printEvents(int from) {
        List<JSONObject> events = server.events();
        for (JSONObject event : events.subList(from, events.size())) {
            String message = event.optString("message");
            // optString gives an empty string for a missing key and optInt gives 0, so missing
            // fields print blank or 0. A non-empty message is cut to at most 70 characters and
            // always followed by an ellipsis.
            print("D9", "  " + event.optString("eventName") + " (" + event.optString("adFormat") + ", "
                    + event.optString("placementName") + ", step " + event.optInt("step") + ", network "
                    + event.optString("networkName") + ", publisher " + event.optString("publisherID") + ", cabinet "
                    + event.optString("cabinetName") + ")"
                    + (message.isEmpty() ? "" : " " + message.substring(0, Math.min(70, message.length())) + "..."));
        }
    }

    /** The SDK's store of unsent events. */
    private Map<String, ?> stored() {
        // getAll reads the file's current entries on every call, so each wait condition sees fresh
        // contents.
        return getSharedPreferences("DortanexEventStorage", Context.MODE_PRIVATE).getAll();
    }

    private String next() throws InterruptedException {
        // callbacks.next returns null when its wait runs out, and that case prints a fixed note
        // instead.
        String callback = callbacks.next();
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
        // Every listener method only appends one line naming the callback and the ad's placement.
        // The order of the queue is the order in which the callbacks arrived.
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

    @Override
    public void onRewardedLoaded(AdPayload ad) {
        callbacks.add("onRewardedLoaded " + ad.getPlacementName());
    }

    @Override
    public void onRewardedLoadFail(AdPayload ad, AdException exception) {
        callbacks.add("onRewardedLoadFail " + ad.getPlacementName() + ": " + describe(exception));
    }

    @Override
    public void onRewardedShown(AdPayload ad) {
        callbacks.add("onRewardedShown " + ad.getPlacementName());
    }

    @Override
    public void onRewardedShowFailed(AdPayload ad, AdException exception) {
        callbacks.add("onRewardedShowFailed " + ad.getPlacementName() + ": " + describe(exception));
    }

    @Override
    public void onRewardedClosed(AdPayload ad) {
        callbacks.add("onRewardedClosed " + ad.getPlacementName());
    }

    @Override
    public void onUserRewarded(AdPayload ad) {
        callbacks.add("onUserRewarded " + ad.getPlacementName());
    }

    @Override
    public void onRewardedVideoStarted(AdPayload ad) {
        callbacks.add("onRewardedVideoStarted " + ad.getPlacementName());
    }

    @Override
    public void onRewardedVideoCompleted(AdPayload ad) {
        callbacks.add("onRewardedVideoCompleted " + ad.getPlacementName());
    }

    @Override
    public void onAdLoaded(AdPayload ad) {
        // The BannerListener prefix marks these lines, because their method names do not name a
        // format.
        callbacks.add("BannerListener.onAdLoaded " + ad.getPlacementName());
    }

    @Override
    public void onAdLoadFailed(AdPayload ad, AdException exception) {
        callbacks.add("BannerListener.onAdLoadFailed " + ad.getPlacementName() + ": " + describe(exception));
    }

    @Override
    public void onAdShown(AdPayload ad) {
        callbacks.add("BannerListener.onAdShown " + ad.getPlacementName());
    }

    @Override
    public void onAdShowFailed(AdPayload ad, AdException exception) {
        callbacks.add("BannerListener.onAdShowFailed " + ad.getPlacementName() + ": " + describe(exception));
    }

    @Override
    public void onAdClosed(AdPayload ad) {
        callbacks.add("BannerListener.onAdClosed " + ad.getPlacementName());
    }
}
