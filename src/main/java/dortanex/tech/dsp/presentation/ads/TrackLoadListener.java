/*
 * Collects per-slot load results for an interstitial. Each finished or failed ad is put into the
 * shared baraban under this listener's index, and once the entry count passes the response's ad
 * count, the ad is told it has loaded.
 */
package dortanex.tech.dsp.presentation.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import ads.core.AdResponse;

import dortanex.tech.dsp.RequestInfo;

public final class TrackLoadListener implements TrackListener {
    final InterstitialLoadListener host;
    final int index;
    final String key;
    final AdResponse response;

    @Override
    public void onStart(@NonNull String requestId) {
        this.host.ad.onTrackLoadStart(requestId);
    }

    @Override
    public void onLoaded(@NonNull String loadedRequestId, @NonNull AdResponse adResponse, @NonNull WebView webView) {
        // The put happens before the count check so this result counts toward the total.
        this.host.ad.baraban.put(this.index, new LoadedAd(adResponse, webView));
        // Falls back to the key given at construction when the response has no request ID.
        String requestId = this.key;
        if (adResponse.getRequestID() != null) {
            requestId = adResponse.getRequestID();
        }
        this.host.ad.onTrackAdLoaded(requestId);
        // The comparison is strictly greater: with a getAdCount() of 2, onAdLoaded fires only once
        // baraban holds three entries.
        if (this.host.ad.baraban.size() > this.response.getAdCount()) {
            this.host.ad.onAdLoaded();
        }
    }

    @Override
    public void onFailed(@NonNull String requestId, @NonNull Throwable error) {
        // A null entry marks the slot as failed but still counts toward size, so one failure does
        // not stop the batch from completing.
        this.host.ad.baraban.put(this.index, null);
        this.host.ad.onTrackAdLoadFailed(requestId, error);
        if (this.host.ad.baraban.size() > this.response.getAdCount()) {
            this.host.ad.onAdLoaded();
        }
    }

    @Override
    public void onRequestInfo(@NonNull RequestInfo requestInfo) {
    }

    public TrackLoadListener(InterstitialLoadListener interstitialLoadListener, int index, String key, AdResponse adResponse) {
        this.host = interstitialLoadListener;
        this.index = index;
        this.key = key;
        this.response = adResponse;
    }
}
