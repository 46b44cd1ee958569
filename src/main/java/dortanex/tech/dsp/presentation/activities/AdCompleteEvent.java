package dortanex.tech.dsp.presentation.activities;

/**
 * Posted when the interstitial activity closes its ad.
 */
public final class AdCompleteEvent {
    /**
     * Id of the interstitial ad whose activity closed; stored as given.
     */
    public final String adId;

    public AdCompleteEvent(String adId) {
        this.adId = adId;
    }
}
