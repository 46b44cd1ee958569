/*
 * Builds the JSON request body for an ad from its AdInfo, delegating to the repository, which must
 * be an AdRequestRepositoryImpl.
 */
package dortanex.tech.dsp.domain.usecases;

import data.AdRequestRepositoryImpl;

import ads.core.AdInfo;

import org.json.JSONObject;

import repository.AdRequestRepository;

public final class RequestExecutor {

  public JSONObject execute(AdInfo adInfo, AdRequestRepository repository) {
    return ((AdRequestRepositoryImpl) repository).buildRequestBody(adInfo);
  }
}
