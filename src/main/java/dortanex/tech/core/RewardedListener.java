/*
 * Adds three events to the interstitial-style set: the user reward and the start and end of the
 * video. Each gets the AdPayload naming its placement.
 */
package dortanex.tech.core;

import dortanex.tech.AdException;

/**
 * Listener interface for rewarded ad lifecycle events.
 */
public interface RewardedListener extends AdEventListener {
    void onRewardedLoaded(AdPayload ad);

    void onRewardedLoadFail(AdPayload ad, AdException exception);

    void onRewardedShown(AdPayload ad);

    void onRewardedShowFailed(AdPayload ad, AdException exception);

    void onRewardedClosed(AdPayload ad);

    void onUserRewarded(AdPayload ad);

    void onRewardedVideoStarted(AdPayload ad);

    void onRewardedVideoCompleted(AdPayload ad);
}
