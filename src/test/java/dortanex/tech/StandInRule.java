package dortanex.tech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import dortanex.tech.analytics.EventsService;
import dortanex.tech.analytics.UnexpectedErrorService;
import dortanex.tech.core.AdManager;
import dortanex.tech.core.AdPayload;
import dortanex.tech.core.BannerListener;
import dortanex.tech.core.DortanexCore;
import dortanex.tech.core.InitializationListener;
import dortanex.tech.core.InterstitialListener;
import dortanex.tech.core.RewardedListener;
import dortanex.tech.core.ServerSetting;
import dortanex.tech.core.mediation.MediationWaterfall;
import stubs.servers.DortanexAdServer;

/**
 * Each test gets the ad-server stand-in, the SDK pointed at it, and the SDK's process-wide state
 * as a new process has it. The waits let the main looper run, as Android's main thread would.
 */
public class StandInRule extends ExternalResource {
    public DortanexAdServer server;
    public final Calls calls = new Calls();

    @Override
    protected void before() throws Throwable {
        // The SDK's static state must be cleared before anything else in the test can touch the
        // SDK.
        newProcess();
        LoadedPages.clear();
        // the host app's name, which the ad request carries
        RuntimeEnvironment.getApplication().getApplicationInfo().nonLocalizedLabel = "Test app";
        server = DortanexAdServer.start();
        // The SDK's own version, 1.5.6, is not below the first of these, so initialize succeeds
        // unless a test changes them.
        server.setVersions("1.5.0", "1.5.6");
        // The SDK reads this property for its server address. after() clears it, so no other test
        // reaches a stopped server.
        System.setProperty(ServerSetting.BASE_URL_PROPERTY, server.baseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty(ServerSetting.BASE_URL_PROPERTY);
        server.stop();
    }

    /** Initializes the SDK with the key, with this rule's listeners set, and waits for success. */
    public void initialize(String key) throws InterruptedException {
        // one at a time: each call runs later on the SDK's task thread, where it makes the SDK's
        // singletons
        DortanexCore.setInterstitialListener(calls);
        settle();
        DortanexCore.setRewardedListener(calls);
        settle();
        DortanexCore.setBannerListener(calls);
        settle();
        DortanexCore.initialize(key, calls);
        // calls.next() gives null after about 10 s, so a timeout also fails here.
        if (!"initialized".equals(calls.next())) {
            throw new AssertionError("initialize failed");
        }
    }

    /** Loads an ad, playing its pages, and gives the listener's answer. */
    public String load(Activity activity, int type, String unit) throws InterruptedException {
        DortanexCore.loadAd(activity, type, unit);
        // The listener's answer waits for the ad's pages to finish, so they are finished while it
        // polls.
        return calls.nextFinishingPages();
    }

    /** Android's part: once the SDK's tasks ended, starts the activity that [host] was asked to start. */
    public static <T extends Activity> ActivityController<T> launchStartedActivity(Activity host, Class<T> type)
            throws InterruptedException {
        // The SDK asks for the activity from its task thread, so before settle() there may be no
        // started activity to read.
        settle();
        return Robolectric.buildActivity(type, shadowOf(host).getNextStartedActivity()).setup();
    }

    /** Drops the SDK's singletons and static stores, as a restart does. */
    public static void newProcess() throws ReflectiveOperationException {
        // These names must match the SDK's private static fields. A renamed field throws
        // NoSuchFieldException, and a final one cannot be set to null.
        clear(AdManager.class, "instance");
        clear(MediationWaterfall.class, "instance");
        clear(UnexpectedErrorService.class, "singleInstance");
        clear(EventsService.class, "storage");
        clear(EventsService.class, "bundleID");
    }

    private static void clear(Class<?> type, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Waits for the SDK's task threads to end. */
    public static void settle() throws InterruptedException {
        // Only threads named exactly "dortanex.tech.thread" are waited for. settle() ignores
        // waitUntil's result, so after about 10 s it goes on even if a thread is still running.
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> "dortanex.tech.thread".equals(thread.getName())));
        ShadowLooper.idleMainLooper();
    }

    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give up after about 10 s. The final value is returned, so a caller
        // must assert it to fail on timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Listener calls, written short (with the unit, and the error code), in arrival order. */
    public static class Calls implements InitializationListener, InterstitialListener, RewardedListener,
            BannerListener {
        /**
         * Callbacks may come from any thread; the blocking queue keeps them in arrival order.
         */
        private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        public void add(String call) {
            queue.add(call);
        }

        @Override
        public void onInitializeSuccess() {
            add("initialized");
        }

        @Override
        public void onInitializeFailed(AdException e) {
            // Written as "init failed <code>", for example "init failed 10".
            add("init failed " + e.getCode());
        }

        @Override
        public void onInterstitialLoaded(AdPayload ad) {
            add("loaded " + ad.getPlacementName());
        }

        @Override
        public void onInterstitialLoadFail(AdPayload ad, AdException e) {
            add("load failed " + ad.getPlacementName() + " " + e.getCode() + " " + e.getMessage());
        }

        @Override
        public void onInterstitialShown(AdPayload ad) {
            add("shown " + ad.getPlacementName());
        }

        @Override
        public void onInterstitialShowFailed(AdPayload ad, AdException e) {
            add("show failed " + ad.getPlacementName() + " " + e.getCode());
        }

        @Override
        public void onInterstitialClosed(AdPayload ad) {
            add("closed " + ad.getPlacementName());
        }

        @Override
        public void onRewardedLoaded(AdPayload ad) {
            // Rewarded callbacks give the same text as interstitial ones, so a test cannot tell
            // the two formats apart by the text.
            onInterstitialLoaded(ad);
        }

        @Override
        public void onRewardedLoadFail(AdPayload ad, AdException e) {
            onInterstitialLoadFail(ad, e);
        }

        @Override
        public void onRewardedShown(AdPayload ad) {
            onInterstitialShown(ad);
        }

        @Override
        public void onRewardedShowFailed(AdPayload ad, AdException e) {
            onInterstitialShowFailed(ad, e);
        }

        @Override
        public void onRewardedClosed(AdPayload ad) {
            onInterstitialClosed(ad);
        }

        @Override
        public void onUserRewarded(AdPayload ad) {
            add("rewarded " + ad.getPlacementName());
        }

        @Override
        public void onRewardedVideoStarted(AdPayload ad) {
            add("video started " + ad.getPlacementName());
        }

        @Override
        public void onRewardedVideoCompleted(AdPayload ad) {
            add("video completed " + ad.getPlacementName());
        }

        @Override
        public void onAdLoaded(AdPayload ad) {
            add("banner loaded " + ad.getPlacementName());
        }

        @Override
        public void onAdLoadFailed(AdPayload ad, AdException e) {
            add("banner load failed " + ad.getPlacementName() + " " + e.getCode() + " " + e.getMessage());
        }

        @Override
        public void onAdShown(AdPayload ad) {
            add("banner shown " + ad.getPlacementName());
        }

        @Override
        public void onAdShowFailed(AdPayload ad, AdException e) {
            add("banner show failed " + ad.getPlacementName() + " " + e.getCode());
        }

        @Override
        public void onAdClosed(AdPayload ad) {
            add("banner closed " + ad.getPlacementName());
        }

        /** The next callback if one came, else null. */
        public String poll() {
            // Runs the main looper first, so callbacks posted to the main thread are in the queue
            // before it is read.
            ShadowLooper.idleMainLooper();
            return queue.poll();
        }

        /** The next callback while the loaded pages finish (an ad's load waits for them), or null after 10 s. */
        public String nextFinishingPages() throws InterruptedException {
            for (int i = 0; i < 500; i++) {
                // A load can add a page at any time, so pages are finished again on every round.
                LoadedPages.finishPages();
                String call = poll();
                if (call != null) {
                    return call;
                }
                Thread.sleep(20);
            }
            return null;
        }

        /** The next callback, or null when none comes in 10 s. */
        public String next() throws InterruptedException {
            for (int i = 0; i < 500; i++) {
                ShadowLooper.idleMainLooper();
                String call = queue.poll(20, TimeUnit.MILLISECONDS);
                if (call != null) {
                    return call;
                }
            }
            return null;
        }
    }
}
