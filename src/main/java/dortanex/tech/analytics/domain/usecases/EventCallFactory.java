package dortanex.tech.analytics.domain.usecases;

import data.RequestBuilderImpl;

import repository.RequestBuilder;

import okhttp3.Request;

import org.json.JSONObject;

import dortanex.tech.analytics.domain.models.EventRequest;

/**
 * Domain use case: builds event HTTP requests via RequestBuilder.
 */
public final class EventCallFactory {

    /**
     * Held as the interface but cast to RequestBuilderImpl on every use, so any other
     * implementation fails with ClassCastException.
     */
    final RequestBuilder requestBuilder;

    public EventCallFactory(RequestBuilder requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    /** Builds the request; returns null when no payload is built. */
    public Request createCall(EventRequest eventRequest) {
        JSONObject jsonObject = buildPayload(eventRequest);
        // A null payload yields a null request, so callers must check before enqueueing.
        if (jsonObject == null) return null;
        return ((RequestBuilderImpl) requestBuilder).createEventRequest(jsonObject);
    }

    /** Builds the event JSON payload (may be null). */
    public JSONObject buildPayload(EventRequest eventRequest) {
        return ((RequestBuilderImpl) requestBuilder).createEventPayload(eventRequest);
    }
}
