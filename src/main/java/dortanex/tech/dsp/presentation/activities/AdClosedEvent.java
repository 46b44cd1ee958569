package dortanex.tech.dsp.presentation.activities;

/**
 * Posted when the rewarded activity closes its ad.
 */
public final class AdClosedEvent {
    /**
     * Id of the ad whose activity closed; stored as given, not checked.
     */
    public final String adId;

    public AdClosedEvent(String adId) {
        this.adId = adId;
    }
}
