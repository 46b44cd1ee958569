/*
 * Wraps the parsed JSON of one ad-server answer and reads each field when asked. Nothing is
 * cached, so every call reads the object again. Text fields go through the static text helper,
 * which Companion also uses. Number fields fall back to the opt defaults, and nested objects
 * become AdError or Companion wrappers when they are present.
 */
package ads.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * The ad server's answer to one ad request, read from its JSON: the ad (type, markup, size,
 * timings in milliseconds, trackers, companion), or an error, and the other networks' ids for the
 * waterfall.
 */
public class AdResponse {
    @NonNull
    private final JSONObject json;

    public AdResponse(@NonNull JSONObject json) {
        this.json = json;
    }

    @Nullable
    public static String text(@NonNull JSONObject json, @NonNull String name) {
        // isNull is true both for a missing key and for an explicit JSON null, so both give null;
        // optString turns any other value into text, so 5 becomes "5".
        return json.isNull(name) ? null : json.optString(name);
    }

    @Nullable
    private String text(@NonNull String name) {
        return text(json, name);
    }

    @Nullable
    public String getRequestID() {
        return text("requestID");
    }

    public int getType() {
        // A missing or non-numeric type reads as 0, so isType(0) also matches a response that has
        // no type.
        return json.optInt("type");
    }

    public boolean isType(int type) {
        return getType() == type;
    }

    @Nullable
    public AdError getError() {
        JSONObject error = json.optJSONObject("error");
        // No error object means no error; an error object without a message gives an AdError whose
        // message is null.
        return error == null ? null : new AdError(text(error, "message"));
    }

    @Nullable
    public String getAdm() {
        return text("adm");
    }

    /** How many more creatives to fetch for this ad. */
    public int getAdCount() {
        return json.optInt("adCount");
    }

    public int getWidth() {
        return json.optInt("width");
    }

    public int getHeight() {
        return json.optInt("height");
    }

    public boolean hasZeroSize() {
        // A missing width or height reads as 0 and so counts as zero size; for example, width 320
        // with no height gives true.
        return getWidth() <= 0 || getHeight() <= 0;
    }

    public int getContentPadding() {
        return json.optInt("contentPadding");
    }

    public int getCloseButtonSize() {
        return json.optInt("closeButtonSize");
    }

    @NonNull
    public String getAdvertiser() {
        // Unlike the text fields, this never returns null; a missing advertiser comes back as the
        // optString default.
        return json.optString("advertiser");
    }

    /** How long the close button stays hidden. */
    public long getCloseTimeout() {
        // A missing or non-numeric timing reads as 0.
        return json.optLong("closeTimeout");
    }

    /** How long each creative of the pager is shown. */
    public long getAdDisplayTime() {
        return json.optLong("adDisplayTime");
    }

    /** How long closing takes once asked for. */
    public long getCloseDelay() {
        return json.optLong("closeDelay");
    }

    public double getPlaybackRate() {
        // Only this reading has a non-zero default: a missing rate is 1.
        return json.optDouble("playbackRate", 1);
    }

    @Nullable
    public String getTrackerClick() {
        return text("trackerClick");
    }

    @Nullable
    public String getTrackerView() {
        return text("trackerView");
    }

    @Nullable
    public Companion getCompanion() {
        JSONObject companion = json.optJSONObject("companion");
        // Each call builds a new Companion around the same nested JSONObject, not around a copy.
        return companion == null ? null : new Companion(companion);
    }

    @Nullable
    public String getYandexInterstitialUnitID() {
        // The other networks' unit and app ids are plain text fields; each one is null when the
        // server leaves it out or sends null.
        return text("yandexInterstitialUnitID");
    }

    @Nullable
    public String getYandexRewardedUnitID() {
        return text("yandexRewardedUnitID");
    }

    @Nullable
    public String getIronSourceAppID() {
        return text("ironSourceAppID");
    }

    @Nullable
    public String getIronSourceInterstitialPlacementID() {
        return text("ironSourceInterstitialPlacementID");
    }

    @Nullable
    public String getIronSourceRewardedPlacementID() {
        return text("ironSourceRewardedPlacementID");
    }

    @Nullable
    public String getMintegralAppID() {
        return text("mintegralAppID");
    }

    @Nullable
    public String getMintegralApiKey() {
        return text("mintegralApiKey");
    }

    @Nullable
    public String getMintegralInterstitialUnitID() {
        return text("mintegralInterstitialUnitID");
    }

    @Nullable
    public String getMintegralInterstitialPlacementID() {
        return text("mintegralInterstitialPlacementID");
    }

    @Nullable
    public String getMintegralRewardedUnitID() {
        return text("mintegralRewardedUnitID");
    }

    @Nullable
    public String getMintegralRewardedPlacementID() {
        return text("mintegralRewardedPlacementID");
    }

    @Nullable
    public String getApplovinInterstitialUnitID() {
        return text("applovinInterstitialUnitID");
    }

    @Nullable
    public String getApplovinRewardedUnitID() {
        return text("applovinRewardedUnitID");
    }

    @Nullable
    public String getAppnextInterstitialUnitID() {
        return text("appnextInterstitialUnitID");
    }

    @Nullable
    public String getAppnextRewardedUnitID() {
        return text("appnextRewardedUnitID");
    }
}
