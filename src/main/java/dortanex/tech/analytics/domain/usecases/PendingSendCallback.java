package dortanex.tech.analytics.domain.usecases;

import androidx.annotation.NonNull;

import data.EventStorageImpl;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** HTTP callback that removes the stored event on success. */
public final class PendingSendCallback implements Callback {

    final PendingEventSender sender;

    public PendingSendCallback(PendingEventSender sender) {
        this.sender = sender;
    }

    /**
     * Nothing is done on network failure, so the stored event remains for a later retry.
     */
    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {}

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // The body is not read, so it is closed at once and the connection goes back to the pool.
        response.close();
        // Only an exact 200 removes the entry; any other status leaves it stored.
        if (response.code() == 200) {
            ((EventStorageImpl) sender.storage).removeEvent(sender.preferences, sender.preferenceKey);
        }
    }
}
