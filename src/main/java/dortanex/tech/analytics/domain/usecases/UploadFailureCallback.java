package dortanex.tech.analytics.domain.usecases;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** HTTP callback that stores failed uploads. */
public final class UploadFailureCallback implements Callback {

    final FailedEventUploader uploader;

    public UploadFailureCallback(FailedEventUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // Network failures and non-200 responses both go to the same storage path.
        uploader.storeFailure(call);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // The body is not read, so it is closed at once and the connection goes back to the pool.
        response.close();
        // Only status 200 counts as success; any other code, including other 2xx, stores the
        // payload.
        if (response.code() == 200) return;
        uploader.storeFailure(call);
    }
}
