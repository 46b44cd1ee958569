/*
 * Fire-and-forget OkHttp callback: onResponse closes the response so its body and connection are
 * released, and onFailure drops the error without logging or retrying.
 */
package dortanex.tech.analytics;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ResponseCloseCallback implements Callback {
    final ISAnalyticService service;


    public ResponseCloseCallback(ISAnalyticService service) {
        this.service = service;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
    }

    @Override
    public void onResponse(@NonNull Call call, Response response) {
        response.close();
    }
}
