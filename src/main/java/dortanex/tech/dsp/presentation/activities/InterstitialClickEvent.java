package dortanex.tech.dsp.presentation.activities;

import ads.core.AdResponse;

public final class InterstitialClickEvent {
    public final String adId;
    /**
     * Unlike the companion events, this one also hands the whole ad to receivers.
     */
    public final String url;
    public final AdResponse ad;

    public InterstitialClickEvent(String adId, AdResponse ad) {
        this.adId = adId;
        // The url is taken from the ad's click tracker, so ad must not be null.
        this.url = ad.getTrackerClick();
        this.ad = ad;
    }
}
