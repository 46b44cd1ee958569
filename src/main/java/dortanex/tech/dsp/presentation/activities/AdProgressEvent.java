/*
 * Immutable progress report for one ad; RewardedAdActivity subtracts elapsed from duration to show
 * the time left.
 */
package dortanex.tech.dsp.presentation.activities;

public final class AdProgressEvent {
    public final String adId;
    public final float elapsed;
    public final float duration;

    public AdProgressEvent(String id, final float elapsed, final float duration) {
        this.adId = id;
        this.elapsed = elapsed;
        this.duration = duration;
    }

}
