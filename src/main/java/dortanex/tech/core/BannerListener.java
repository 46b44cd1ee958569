package dortanex.tech.core;

import dortanex.tech.AdException;

/**
 * Listener interface for banner ad lifecycle events.
 *
 * @see AdEventListener
 */
public interface BannerListener extends AdEventListener {

  /**
   * Called after an ad has been successfully loaded.
   *
   * @param ad the ad payload
   */
  void onAdLoaded(AdPayload ad);

  /**
   * Called when an ad failed to be loaded.
   *
   * @param ad the ad payload
   * @param exception instance of loading exception
   */
  void onAdLoadFailed(AdPayload ad, AdException exception);

  /**
   * Called when an ad is successfully shown.
   *
   * @param ad the ad payload
   */
  void onAdShown(AdPayload ad);

  /**
   * Called when an ad failed to be shown.
   *
   * @param ad the ad payload
   * @param exception instance of showing exception
   */
  void onAdShowFailed(AdPayload ad, AdException exception);

  /**
   * Called when the ad is closed.
   *
   * @param ad the ad payload
   */
  void onAdClosed(AdPayload ad);
}
