/*
 * Immutable click-tracking event carrying the ad id, the ad's click tracker URL read at
 * construction, and the ad itself.
 */
package dortanex.tech.dsp.presentation.activities;

import ads.core.AdResponse;

public final class RewardedClickEvent {
    public final String adId;
    public final String url;
    public final AdResponse ad;

    public RewardedClickEvent(String id, AdResponse ad) {
        this.adId = id;
        this.url = ad.getTrackerClick();
        this.ad = ad;
    }
}
