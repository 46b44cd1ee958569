package dortanex.tech.dsp.presentation.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import ads.core.AdResponse;

import dortanex.tech.dsp.unfiled.RequestInfo;

public interface TrackListener {
    void onAdFailed(@NonNull String requestId, @NonNull Throwable throwable);
    void onAdReady(@NonNull String requestId, @NonNull AdResponse response, @NonNull WebView webView);
    void onRequestPrepared(@NonNull RequestInfo requestInfo);
    void onRequestStarted(@NonNull String requestId);
}
