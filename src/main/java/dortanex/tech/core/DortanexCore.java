package dortanex.tech.core;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import dortanex.tech.analytics.UnexpectedErrorService;
import dortanex.tech.BannerConfig;

/**
 * Primary public API of the SDK.
 */
public class DortanexCore {

  /** Interstitial ad unit type identifier. */
  public static final int INTERSTITIAL = 1;

  /** Banner ad unit type identifier. */
  public static final int BANNER = 2;

  /** Rewarded ad unit type identifier. */
  public static final int REWARDED = 3;

  // The calls' tasks run one at a time, in the order of the calls, on a thread that ends once no
  // task is left. For example, a setter followed by loadAd runs before the load.
  private static final ExecutorService TASKS = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
          new LinkedBlockingQueue<>(), runnable -> {
    Thread thread = new Thread(runnable);
    thread.setName("dortanex.tech.thread");
    // This replaces the default handler for this thread, so anything that escapes the task is
    // reported and not rethrown.
    thread.setUncaughtExceptionHandler((t, exception) -> {
      UnexpectedErrorService.getInstance().createUnexpectedEvent(exception);
    });
    return thread;
  });

  // Runs the task on the task thread and reports any exception it throws.
  private static void executeTaskWithHandler(Runnable task) {
    // execute returns at once, and the caller never sees the task's result or its exceptions.
    TASKS.execute(() -> {
      try {
        task.run();
      } catch (Exception exception) {
        // Only Exception is caught here. An Error is passed on to the uncaught handler above.
        UnexpectedErrorService.getInstance().createUnexpectedEvent(exception);
      }
    });
  }

  /**
   * Destroys the ads of the given type.
   *
   * @param type the type of ad to be destroyed
   */
  public static void destroyAd(int type) {
    executeTaskWithHandler(() ->
            AdManager.getInstance().destroyAllWaterfalls(type));
  }

  /**
   * Destroys the ad of the given type for the given ad unit.
   *
   * @param type the ad type to be destroyed
   * @param adUnitId the ad unit id to be destroyed
   */
  public static void destroyAd(int type, String adUnitId) {
    executeTaskWithHandler(() ->
            AdManager.getInstance().destroyWaterfall(type, adUnitId));
  }

  /**
   * Checks whether the SDK is successfully initialized.
   *
   * @return {@code true} if the SDK is initialized, {@code false} otherwise
   */
  public static boolean isInitialized() {
    // This runs on the caller's thread. Right after initialize it may still return false, because
    // initialization runs on another thread.
    return AdManager.getInstance().isInitialized();
  }

  /**
   * Checks whether the SDK is successfully initialized for the given appKey.
   *
   * @return {@code true} if the SDK is initialized for the given appKey, {@code false} otherwise
   */
  public static boolean isInitialized(String appKey) {
    // This is synchronous and can observe state before a pending initialize has finished.
    return AdManager.getInstance().isPublisherId(appKey);
  }

  /**
   * Checks whether the SDK is ready to load a new ad of the given type.
   *
   * @param type the ad type to check
   * @param key the ad unit id to check
   *
   * @return {@code true} if {@code loadAd} should succeed, {@code false} otherwise
   */
  public static boolean canLoadAd(int type, String key) {
    // This is synchronous. A listener or banner config set just before may not be applied yet.
    return AdManager.getInstance().canLoadAd(type, key);
  }

  /**
   * Enables or disables SDK debug mode.
   *
   * @param enabled pass {@code true} to enable debug mode, {@code false} to disable
   */
  public static void enableDebug(boolean enabled) {
    executeTaskWithHandler(() ->
        AdManager.getInstance().setDebugMode(enabled)
    );
  }

  /**
   * Returns the SDK version.
   *
   * @return the SDK version string
   */
  public static String getSdkVersion() {
    return AdManager.getInstance().getVersion();
  }

  /**
   * Returns saved value of user consent.
   *
   * @return true if consent is given, false otherwise.
   */
  public static boolean hasUserConsent() {
    return AdManager.getInstance().getUserConsent();
  }

  /**
   * Initializes the SDK.
   *
   * @param key the app key
   * @param listener callback for initialization success or failure
   */
  public static void initialize(String key, InitializationListener listener) {
    // This returns before initialization starts. The outcome arrives only through the listener, on
    // a background thread.
    executeTaskWithHandler(() ->
        AdManager.getInstance().initialize(key, listener)
    );
  }

  /**
   * Checks if an ad is loaded for this ad unit.
   *
   * @return {@code true} if ad is loaded, {@code false} otherwise
   */
  public static boolean isAdLoaded(int type, String key) {
    // A loaded ad is judged by whether it can be shown.
    return AdManager.getInstance().canShowAd(type, key);
  }

  /**
   * Checks if SDK is loading ad for this ad unit at the moment.
   *
   * @return {@code true} if ad is loading, {@code false} otherwise
   */
  public static boolean isAdLoading(int type, String key) {
    return AdManager.getInstance().isAdLoading(type, key);
  }

  /**
   * Loads an ad.
   *
   * @param activity the current foreground activity
   * @param type the current ad-type
   * @param adUnitId the current ad unit id
   */
  public static void loadAd(Activity activity, int type, String adUnitId) {

    // The activity is held by the background thread until the load task runs.
    executeTaskWithHandler(() ->
            AdManager.getInstance().loadAd(activity, type, adUnitId)
    );
  }

  /**
   * Sets the banner config and loads a banner.
   *
   * @param activity the current foreground activity
   * @param adUnitId the current ad unit id
   * @param bannerConfig the banner configuration
   */
  public static void loadBanner(Activity activity, String adUnitId, BannerConfig bannerConfig) {

    // Both steps run in one task, so the config is always set before this load. Separate
    // setBannerConfig and loadAd calls would have no such order.
    executeTaskWithHandler(() -> {
      AdManager.getInstance().setBannerConfig(bannerConfig);
      AdManager.getInstance().loadAd(activity, BANNER, adUnitId);
    });
  }

  /**
   * Sets the banner config.
   *
   * @param bannerConfig the current banner config
   */
  public static void setBannerConfig(BannerConfig bannerConfig) {

    executeTaskWithHandler(() ->
            AdManager.getInstance().setBannerConfig(bannerConfig)
    );
  }

  /**
   * Sets the callback interface for handling banner ads.
   *
   * @param bannerListener instance implementing the {@link BannerListener} callbacks
   */
  public static void setBannerListener(@NonNull BannerListener bannerListener) {

    executeTaskWithHandler(() ->
            AdManager.getInstance().setBannerListener(bannerListener)
    );
  }

  /**
   * Sets a custom key-value parameter.
   *
   * @param key the parameter key
   * @param value the parameter value
   */
  public static void setCustomParams(String key, String value) {
    executeTaskWithHandler(() ->
        AdManager.getInstance().setCustomParam(key, value)
    );
  }

  /**
   * Sets the callback interface for handling interstitial ads.
   *
   * @param listener instance implementing the {@link InterstitialListener} callbacks
   */
  public static void setInterstitialListener(@NonNull InterstitialListener listener) {

    executeTaskWithHandler(() ->
            AdManager.getInstance().setInterstitialListener(listener)
    );
  }

  /**
   * Sets a meta data key-value pair.
   *
   * @param key the meta data key
   * @param value the meta data value
   */
  public static void setMetaData(String key, String value) {
    executeTaskWithHandler(() ->
        AdManager.getInstance().setMetaData(key, value)
    );
  }

  /**
   * Sets the callback interface for handling rewarded ads.
   *
   * @param listener instance implementing the {@link RewardedListener} callbacks
   */
  public static void setRewardedListener(@NonNull RewardedListener listener) {

    executeTaskWithHandler(() ->
            AdManager.getInstance().setRewardedListener(listener)
    );
  }

  /**
   * Informs the SDK whether you have user consent.
   * @param value the parameter to save
   */
  public static void setUserConsent(boolean value) {
    // This is stored asynchronously, so hasUserConsent may return the old value until the task
    // runs.
    executeTaskWithHandler(() ->
        AdManager.getInstance().setUserConsent(value)
    );
  }

  /**
   * Shows a preloaded ad.
   *
   * @param activity the current foreground activity
   * @param type the current ad-type
   * @param adUnitId the current ad unit id
   */
  public static void showAd(Activity activity, int type, String adUnitId) {

    // The ad is shown from a background thread, not the caller's thread.
    executeTaskWithHandler(() ->
            AdManager.getInstance().showAd(activity, type, adUnitId)
    );
  }
}
