/*
 * Each callback takes a tracking ID naming the ad; the two failure callbacks also receive the
 * AdException.
 */
package dortanex.tech;

/**
 * Receives an ad's lifecycle events for analytics.
 */
public interface AnalyticTracker {
    void onTrackLoadStart(String trackingID);

    void onTrackAdLoaded(String trackingID);

    void onTrackAdLoadFailed(String trackingID, AdException e);

    void onTrackAdShown(String trackingID);

    void onTrackAdShowFailed(String trackingID, AdException e);

    void onTrackAdClicked(String trackingID);
}
