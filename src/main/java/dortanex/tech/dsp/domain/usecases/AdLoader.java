/*
 * Turns an OkHttp response into an AdResponse, which may be null, by delegating to the repository,
 * which must be an AdRequestRepositoryImpl.
 */
package dortanex.tech.dsp.domain.usecases;

import data.AdRequestRepositoryImpl;

import androidx.annotation.Nullable;

import ads.core.AdResponse;

import okhttp3.Response;

import repository.AdRequestRepository;

public final class AdLoader {
  @Nullable
  public AdResponse loadAd(Response response, AdRequestRepository adRepository) {
    return ((AdRequestRepositoryImpl) adRepository).parseResponse(response);
  }
}
