package dortanex.tech.dsp.presentation.activities;

/**
 * Posted when the rewarded page reports an error while showing, so the activity closes.
 */
public final class AdDismissedEvent {
    /**
     * Id of the ad whose page reported an error; stored as given.
     */
    public final String adId;

    public AdDismissedEvent(String adId) {
        this.adId = adId;
    }
}
