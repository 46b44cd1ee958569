/*
 * Adds an impression report to the banner adapter's listener events.
 */
package dortanex.tech;

public interface BannerAdapterListener extends AdapterListener {
    void onImpression(MediationInfo mediationInfo);
}
