/*
 * Handles the result of the first interstitial request. It stores the loaded ad in slot 0 and,
 * when the response announces more ads, starts one follow-up request per ad, each handled by a
 * TrackLoadListener.
 */
package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import ads.core.AdResponse;

import dortanex.tech.dsp.RequestInfo;

public final class InterstitialLoadListener implements TrackListener {

    final InterstitialAd ad;

    final Activity activity;

    @Override
    public void onRequestInfo(@NonNull RequestInfo requestInfo) {
        this.ad.setRequestInfo(requestInfo);
    }

    @Override
    public void onStart(@NonNull String requestId) {
    }

    @Override
    public void onFailed(@NonNull String requestID, @NonNull Throwable error) {
        this.ad.onTrackAdLoadFailed(requestID, error);
        // ad.requestInfo was set by onRequestInfo when a parsed response arrived; after a plain
        // network failure it keeps whatever value it had before.
        this.ad.onAdLoadFailed(error, this.ad.requestInfo);
    }

    @Override
    public void onLoaded(@NonNull String requestID, @NonNull AdResponse response, @NonNull WebView webView) {
        // Each successful first load overwrites slot 0.
        this.ad.baraban.put(0, new LoadedAd(response, webView));
        this.ad.onTrackAdLoaded(response.getRequestID());
        // With getAdCount() of 2, requests go out for slots 1 and 2, each built from the first
        // response's request ID. In that case onAdLoaded is not called here.
        if (response.getAdCount() > 0) {
            for (int i = 1; i < response.getAdCount() + 1; i++) {
                String randomRequestId = this.ad.generateRandomRequestID();
                this.ad.fetchAd(this.activity, this.ad.createAdRequest(this.activity, response.getRequestID()), randomRequestId, new TrackLoadListener(this, i, randomRequestId, response));
            }
            return;
        }
        this.ad.onAdLoaded();
    }

    public InterstitialLoadListener(InterstitialAd ad, Activity activity) {
        this.ad = ad;
        this.activity = activity;
    }
}
