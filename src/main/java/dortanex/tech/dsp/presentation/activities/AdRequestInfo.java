package dortanex.tech.dsp.presentation.activities;

import ads.core.AdResponse;

public final class AdRequestInfo {
    public final String name;
    public final String key;
    public final AdResponse adInfo;

    public AdRequestInfo(String name, AdResponse adInfo) {
        this.name = name;
        // The key is taken from the ad's click tracker, so adInfo must not be null.
        this.key = adInfo.getTrackerClick();
        this.adInfo = adInfo;
    }
}
