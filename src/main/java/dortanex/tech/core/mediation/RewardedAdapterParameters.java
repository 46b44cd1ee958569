/*
 * Answers an adapter's parameter queries for a rewarded waterfall by matching the adapter's class
 * name against known adapter classes and picking that network's entries from the waterfall's
 * merged parameter map. The waterfall and class name are fixed at construction, and every lookup
 * reads the merged map again, so results follow whatever that map holds at call time.
 */
package dortanex.tech.core.mediation;

import androidx.annotation.NonNull;

import java.util.HashMap;

import dortanex.tech.AdapterParameters;

public final class RewardedAdapterParameters implements AdapterParameters {

    final RewardedWaterfall waterfall;
    final String className;

    @Override public String getAdUnitId() {
        // Matching uses contains, so a class name that embeds one of these names also matches; the
        // first matching branch wins, and a missing key gives null from the map, as does an
        // unmatched class.
        if (className.contains("dortanex.tech.adapters.dortanex.DortanexAdapter")) {
            return (String) waterfall.getMergedParams().get("coreRewardedUnitId");
        }
        if (className.contains("dortanex.tech.adapters.yandex.YandexAdapter")) {
            return (String) waterfall.getMergedParams().get("yandexRewardedUnitID");
        }
        if (className.contains("dortanex.tech.adapters.mintegral.MintegralAdapter")) {
            return (String) waterfall.getMergedParams().get("mintegralRewardedUnitId");
        }
        if (className.contains("dortanex.tech.adapters.applovin.ApplovinAdapter")) {
            return (String) waterfall.getMergedParams().get("applovinRewardedUnitID");
        }
        if (className.contains("dortanex.tech.adapters.appnext.AppnextAdapter")) {
            return (String) waterfall.getMergedParams().get("appnextRewardedUnitID");
        }
        return null;
    }

    /**
     * Only that one adapter receives the merged map; any other adapter gets a new empty map, which
     * keeps the non-null contract.
     */
    @NonNull @Override public HashMap<String, Object> getServerParameters() {
        if (className.contains("dortanex.tech.adapters.dortanex.DortanexAdapter")) {
            return waterfall.getMergedParams();
        }
        return new HashMap<>();
    }

    @Override public String getThirdPartyAdPlacementId() {
        if (className.contains("dortanex.tech.adapters.mintegral.MintegralAdapter")) {
            return (String) waterfall.getMergedParams().get("mintegralRewardedPlacementId");
        }
        if (className.contains("dortanex.tech.adapters.ironsource.IronSourceAdapter")) {
            return (String) waterfall.getMergedParams().get("ironSourceRewardedPlacementID");
        }
        return null;
    }

    public RewardedAdapterParameters(RewardedWaterfall waterfall, String className) {
        this.waterfall = waterfall;
        this.className = className;
    }

    /**
     * Consent is reported from the waterfall's user-consent flag.
     */
    @Override public boolean hasUserConsent() {
        return waterfall.hasUserConsent();
    }
}
