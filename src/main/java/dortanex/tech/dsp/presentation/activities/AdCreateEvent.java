package dortanex.tech.dsp.presentation.activities;

/**
 * Posted by the rewarded activity once it is created, so its ad hands over the session.
 */
public final class AdCreateEvent {
    /**
     * Id of the ad whose activity was created; stored as given.
     */
    public final String adId;

    public AdCreateEvent(String adId) {
        this.adId = adId;
    }
}
