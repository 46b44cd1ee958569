/*
 * Implements every BannerListener callback with an empty body, so load, show, failure and close
 * events passed to it are ignored.
 */
package dortanex.tech.core;

import dortanex.tech.AdException;

/**
 * Declared final, so it cannot be subclassed; code that must react to banner events has to
 * implement BannerListener directly.
 */
public final class DefaultBannerListener implements BannerListener {

  @Override
  public void onAdLoaded(AdPayload ad) {

  }

  @Override
  public void onAdLoadFailed(AdPayload ad, AdException exception) {

  }

  @Override
  public void onAdShown(AdPayload ad) {

  }

  @Override
  public void onAdShowFailed(AdPayload ad, AdException exception) {

  }

  @Override
  public void onAdClosed(AdPayload ad) {

  }
}
