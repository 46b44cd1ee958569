/*
 * Uploads event requests on this instance's own client and, through UploadFailureCallback, keeps
 * the JSON body of any call that fails in transport or answers with a status other than 200.
 * storeFailure reads the body back from the sent request and saves it via
 * EventStorageImpl.saveEvent with the given preferences, so storage must be an EventStorageImpl.
 */
package dortanex.tech.analytics.domain.usecases;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import data.EventStorageImpl;

import repository.EventStorage;

import java.io.IOException;
import dortanex.tech.core.ServerSetting;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Domain use case: uploads events over HTTP and stores the payloads of failed uploads.
 */
public final class FailedEventUploader {

    final SharedPreferences preferences;
    final EventStorage storage;

    /**
     * One callback serves every call made by this instance and calls back into storeFailure.
     */
    final Callback responseCallback = new UploadFailureCallback(this);
    /**
     * Each instance builds its own client, with the connection specs of ServerSetting.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectionSpecs(ServerSetting.connectionSpecs())
            .build();

    public FailedEventUploader(SharedPreferences preferences, EventStorage storage) {
        this.preferences = preferences;
        this.storage = storage;
    }

    /** Enqueues a request call asynchronously. */
    public void enqueue(Request call) {
        httpClient.newCall(call).enqueue(responseCallback);
    }

    /**
     * Runs on the callback thread; a call with no body, or one whose body cannot be read as a JSON
     * object, is dropped without being stored.
     */
    void storeFailure(@NonNull Call call) {
        RequestBody requestBody = call.request().body();
        if (requestBody == null) return;
        JSONObject jsonObject = readJson(requestBody);
        if (jsonObject == null) return;
        ((EventStorageImpl) storage).saveEvent(preferences, jsonObject);
    }

    private JSONObject readJson(RequestBody requestBody) {
        Buffer buffer = new Buffer();
        try {
            // The body is written into an in-memory buffer and parsed as UTF-8; a body like "[1]"
            // throws JSONException and yields null.
            requestBody.writeTo(buffer);
            return new JSONObject(buffer.readUtf8());
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
