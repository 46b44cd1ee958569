package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import ads.core.AdResponse;

import dortanex.tech.dsp.RequestInfo;

/**
 * Load listener for the first interstitial request; it stores the first creative and starts any
 * extra ones the response asks for.
 */
public final class InterstitialLoadListener implements TrackListener {

    final InterstitialAd ad;

    final Activity activity;

    @Override
    public void onRequestInfo(@NonNull RequestInfo requestInfo) {
        this.ad.setRequestInfo(requestInfo);
    }

    @Override
    public void onStart(@NonNull String requestIDs) {
    }

    @Override
    public void onFailed(@NonNull String requestID, @NonNull Throwable error) {
        this.ad.onTrackAdLoadFailed(requestID, error);
        InterstitialAd interstitialAd = this.ad;
        interstitialAd.onAdLoadFailed(error, interstitialAd.requestInfo);
    }

    @Override
    public void onLoaded(@NonNull String requestID, @NonNull AdResponse response, @NonNull WebView shallowView) {
        // Slot 0 always holds the first creative and is overwritten on a repeated load.
        this.ad.baraban.put(0, new LoadedAd(response, shallowView));
        this.ad.onTrackAdLoaded(response.getRequestID());
        // With an ad count of N, N extra requests fill slots 1 to N; for example, a count of 2
        // fetches slots 1 and 2.
        if (response.getAdCount() > 0) {
            for (int i = 1; i < response.getAdCount() + 1; i++) {
                String RandomRequestID = this.ad.generateRandomRequestID();
                InterstitialAd interstitialAd = this.ad;
                Activity adActivity = this.activity;
                // Each extra request carries the first response's request id and its own fresh
                // random id.
                interstitialAd.fetchAd(this.activity, interstitialAd.createAdRequest(adActivity, response.getRequestID()), RandomRequestID, new TrackLoadListener(this, i, RandomRequestID, response));
            }
            // Here onAdLoaded is left to the per-slot listeners, so it is not reported twice.
            return;
        }
        this.ad.onAdLoaded();
    }

    public InterstitialLoadListener(InterstitialAd ad, Activity activity) {
        this.ad = ad;
        this.activity = activity;
    }
}
