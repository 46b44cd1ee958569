/*
 * Immutable view-tracking event for one ad; it reads the ad's view tracker URL at construction, so
 * ad must be non-null.
 */
package dortanex.tech.dsp.presentation.activities;

import ads.core.AdResponse;

public final class AdViewEvent {
    public final String adId;
    public final String url;
    public final AdResponse ad;

    public AdViewEvent(String id, AdResponse ad) {
        this.adId = id;
        this.ad = ad;
        this.url = ad.getTrackerView();
    }
}
