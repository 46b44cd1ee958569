/*
 * Supplies one banner adapter in the waterfall with its parameters, reading shared values from the
 * owning WaterfallBannerAdapter. Per-adapter values are chosen by matching the adapter's class
 * name.
 */
package dortanex.tech.core.mediation;

import androidx.annotation.NonNull;

import java.util.HashMap;

import dortanex.tech.BannerAdapterParameters;
import dortanex.tech.BannerConfig;

public final class WaterfallBannerParameters implements BannerAdapterParameters {

    /**
     * Source of the banner config, consent flag and merged server params.
     */
    final WaterfallBannerAdapter owner;
    /**
     * Fully qualified adapter class name, matched by substring to pick the values.
     */
    final String adapterName;

    public WaterfallBannerParameters(WaterfallBannerAdapter owner,
                                     String adapterName) {
        this.owner = owner;
        this.adapterName = adapterName;
    }

    @Override
    public BannerConfig getBannerConfig() {
        return owner.getBannerConfig();
    }

    @Override
    public String getThirdPartyAdPlacementId() {
        // No third-party placement id is given to any adapter.
        return null;
    }

    @Override
    public String getAdUnitId() {
        String adUnitId = null;
        // Only the Yandex adapter gets a unit id, read from the merged params key
        // "yandexBannerUnitID"; every other adapter gets null.
        if (adapterName.contains("dortanex.tech.adapters.yandex.YandexAdapter")) {
            adUnitId = (String) owner.getMergedParams().get("yandexBannerUnitID");
        }
        return adUnitId;
    }

    @Override
    public boolean hasUserConsent() {
        // Consent is reported as the owner's user-consent flag.
        return owner.hasUserConsent();
    }

    @NonNull
    @Override
    public HashMap<String, Object> getServerParameters() {
        HashMap<String, Object> result = new HashMap<>();

        // Only the Dortanex adapter receives the owner's merged params. Others get a new empty map,
        // never null.
        if (adapterName.contains("dortanex.tech.adapters.dortanex.DortanexAdapter")) {
            result = owner.getMergedParams();
        }
        return result;
    }
}
