/*
 * Per-ad inputs that interstitial and rewarded load and show calls receive.
 */
package dortanex.tech;

import java.util.HashMap;

public interface AdapterParameters {
    String getAdUnitId();

    HashMap<String, Object> getServerParameters();

    String getThirdPartyAdPlacementId();

    boolean hasUserConsent();
}
