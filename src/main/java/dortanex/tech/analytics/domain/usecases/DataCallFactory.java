package dortanex.tech.analytics.domain.usecases;

import data.RequestBuilderImpl;

import repository.RequestBuilder;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * Domain use case: builds HTTP requests from a named payload via RequestBuilder.
 */
public final class DataCallFactory {

    /**
     * Must be a RequestBuilderImpl at runtime because of the casts.
     */
    final RequestBuilder requestBuilder;

    public DataCallFactory(RequestBuilder requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    /**
     * The payload is built from requestId alone and sent to the given path.
     */
    public Request createCall(String requestId, String path) {
        JSONObject jsonObject = buildPayload(requestId);
        return ((RequestBuilderImpl) requestBuilder).createRequestForUrl(path, jsonObject);
    }

    public JSONObject buildPayload(String requestId) {
        return ((RequestBuilderImpl) requestBuilder).createPayload(requestId);
    }
}
