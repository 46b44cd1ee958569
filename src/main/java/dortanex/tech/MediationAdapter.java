package dortanex.tech;

import android.app.Activity;

/**
 * A network adapter of the waterfall. Implementations are created by class name, so each needs a
 * public no-arg constructor. One without banners hands its banner calls to
 * {@link MediationAdapterDefaultImpls}.
 */
public interface MediationAdapter {
    /**
     * The outcome reaches the waterfall only through the listener.
     */
    void initialize(Activity activity, AdapterInitializationParameters parameters, AdapterInitializationListener listener);

    String getAdapterVersion();

    String getSdkVersion();

    String getShortName();

    boolean isInitialized();

    void setAnalyticTracker(AnalyticTracker analyticTracker);

    void loadInterstitial(Activity activity, AdapterParameters parameters, InterstitialAdapterListener listener);

    void showInterstitial(Activity activity, AdapterParameters parameters, InterstitialAdapterListener listener);

    void loadRewarded(Activity activity, AdapterParameters parameters, RewardedAdapterListener listener);

    void showRewarded(Activity activity, AdapterParameters parameters, RewardedAdapterListener listener);

    /**
     * An adapter without banners forwards these three calls to MediationAdapterDefaultImpls. That
     * class fails loading and showing at once with code 1.
     */
    void loadBanner(Activity activity, BannerAdapterParameters parameters, BannerAdapterListener listener);

    void showBanner(Activity activity, BannerAdapterParameters parameters, BannerAdapterListener listener);

    void destroyInterstitial();

    void destroyRewarded();

    void destroyBanner();
}
