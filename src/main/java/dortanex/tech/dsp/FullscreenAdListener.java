package dortanex.tech.dsp;

/**
 * What a fullscreen ad reports to its owner; calls come on the UI thread.
 */
public interface FullscreenAdListener {
    void onAdLoaded();

    /**
     * Only a load failure carries RequestInfo, holding the response's per-network ids.
     */
    void onAdLoadFailed(Throwable error, RequestInfo requestInfo);

    void onAdShown();

    void onAdShowFailed(Throwable error);

    void onAdClicked();

    void onAdClosed();
}
