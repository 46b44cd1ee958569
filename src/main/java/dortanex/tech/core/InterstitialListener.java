/*
 * Declares five callbacks, each given the AdPayload naming the placement; the two failure
 * callbacks also get the AdException.
 */
package dortanex.tech.core;

import dortanex.tech.AdException;

/**
 * Listener interface for interstitial ad lifecycle events.
 */
public interface InterstitialListener extends AdEventListener {
    void onInterstitialLoaded(AdPayload ad);

    void onInterstitialLoadFail(AdPayload ad, AdException exception);

    void onInterstitialShown(AdPayload ad);

    void onInterstitialShowFailed(AdPayload ad, AdException exception);

    void onInterstitialClosed(AdPayload ad);
}
