/*
 * Builds the initialisation parameters that one mediation adapter receives, reading everything
 * from the waterfall it was created with. getServerParameters takes the keys an adapter needs from
 * the waterfall's merged parameter map, choosing them by the adapter's formatted class name.
 * Metadata, consent and debug flags are passed straight through from the waterfall.
 */
package dortanex.tech.core.mediation;

import androidx.annotation.NonNull;

import java.util.HashMap;

import dortanex.tech.AdapterInitializationParameters;
import dortanex.tech.MediationAdapter;
import dortanex.tech.utils.SdkUtils;

public final class AdapterInitParams implements AdapterInitializationParameters {
    final AbstractMediationAd waterfall;
    final MediationAdapter adapter;

    @NonNull
    @Override
    public HashMap<String, Object> getServerParameters() {
        HashMap<String, Object> serverParameters = this.waterfall.getMergedParams();
        HashMap<String, Object> result = new HashMap<>();
        String adapterClassName = SdkUtils.getFormattedClassName(this.adapter.getClass());
        // Matching uses contains on the formatted class name, so a substring is enough. An adapter
        // that matches none of the three branches gets an empty map, and a missing key is stored
        // as a null value rather than left out.
        if (adapterClassName.contains("dortanex.tech.adapters.dortanex.DortanexAdapter")) {
            result.put("app_id", serverParameters.get("publisherID"));
        } else if (adapterClassName.contains("dortanex.tech.adapters.ironsource.IronSourceAdapter")) {
            result.put("app_id", serverParameters.get("ironSourceAppID"));
        } else if (adapterClassName.contains("dortanex.tech.adapters.mintegral.MintegralAdapter")) {
            result.put("app_id", serverParameters.get("mintegralAppID"));
            result.put("api_key", serverParameters.get("mintegralApiKey"));
        }
        return result;
    }

    public AdapterInitParams(AbstractMediationAd waterfall, MediationAdapter adapter) {
        this.waterfall = waterfall;
        this.adapter = adapter;
    }

    @NonNull
    @Override
    public HashMap<String, String> getMetaData() {
        return waterfall.getNetworkParams();
    }

    @Override
    public boolean hasUserConsent() {
        return waterfall.hasUserConsent();
    }

    @Override
    public boolean isDebugMode() {
        return waterfall.isDebugMode();
    }
}
