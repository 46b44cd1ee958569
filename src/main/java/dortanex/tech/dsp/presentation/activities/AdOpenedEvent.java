package dortanex.tech.dsp.presentation.activities;

/**
 * Posted by the interstitial activity once it is created, so its ad hands over the session.
 */
public final class AdOpenedEvent {
    /**
     * Id of the interstitial ad whose activity was created; stored unchanged.
     */
    public final String adId;

    public AdOpenedEvent(String adId) {
        this.adId = adId;
    }
}
