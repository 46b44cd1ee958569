package dortanex.tech.analytics.domain.usecases;

import androidx.annotation.NonNull;

import data.RequestBuilderImpl;

import repository.RequestBuilder;

import okhttp3.Request;

import org.json.JSONObject;

import dortanex.tech.MediationInfo;

/**
 * Domain use case: builds mediation HTTP requests via RequestBuilder.
 */
public final class MediationCallFactory {

    /**
     * Only a RequestBuilderImpl works here; each method casts to it.
     */
    final RequestBuilder requestBuilder;

    public MediationCallFactory(RequestBuilder requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    /** Builds the mediation payload and wraps it in a request for the given path. */
    public Request createCall(String requestId, String placementName, String path, @NonNull MediationInfo mediationInfo) {
        JSONObject jsonObject = buildPayload(requestId, placementName, mediationInfo);
        // The path is passed through unchanged; the payload is built from the request id, the
        // placement name and mediationInfo.
        return ((RequestBuilderImpl) requestBuilder).createRequestForUrl(path, jsonObject);
    }

    /** Builds the mediation payload JSON. */
    public JSONObject buildPayload(String requestId, String placementName, @NonNull MediationInfo mediationInfo) {
        return ((RequestBuilderImpl) requestBuilder).createMediationPayload(requestId, placementName, mediationInfo);
    }
}
