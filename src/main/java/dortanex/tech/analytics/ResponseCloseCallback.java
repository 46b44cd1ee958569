package dortanex.tech.analytics;

import androidx.annotation.NonNull;

import java.io.IOException;

import li.HttpCallback;
import li.HttpRequest;
import li.HttpResponse;

/**
 * Closes each response so the connection is released; failures and response bodies are ignored.
 */
public final class ResponseCloseCallback implements HttpCallback {
    final ISAnalyticService service;


    public ResponseCloseCallback(ISAnalyticService service) {
        this.service = service;
    }

    @Override
    public void onFailure(@NonNull HttpRequest request, @NonNull IOException e) {
    }

    @Override
    public void onResponse(@NonNull HttpRequest request, HttpResponse response) {
        response.close();
    }
}
