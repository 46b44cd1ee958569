/*
 * Gives callers a RewardedListener that ignores all eight events; being final, it is used as is,
 * and a caller wanting some events implements RewardedListener itself.
 */
package dortanex.tech.core;

import dortanex.tech.AdException;

/**
 * Every RewardedListener callback here is a no-op, so each event is ignored.
 */
public final class DefaultRewardedListener implements RewardedListener {

  @Override
  public void onRewardedLoaded(AdPayload ad) {
  }

  @Override
  public void onRewardedLoadFail(AdPayload ad, AdException exception) {
  }

  @Override
  public void onRewardedShown(AdPayload ad) {
  }

  @Override
  public void onRewardedShowFailed(AdPayload ad, AdException exception) {
  }

  @Override
  public void onRewardedClosed(AdPayload ad) {
  }

  /**
   * The reward event is dropped like the rest.
   */
  @Override
  public void onUserRewarded(AdPayload ad) {
  }

  @Override
  public void onRewardedVideoStarted(AdPayload ad) {
  }

  @Override
  public void onRewardedVideoCompleted(AdPayload ad) {
  }
}
