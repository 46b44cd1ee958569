package dortanex.tech.core.mediation;

import androidx.annotation.NonNull;

import java.util.HashMap;

import dortanex.tech.AdapterParameters;

/**
 * Selects rewarded unit and placement ids for one network by substring match on the adapter class
 * name.
 */
public final class RewardedAdapterParameters implements AdapterParameters {

    final RewardedWaterfall config;
    final String className;

    /**
     * Checks run in order and the first match wins; an unknown network, or a missing key, yields
     * null.
     */
    @Override public String getAdUnitId() {
        if (className.contains("dortanex.tech.adapters.dortanex.DortanexAdapter")) {
            // The cast throws ClassCastException if the merged value is present but not a String.
            return (String) config.getMergedParams().get("coreRewardedUnitId");
        }
        if (className.contains("dortanex.tech.adapters.yandex.YandexAdapter")) {
            return (String) config.getMergedParams().get("yandexRewardedUnitID");
        }
        if (className.contains("dortanex.tech.adapters.mintegral.MintegralAdapter")) {
            return (String) config.getMergedParams().get("mintegralRewardedUnitId");
        }
        if (className.contains("dortanex.tech.adapters.applovin.ApplovinAdapter")) {
            return (String) config.getMergedParams().get("applovinRewardedUnitID");
        }
        if (className.contains("dortanex.tech.adapters.appnext.AppnextAdapter")) {
            return (String) config.getMergedParams().get("appnextRewardedUnitID");
        }
        return null;
    }

    /**
     * Only the core network receives the merged parameters; others get a new empty map on each
     * call.
     */
    @NonNull @Override public HashMap<String, Object> getServerParameters() {
        if (className.contains("dortanex.tech.adapters.dortanex.DortanexAdapter")) {
            return config.getMergedParams();
        }
        return new HashMap<>();
    }

    /**
     * Only two networks use a third-party placement id; all others get null.
     */
    @Override public String getThirdPartyAdPlacementId() {
        if (className.contains("dortanex.tech.adapters.mintegral.MintegralAdapter")) {
            return (String) config.getMergedParams().get("mintegralRewardedPlacementId");
        }
        if (className.contains("dortanex.tech.adapters.ironsource.IronSourceAdapter")) {
            return (String) config.getMergedParams().get("ironSourceRewardedPlacementID");
        }
        return null;
    }

    public RewardedAdapterParameters(RewardedWaterfall config, String className) {
        this.config = config;
        this.className = className;
    }

    /**
     * Consent is reported from the waterfall's user-consent flag.
     */
    @Override public boolean hasUserConsent() {
        return config.hasUserConsent();
    }
}
