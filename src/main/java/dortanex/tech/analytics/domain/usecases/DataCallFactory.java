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
     * The payload is built from eventName alone and sent to the given url.
     */
    public Request createCall(String eventName, String url) {
        JSONObject jsonObject = buildPayload(eventName);
        return ((RequestBuilderImpl) requestBuilder).createRequestForUrl(url, jsonObject);
    }

    public JSONObject buildPayload(String eventName) {
        return ((RequestBuilderImpl) requestBuilder).createPayload(eventName);
    }
}
