/*
 * Callbacks for one ad request keyed by request ID: start, failure, success with the response and
 * its WebView, plus the extracted RequestInfo.
 */
package dortanex.tech.dsp.presentation.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import ads.core.AdResponse;

import dortanex.tech.dsp.RequestInfo;

public interface TrackListener {
    void onFailed(@NonNull String requestId, @NonNull Throwable throwable);
    void onLoaded(@NonNull String requestId, @NonNull AdResponse response, @NonNull WebView webView);
    void onRequestInfo(@NonNull RequestInfo requestInfo);
    void onStart(@NonNull String requestId);
}
