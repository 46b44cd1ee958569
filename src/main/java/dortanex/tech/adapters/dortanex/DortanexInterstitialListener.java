/*
 * Bridges the SDK's interstitial events to an adapter listener; DortanexAdapter creates a new one
 * for each interstitial load and show, so events go to the listener from the latest call.
 */
package dortanex.tech.adapters.dortanex;

import androidx.annotation.NonNull;

import dortanex.tech.dsp.InterstitialListener;
import dortanex.tech.dsp.RequestInfo;
import dortanex.tech.AdapterListener;

/**
 * Turns SDK interstitial callbacks into mediation listener calls. Success paths get mediation info
 * and failures get mapped errors. DortanexRewardedListener adds the rewarded ones.
 */
class DortanexInterstitialListener implements InterstitialListener {

    /**
     * A supertype of InterstitialAdapterListener, so it only forwards calls declared there.
     */
    @NonNull
    private final AdapterListener adapterListener;

    DortanexInterstitialListener(@NonNull AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    @Override
    public void onAdClicked() {
        adapterListener.onClicked(DortanexAdapter.mapMediationInfo());
    }

    @Override
    public void onAdClosed() {
        adapterListener.onAdClosed();
    }

    @Override
    public void onAdLoadFailed(Throwable err, RequestInfo requestInfo) {
        // Load failures carry the SDK request info into the error's extra info; show failures pass
        // none.
        adapterListener.onAdLoadFailed(DortanexAdapter.mapError(err, requestInfo));
    }

    @Override
    public void onAdLoaded() {
        adapterListener.onAdLoaded(DortanexAdapter.mapMediationInfo());
    }

    @Override
    public void onAdShowFailed(Throwable err) {
        adapterListener.onAdShowFailed(DortanexAdapter.mapError(err, null));
    }

    @Override
    public void onAdShown() {
        adapterListener.onAdShown(DortanexAdapter.mapMediationInfo());
    }
}
