package dortanex.tech.dsp.presentation.activities;

/**
 * Posted when the rewarded page reports its video complete.
 */
public final class VideoCompletedEvent {
    /**
     * Id of the ad whose video finished; stored as given.
     */
    public final String adId;

    public VideoCompletedEvent(String adId) {
        this.adId = adId;
    }
}
