/*
 * Immutable view-tracking event pairing an ad id with its companion's view tracker URL, read at
 * construction.
 */
package dortanex.tech.dsp.presentation.activities;

import ads.core.Companion;

public final class CompanionViewEvent {
    public final String adId;
    public final String url;

    public CompanionViewEvent(String id, Companion companion) {
        this.adId = id;
        this.url = companion.getTrackerView();
    }
}
