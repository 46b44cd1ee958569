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

    /** Builds the mediation payload and wraps it in a request for the given url. */
    public Request createCall(String eventName, String providerName, String url, @NonNull MediationInfo mediationInfo) {
        JSONObject jsonObject = buildPayload(eventName, providerName, mediationInfo);
        // The url is passed through unchanged; the payload is built from the event and provider
        // names and mediationInfo.
        return ((RequestBuilderImpl) requestBuilder).createRequestForUrl(url, jsonObject);
    }

    /** Builds the mediation payload JSON. */
    public JSONObject buildPayload(String eventName, String providerName, @NonNull MediationInfo mediationInfo) {
        return ((RequestBuilderImpl) requestBuilder).createMediationPayload(eventName, providerName, mediationInfo);
    }
}
