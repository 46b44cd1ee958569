package dortanex.tech.core;

import dortanex.tech.AdException;

/**
 * Every InterstitialListener callback here is a no-op, so each event is ignored.
 */
public final class DefaultInterstitialListener implements InterstitialListener {

  /**
   * Holds no state, so one shared instance can stand in wherever interstitial events are not
   * wanted.
   */
  @Override
  public void onInterstitialLoaded(AdPayload ad) {
  }

  @Override
  public void onInterstitialLoadFail(AdPayload ad, AdException exception) {
  }

  @Override
  public void onInterstitialShown(AdPayload ad) {
  }

  @Override
  public void onInterstitialShowFailed(AdPayload ad, AdException exception) {
  }

  @Override
  public void onInterstitialClosed(AdPayload ad) {
  }
}
