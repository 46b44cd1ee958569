/*
 * Mediation adapter that builds SDK interstitial and rewarded ads from mediation parameters and
 * passes their callbacks back. initialize only stores the app id, which later goes into each
 * AdConfig. A load must come before the matching show, because show reports failure when no ad
 * object is held. Each load replaces the held ad and the destroy calls drop it, while banners go
 * to the mediation defaults. SDK errors become AdException codes by matching message text.
 */
package dortanex.tech.adapters.dortanex;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import dortanex.tech.dsp.presentation.ads.InterstitialAd;
import dortanex.tech.dsp.presentation.ads.RewardedAd;
import dortanex.tech.dsp.AdConfig;
import dortanex.tech.dsp.RequestInfo;
import dortanex.tech.AdException;
import dortanex.tech.AdapterInitializationListener;
import dortanex.tech.AdapterInitializationParameters;
import dortanex.tech.AdapterParameters;
import dortanex.tech.AnalyticTracker;
import dortanex.tech.BannerAdapterListener;
import dortanex.tech.BannerAdapterParameters;
import dortanex.tech.InterstitialAdapterListener;
import dortanex.tech.MediationInfo;
import dortanex.tech.RewardedAdapterListener;
import dortanex.tech.MediationAdapter;
import dortanex.tech.MediationAdapterDefaultImpls;

public class DortanexAdapter implements MediationAdapter {

    /**
     * Null until setAnalyticTracker is called; show failures report to it directly, and each load
     * hands its current value to that ad's AnalyticListener.
     */
    @Nullable
    private AnalyticTracker analyticTracker;

    /**
     * Set from the app_id server parameter in initialize; null means not initialized, and it is
     * passed to AdConfig as is.
     */
    @Nullable
    private String publisherId;

    /**
     * Latest loaded interstitial, replaced by each load and cleared by destroyInterstitial.
     */
    @Nullable
    private InterstitialAd interstitialAd;
    /**
     * Same lifecycle as interstitialAd, for rewarded ads.
     */
    @Nullable
    private RewardedAd rewardedAd;

    /**
     * Matches substrings in the message, and the first match wins. A null message gives code 1
     * with placeholder text; two message kinds give 6; a timeout gives 3 only when both phrases
     * occur; "No content" gives 4; anything else gives code 1 and keeps the message. For example,
     * "Error receiving a response. The request timed out." yields 3, while "The request timed
     * out." alone yields 1.
     */
    @NonNull
    public static AdException mapError(@NonNull Throwable e, @Nullable RequestInfo info) {
        String description = e.getMessage();
        if (description == null) {
            return new AdException(1, "Not error description", mapExtInfo(info));
        }
        if (description.contains("Invalid application id")) {
            return new AdException(6, mapExtInfo(info));
        }
        if (description.contains("Incorrect unitID! UnitID is setup for different ad type.")) {
            return new AdException(6, mapExtInfo(info));
        }
        if (description.contains("Error receiving a response.") && description.contains("The request timed out.")) {
            return new AdException(3, mapExtInfo(info));
        }
        if (description.contains("No content")) {
            return new AdException(4, mapExtInfo(info));
        }
        return new AdException(1, description, mapExtInfo(info));
    }

    @NonNull
    private static HashMap<String, Object> mapExtInfo(@Nullable RequestInfo requestInfo) {
        HashMap<String, Object> map = new HashMap<>();

        if (requestInfo == null) return map;

        map.put("requestID", requestInfo.getRequestID());
        map.put("ironSourceAppID", requestInfo.getIronSourceAppID());
        map.put("ironSourceInterstitialPlacementID", requestInfo.getIronSourceInterstitialPlacementID());
        map.put("ironSourceRewardedPlacementID", requestInfo.getIronSourceRewardedPlacementID());
        map.put("yandexInterstitialUnitID", requestInfo.getYandexInterstitialUnitID());
        map.put("yandexRewardedUnitID", requestInfo.getYandexRewardedUnitID());
        map.put("mintegralAppID", requestInfo.getMintegralAppID());
        map.put("mintegralApiKey", requestInfo.getMintegralApiKey());
        map.put("mintegralInterstitialPlacementId", requestInfo.getMintegralInterstitialPlacementID());
        map.put("mintegralInterstitialUnitId", requestInfo.getMintegralInterstitialUnitID());
        map.put("mintegralRewardedPlacementId", requestInfo.getMintegralRewardedPlacementID());
        map.put("mintegralRewardedUnitId", requestInfo.getMintegralRewardedUnitID());
        map.put("appnextInterstitialUnitID", requestInfo.getAppnextInterstitialUnitID());
        map.put("appnextRewardedUnitID", requestInfo.getAppnextRewardedUnitID());

        return map;
    }

    @Override
    public void initialize(@NonNull Activity activity, @NonNull AdapterInitializationParameters adapterInitializationParameters, @NonNull AdapterInitializationListener adapterInitializationListener) {
        // Stores only app_id and reports completion at once, whether or not the key was present; a
        // missing key leaves the adapter uninitialized, and a non-String value fails the cast.
        publisherId = (String) adapterInitializationParameters.getServerParameters().get("app_id");

        adapterInitializationListener.onInitializationFinished();
    }

    @NonNull
    @Override
    public String getAdapterVersion() {
        return BuildConfig.BUILD_VERSION;
    }

    @NonNull
    @Override
    public String getSdkVersion() {
        // Reports the same build version as getAdapterVersion.
        return BuildConfig.BUILD_VERSION;
    }

    @NonNull
    @Override
    public String getShortName() {
        return "core";
    }

    @Override
    public boolean isInitialized() {
        // Only initialize changes publisherId, so a later initialize without app_id makes this
        // false again.
        return publisherId != null;
    }

    @Override
    public void loadInterstitial(@NonNull Activity activity, @NonNull AdapterParameters adapterParameters, @NonNull InterstitialAdapterListener interstitialAdapterListener) {
        String adUnitId = adapterParameters.getAdUnitId();
        // A missing PUBLISHER_URL or CABINET becomes an empty string in the AdConfig, and PLATFORM
        // falls back in getPlatformName.
        String publisherUrl = (String) adapterParameters.getServerParameters().get("PUBLISHER_URL");
        String cabinet = (String) adapterParameters.getServerParameters().get("CABINET");
        String platform = getPlatformName(adapterParameters);

        AdConfig adConfig = new AdConfig(
                publisherId,
                adUnitId,
                publisherUrl == null ? "" : publisherUrl,
                cabinet == null ? "" : cabinet,
                platform
        );

        // Replaces any earlier interstitial, so showInterstitial uses the most recent load.
        interstitialAd = new InterstitialAd(adConfig, activity);
        // Reporter, consent and listener are all set before loadAd starts the request; the
        // reporter keeps the tracker as it is now, so a tracker set later does not reach this ad.
        interstitialAd.setAnalyticReporter(new AnalyticListener(analyticTracker));
        interstitialAd.setHasConsent(adapterParameters.hasUserConsent());
        interstitialAd.setListener(new DortanexInterstitialListener(interstitialAdapterListener));
        interstitialAd.loadAd(activity);
    }

    @Override
    public void loadRewarded(@NonNull Activity activity,
                             @NonNull AdapterParameters adapterParameters,
                             @NonNull RewardedAdapterListener rewardedAdapterListener) {
        // Same steps as loadInterstitial, with the rewarded listener wrapper and field.
        String adUnitId = adapterParameters.getAdUnitId();
        String publisherUrl = (String) adapterParameters.getServerParameters().get("PUBLISHER_URL");
        String cabinet = (String) adapterParameters.getServerParameters().get("CABINET");
        String platform = getPlatformName(adapterParameters);

        AdConfig adConfig = new AdConfig(
                publisherId,
                adUnitId,
                publisherUrl == null ? "" : publisherUrl,
                cabinet == null ? "" : cabinet,
                platform
        );

        rewardedAd = new RewardedAd(adConfig, activity);
        rewardedAd.setAnalyticReporter(new AnalyticListener(analyticTracker));
        rewardedAd.setHasConsent(adapterParameters.hasUserConsent());
        rewardedAd.setListener(new DortanexRewardedListener(rewardedAdapterListener));
        rewardedAd.loadAd(activity);
    }

    @Override
    public void loadBanner(Activity activity, BannerAdapterParameters adapterParameters, BannerAdapterListener bannerAdapterListener) {
        // Banners are not handled here; the mediation interface's default implementation is used.
        MediationAdapterDefaultImpls.loadBanner(this, activity, adapterParameters, bannerAdapterListener);
    }

    @Override
    public void setAnalyticTracker(@NonNull AnalyticTracker analyticTracker) {
        this.analyticTracker = analyticTracker;
    }

    @Override
    public void showInterstitial(@NonNull Activity activity, @NonNull AdapterParameters adapterParameters, @NonNull InterstitialAdapterListener interstitialAdapterListener) {
        // A show with no held ad, because it was never loaded or was destroyed, fails at once with
        // code 1, and the tracker gets no ad unit id.
        if (interstitialAd == null) {
            AdException error = new AdException(1);
            if (analyticTracker != null) {
                analyticTracker.onTrackAdShowFailed(null, error);
            }
            interstitialAdapterListener.onAdShowFailed(error);
            return;
        }
        // A new wrapper is set so that show callbacks reach the listener passed to this call
        // rather than the one from load.
        interstitialAd.setListener(new DortanexInterstitialListener(interstitialAdapterListener));
        interstitialAd.showAd(activity);
    }

    @Override
    public void showRewarded(@NonNull Activity activity,
                             @NonNull AdapterParameters adapterParameters,
                             @NonNull RewardedAdapterListener rewardedAdapterListener) {
        // Same guard as showInterstitial.
        if (rewardedAd == null) {
            AdException error = new AdException(1);
            if (analyticTracker != null) {
                analyticTracker.onTrackAdShowFailed(null, error);
            }
            rewardedAdapterListener.onAdShowFailed(error);
            return;
        }
        rewardedAd.setListener(new DortanexRewardedListener(rewardedAdapterListener));
        rewardedAd.showAd(activity);
    }

    @Override
    public void showBanner(Activity activity, BannerAdapterParameters adapterParameters, BannerAdapterListener bannerAdapterListener) {
        MediationAdapterDefaultImpls.showBanner(this, activity, adapterParameters, bannerAdapterListener);
    }

    @Override
    public void destroyBanner() {
        MediationAdapterDefaultImpls.destroyBanner(this);
    }

    @Override
    public void destroyInterstitial() {
        // Only drops the reference, so the next show fails until another load.
        interstitialAd = null;
    }

    @Override
    public void destroyRewarded() {
        rewardedAd = null;
    }

    @NonNull
    private String getPlatformName(@NonNull AdapterParameters adapterParameters) {
        // Defaults to android when the server sends no PLATFORM; a non-String value fails the
        // cast.
        String platform = (String) adapterParameters.getServerParameters().get("PLATFORM");
        if (platform == null) {
            platform = "android";
        }
        return platform;
    }

    /**
     * Fixed info attached to load, show and click callbacks; only two of its five values are set.
     */
    static MediationInfo mapMediationInfo() {
        return new MediationInfo(
                null,
                null,
                "RUB",
                null,
                "DortanexAdapter"
        );
    }
}
