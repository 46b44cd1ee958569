package dortanex.tech;

/**
 * What an adapter reports about one ad.
 */
public interface AdapterListener {
    void onAdLoaded(MediationInfo mediationInfo);

    void onAdLoadFailed(AdException e);

    void onAdShown(MediationInfo mediationInfo);

    void onAdShowFailed(AdException e);

    void onClicked(MediationInfo mediationInfo);

    /**
     * Unlike the other success callbacks, onAdClosed carries no MediationInfo.
     */
    void onAdClosed();
}
