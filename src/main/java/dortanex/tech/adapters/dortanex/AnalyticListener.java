/*
 * Forwards SDK analytics events to an optional mediation tracker and does nothing when no tracker
 * was supplied. For failure events, DortanexAdapter.mapError turns the Throwable into an
 * AdException, so the tracker sees the same error codes as the ad listeners.
 */
package dortanex.tech.adapters.dortanex;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dortanex.tech.dsp.AnalyticReporter;
import dortanex.tech.AnalyticTracker;

public class AnalyticListener implements AnalyticReporter {
    /**
     * May be null; every callback checks it first.
     */
    @Nullable
    final AnalyticTracker tracker;

    public AnalyticListener(@Nullable AnalyticTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onTrackAdLoadFailed(@NonNull String adUnitId, @NonNull Throwable err) {
        if (tracker != null) {
            // No RequestInfo is passed, so the error's extra-info map is empty.
            tracker.onTrackAdLoadFailed(adUnitId, DortanexAdapter.mapError(err, null));
        }
    }

    @Override
    public void onTrackAdShowFailed(@NonNull String adUnitId, @NonNull Throwable err) {
        if (tracker != null) {
            tracker.onTrackAdShowFailed(adUnitId, DortanexAdapter.mapError(err, null));
        }
    }

    @Override
    public void onTrackAdClicked(@NonNull String adUnitId) {
        if (tracker != null) {
            tracker.onTrackAdClicked(adUnitId);
        }
    }

    @Override
    public void onTrackAdLoaded(@NonNull String adUnitId) {
        if (tracker != null) {
            tracker.onTrackAdLoaded(adUnitId);
        }
    }

    @Override
    public void onTrackAdShown(@NonNull String adUnitId) {
        if (tracker != null) {
            tracker.onTrackAdShown(adUnitId);
        }
    }

    @Override
    public void onTrackLoadStart(@NonNull String adUnitId) {
        if (tracker != null) {
            tracker.onTrackLoadStart(adUnitId);
        }
    }
}
