package dortanex.tech.core.mediation;

import androidx.annotation.NonNull;

import java.util.HashMap;

import dortanex.tech.AdapterParameters;

/**
 * Supplies the per-adapter load and show parameters for an interstitial waterfall. Each getter
 * reads the waterfall's merged parameter map on every call and picks the key by testing the
 * adapter class name given at construction.
 */
public final class InterstitialAdapterParameters implements AdapterParameters {
    final InterstitialWaterfall waterfall;
    final String adapterClassName;

    @Override
    public String getAdUnitId() {
        // Branches are tried in order with substring matching, so the first listed adapter name
        // found in the class name wins. An adapter not listed here gets null as its unit id, and
        // so does a missing key.
        if (this.adapterClassName.contains("dortanex.tech.adapters.dortanex.DortanexAdapter")) {
            return (String) this.waterfall.getMergedParams().get("coreInterstitialUnitId");
        } else if (this.adapterClassName.contains("dortanex.tech.adapters.yandex.YandexAdapter")) {
            return (String) this.waterfall.getMergedParams().get("yandexInterstitialUnitID");
        } else if (this.adapterClassName.contains("dortanex.tech.adapters.mintegral.MintegralAdapter")) {
            return (String) this.waterfall.getMergedParams().get("mintegralInterstitialUnitId");
        } else if (this.adapterClassName.contains("dortanex.tech.adapters.applovin.ApplovinAdapter")) {
            return (String) this.waterfall.getMergedParams().get("applovinInterstitialUnitID");
        } else {
            return this.adapterClassName.contains("dortanex.tech.adapters.appnext.AppnextAdapter") ? (String) this.waterfall.getMergedParams().get("appnextInterstitialUnitID") : null;
        }
    }

    @NonNull
    @Override
    public HashMap<String, Object> getServerParameters() {
        // Only the dortanex adapter receives the merged map. Every other adapter gets a fresh empty
        // map.
        return this.adapterClassName.contains("dortanex.tech.adapters.dortanex.DortanexAdapter") ? this.waterfall.getMergedParams() : new HashMap<>();
    }

    @Override
    public String getThirdPartyAdPlacementId() {
        // Only the mintegral and ironSource adapters get a placement id; every other adapter gets
        // null.
        if (this.adapterClassName.contains("dortanex.tech.adapters.mintegral.MintegralAdapter")) {
            return (String) this.waterfall.getMergedParams().get("mintegralInterstitialPlacementId");
        } else {
            return this.adapterClassName.contains("dortanex.tech.adapters.ironsource.IronSourceAdapter") ? (String) this.waterfall.getMergedParams().get("ironSourceInterstitialPlacementID") : null;
        }
    }

    /**
     * The class name is expected in the form SdkUtils.getFormattedClassName produces, which is how
     * InterstitialWaterfall passes it.
     */
    public InterstitialAdapterParameters(InterstitialWaterfall interstitialWaterfall, String adapterClassName) {
        this.waterfall = interstitialWaterfall;
        this.adapterClassName = adapterClassName;
    }

    @Override
    public boolean hasUserConsent() {
        return this.waterfall.hasUserConsent();
    }
}
