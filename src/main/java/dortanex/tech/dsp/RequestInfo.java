/*
 * Gathers the request ID and each ad network's unit, placement and app identifiers, plus a
 * Mintegral API key, from an AdResponse into one mutable object. fromAdResponse creates an empty
 * instance and pushes every value through its setter, and callers then read them back through the
 * nullable getters. Each setter stores only non-null, non-empty strings, so a field reads null
 * until a real value arrives and can't be cleared afterwards.
 */
package dortanex.tech.dsp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.core.AdResponse;

public class RequestInfo {
    /**
     * Null until setRequestID gets a non-empty value; the other fields fill in whether or not this
     * one is set.
     */
    @Nullable
    private String requestID;

    /**
     * Yandex keeps one unit ID per format: interstitial and rewarded.
     */
    @Nullable
    private String yandexInterstitialUnitID;
    @Nullable
    private String yandexRewardedUnitID;

    /**
     * IronSource uses a placement ID per format plus a single app ID.
     */
    @Nullable
    private String ironSourceInterstitialPlacementID;
    @Nullable
    private String ironSourceRewardedPlacementID;
    @Nullable
    private String ironSourceAppID;

    /**
     * Mintegral is the only network here with an API key, and the only one with both a placement
     * ID and a unit ID for each format.
     */
    @Nullable
    private String mintegralApiKey;
    @Nullable
    private String mintegralAppID;
    @Nullable
    private String mintegralInterstitialPlacementID;
    @Nullable
    private String mintegralInterstitialUnitID;
    @Nullable
    private String mintegralRewardedPlacementID;
    @Nullable
    private String mintegralRewardedUnitID;

    /**
     * AppLovin, like Appnext below, stores only a unit ID per format.
     */
    @Nullable
    private String applovinInterstitialUnitID;
    @Nullable
    private String applovinRewardedUnitID;

    @Nullable
    private String appnextInterstitialUnitID;
    @Nullable
    private String appnextRewardedUnitID;

    /**
     * Copies all sixteen values from the response, each through its setter, so a null or empty
     * value in the response leaves that field null. Example: if the response's Yandex rewarded
     * unit ID is an empty string, getYandexRewardedUnitID() here returns null.
     */
    public static RequestInfo fromAdResponse(@NonNull AdResponse adResponse) {
        // A new instance starts with every field null, which is how an absent value is
        // represented.
        RequestInfo info = new RequestInfo();
        info.setRequestID(adResponse.getRequestID());
        info.setYandexInterstitialUnitID(adResponse.getYandexInterstitialUnitID());
        info.setYandexRewardedUnitID(adResponse.getYandexRewardedUnitID());
        info.setIronSourceAppID(adResponse.getIronSourceAppID());
        info.setIronSourceInterstitialPlacementID(adResponse.getIronSourceInterstitialPlacementID());
        info.setIronSourceRewardedPlacementID(adResponse.getIronSourceRewardedPlacementID());
        info.setMintegralAppID(adResponse.getMintegralAppID());
        info.setMintegralApiKey(adResponse.getMintegralApiKey());
        info.setMintegralInterstitialUnitID(adResponse.getMintegralInterstitialUnitID());
        info.setMintegralInterstitialPlacementID(adResponse.getMintegralInterstitialPlacementID());
        info.setMintegralRewardedUnitID(adResponse.getMintegralRewardedUnitID());
        info.setMintegralRewardedPlacementID(adResponse.getMintegralRewardedPlacementID());
        info.setApplovinInterstitialUnitID(adResponse.getApplovinInterstitialUnitID());
        info.setApplovinRewardedUnitID(adResponse.getApplovinRewardedUnitID());
        info.setAppnextInterstitialUnitID(adResponse.getAppnextInterstitialUnitID());
        info.setAppnextRewardedUnitID(adResponse.getAppnextRewardedUnitID());

        return info;
    }

    /**
     * Every setter below follows this rule: a null or empty argument is ignored, so a later call
     * with an empty string after a real ID keeps the real ID instead of erasing it.
     */
    public void setApplovinInterstitialUnitID(@Nullable String applovinInterstitialUnitID) {
        if (applovinInterstitialUnitID != null && !applovinInterstitialUnitID.isEmpty()) {
            this.applovinInterstitialUnitID = applovinInterstitialUnitID;
        }
    }

    public void setApplovinRewardedUnitID(@Nullable String applovinRewardedUnitID) {
        if (applovinRewardedUnitID != null && !applovinRewardedUnitID.isEmpty()) {
            this.applovinRewardedUnitID = applovinRewardedUnitID;
        }
    }

    public void setAppnextInterstitialUnitID(@Nullable String appnextInterstitialUnitID) {
        if (appnextInterstitialUnitID != null && !appnextInterstitialUnitID.isEmpty()) {
            this.appnextInterstitialUnitID = appnextInterstitialUnitID;
        }
    }

    public void setAppnextRewardedUnitID(@Nullable String appnextRewardedUnitID) {
        if (appnextRewardedUnitID != null && !appnextRewardedUnitID.isEmpty()) {
            this.appnextRewardedUnitID = appnextRewardedUnitID;
        }
    }

    /**
     * The setters don't depend on one another, so the order fromAdResponse calls them in doesn't
     * change the result.
     */
    public void setIronSourceAppID(@Nullable String ironSourceAppID) {
        if (ironSourceAppID != null && !ironSourceAppID.isEmpty()) {
            this.ironSourceAppID = ironSourceAppID;
        }
    }

    public void setIronSourceInterstitialPlacementID(@Nullable String ironSourceInterstitialPlacementID) {
        if (ironSourceInterstitialPlacementID != null && !ironSourceInterstitialPlacementID.isEmpty()) {
            this.ironSourceInterstitialPlacementID = ironSourceInterstitialPlacementID;
        }
    }

    public void setIronSourceRewardedPlacementID(@Nullable String ironSourceRewardedPlacementID) {
        if (ironSourceRewardedPlacementID != null && !ironSourceRewardedPlacementID.isEmpty()) {
            this.ironSourceRewardedPlacementID = ironSourceRewardedPlacementID;
        }
    }

    /**
     * isEmpty does no trimming, so a whitespace-only key passes the filter and is stored as given;
     * the same holds for every other setter.
     */
    public void setMintegralApiKey(@Nullable String mintegralApiKey) {
        if (mintegralApiKey != null && !mintegralApiKey.isEmpty()) {
            this.mintegralApiKey = mintegralApiKey;
        }
    }

    public void setMintegralAppID(@Nullable String mintegralAppID) {
        if (mintegralAppID != null && !mintegralAppID.isEmpty()) {
            this.mintegralAppID = mintegralAppID;
        }
    }

    public void setMintegralInterstitialPlacementID(@Nullable String mintegralInterstitialPlacementID) {
        if (mintegralInterstitialPlacementID != null && !mintegralInterstitialPlacementID.isEmpty()) {
            this.mintegralInterstitialPlacementID = mintegralInterstitialPlacementID;
        }
    }

    public void setMintegralInterstitialUnitID(@Nullable String mintegralInterstitialUnitID) {
        if (mintegralInterstitialUnitID != null && !mintegralInterstitialUnitID.isEmpty()) {
            this.mintegralInterstitialUnitID = mintegralInterstitialUnitID;
        }
    }

    public void setMintegralRewardedPlacementID(@Nullable String mintegralRewardedPlacementID) {
        if (mintegralRewardedPlacementID != null && !mintegralRewardedPlacementID.isEmpty()) {
            this.mintegralRewardedPlacementID = mintegralRewardedPlacementID;
        }
    }

    public void setMintegralRewardedUnitID(@Nullable String mintegralRewardedUnitID) {
        if (mintegralRewardedUnitID != null && !mintegralRewardedUnitID.isEmpty()) {
            this.mintegralRewardedUnitID = mintegralRewardedUnitID;
        }
    }

    /**
     * A response without a request ID leaves this null, so callers of getRequestID must handle
     * null even after fromAdResponse.
     */
    public void setRequestID(@Nullable String requestID) {
        if (requestID != null && !requestID.isEmpty()) {
            this.requestID = requestID;
        }
    }

    public void setYandexInterstitialUnitID(@Nullable String yandexInterstitialUnitID) {
        if (yandexInterstitialUnitID != null && !yandexInterstitialUnitID.isEmpty()) {
            this.yandexInterstitialUnitID = yandexInterstitialUnitID;
        }
    }

    public void setYandexRewardedUnitID(@Nullable String yandexRewardedUnitID) {
        if (yandexRewardedUnitID != null && !yandexRewardedUnitID.isEmpty()) {
            this.yandexRewardedUnitID = yandexRewardedUnitID;
        }
    }

    /**
     * Getters return the stored reference unchanged; null means no non-empty value was ever
     * supplied.
     */
    @Nullable
    public String getApplovinInterstitialUnitID() {
        return applovinInterstitialUnitID;
    }
    @Nullable
    public String getApplovinRewardedUnitID() {
        return applovinRewardedUnitID;
    }

    @Nullable
    public String getAppnextInterstitialUnitID() {
        return appnextInterstitialUnitID;
    }

    @Nullable
    public String getAppnextRewardedUnitID() {
        return appnextRewardedUnitID;
    }

    @Nullable
    public String getIronSourceAppID() {
        return ironSourceAppID;
    }
    @Nullable
    public String getIronSourceInterstitialPlacementID() {
        return ironSourceInterstitialPlacementID;
    }
    @Nullable
    public String getIronSourceRewardedPlacementID() {
        return ironSourceRewardedPlacementID;
    }

    @Nullable
    public String getMintegralApiKey() {
        return mintegralApiKey;
    }
    @Nullable
    public String getMintegralAppID() {
        return mintegralAppID;
    }
    @Nullable
    public String getMintegralInterstitialPlacementID() {
        return mintegralInterstitialPlacementID;
    }
    @Nullable
    public String getMintegralInterstitialUnitID() {
        return mintegralInterstitialUnitID;
    }
    @Nullable
    public String getMintegralRewardedPlacementID() {
        return mintegralRewardedPlacementID;
    }
    @Nullable
    public String getMintegralRewardedUnitID() {
        return mintegralRewardedUnitID;
    }
    @Nullable
    public String getRequestID() {
        return requestID;
    }
    @Nullable
    public String getYandexInterstitialUnitID() {
        return yandexInterstitialUnitID;
    }
    @Nullable
    public String getYandexRewardedUnitID() {
        return yandexRewardedUnitID;
    }
}
