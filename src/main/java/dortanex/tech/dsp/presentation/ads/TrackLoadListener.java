package dortanex.tech.dsp.presentation.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import ads.core.AdResponse;

import java.util.HashMap;

import dortanex.tech.dsp.RequestInfo;

/**
 * Records one ad slot's load outcome under its index and reports the whole load once enough slots
 * have settled.
 */
public final class TrackLoadListener implements TrackListener {
    final InterstitialLoadListener host;
    final int index;
    final String key;
    final AdResponse response;

    @Override
    public void onStart(@NonNull String str) {
        this.host.ad.onTrackLoadStart(str);
    }

    @Override
    public void onLoaded(@NonNull String str, @NonNull AdResponse adResponse, @NonNull WebView webView) {
        HashMap<Integer, LoadedAd> hashMap = this.host.ad.baraban;
        int position = this.index;
        // An existing entry at the same index is replaced, so a repeated callback for one slot
        // does not increase the count.
        hashMap.put(position, new LoadedAd(adResponse, webView));
        BaseFullscreenAd fullscreenAd = this.host.ad;
        String requestId = this.key;
        // The response's own request ID is preferred, and the listener key is used when it is
        // null.
        if (adResponse.getRequestID() != null) {
            requestId = adResponse.getRequestID();
        }
        fullscreenAd.onTrackAdLoaded(requestId);
        // Loading is reported only when the map holds more entries than getAdCount(); for example,
        // a count of 2 needs 3 entries.
        if (this.host.ad.baraban.size() > this.response.getAdCount()) {
            this.host.ad.onAdLoaded();
        }
    }

    @Override
    public void onFailed(@NonNull String str, @NonNull Throwable th) {
        // A failed slot still gets a null entry, so it counts toward completion in the same way as
        // a loaded one.
        this.host.ad.baraban.put(this.index, null);
        this.host.ad.onTrackAdLoadFailed(str, th);
        if (this.host.ad.baraban.size() > this.response.getAdCount()) {
            this.host.ad.onAdLoaded();
        }
    }

    @Override
    public void onRequestInfo(@NonNull RequestInfo requestInfo) {
    }

    public TrackLoadListener(InterstitialLoadListener interstitialLoadListener, int index, String str, AdResponse adResponse) {
        this.host = interstitialLoadListener;
        this.index = index;
        this.key = str;
        this.response = adResponse;
    }
}
