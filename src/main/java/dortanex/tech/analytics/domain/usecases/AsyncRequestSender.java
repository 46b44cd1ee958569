package dortanex.tech.analytics.domain.usecases;

import dortanex.tech.core.ServerSetting;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Domain use case: enqueues an HTTP call asynchronously.
 */
public final class AsyncRequestSender {

    /**
     * Each instance owns its own client, built the same way as in the other senders.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectionSpecs(ServerSetting.connectionSpecs())
            .build();

    /** Enqueues a request call asynchronously, reporting the outcome via the given callback. */
    public void enqueue(Request call, Callback resultCallback) {
        // The callback runs on a background thread, not the caller's.
        httpClient.newCall(call).enqueue(resultCallback);
    }
}
