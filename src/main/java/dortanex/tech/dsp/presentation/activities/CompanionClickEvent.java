/*
 * Immutable click-tracking event pairing an ad id with its companion's click tracker URL, read at
 * construction.
 */
package dortanex.tech.dsp.presentation.activities;

import ads.core.Companion;

public final class CompanionClickEvent {
    public final String adId;
    public final String url;

    public CompanionClickEvent(String id, Companion companion) {
        this.adId = id;
        this.url = companion.getTrackerClick();
    }
}
