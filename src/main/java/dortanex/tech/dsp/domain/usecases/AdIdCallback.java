/*
 * Adapts a caller's ResultCallback so that an advertising id delivered as a plain Object reaches
 * the caller as a String.
 */
package dortanex.tech.dsp.domain.usecases;

import ads.core.ResultCallback;

public final class AdIdCallback extends ResultCallback {
  final AdvertisingIdProvider owner;
  final ResultCallback callback;

  public AdIdCallback(AdvertisingIdProvider provider, ResultCallback callback) {
    this.owner = provider;
    this.callback = callback;
  }

  @Override
  public void onResult(Object adId) {
    // A result that is not a String throws ClassCastException here, while null passes through to
    // the fallback check.
    onIdReceived((String) adId);
  }

  // Falls back to the zeroed id when no id is available.
  public void onIdReceived(String adId) {
    callback.onResult(adId == null || adId.isEmpty() ?
                          AdvertisingIdProvider.DEFAULT_AD_ID : adId);
  }
}
