/*
 * Starts an advertising id lookup through the repository and wraps the caller's callback in an
 * AdIdCallback, so a missing or empty id arrives as DEFAULT_AD_ID.
 */
package dortanex.tech.dsp.domain.usecases;

import data.AdvertisingIdRepositoryImpl;

import android.content.Context;

import ads.core.ResultCallback;

import repository.AdvertisingIdRepository;

public final class AdvertisingIdProvider {
  /**
   * Passed to callers whenever no usable id comes back.
   */
  public static final String DEFAULT_AD_ID = "00000000-0000-0000-0000-000000000000";

  public void fetchAdvertisingId(Context context, ResultCallback callback, AdvertisingIdRepository adIdRepository) {
    AdIdCallback adIdCallback = new AdIdCallback(this, callback);
    ((AdvertisingIdRepositoryImpl) adIdRepository).requestAdvertisingId(context, adIdCallback);
  }
}
