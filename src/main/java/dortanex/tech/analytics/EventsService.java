/*
 * Builds analytics event records and hands each one to upload helpers, resending events left in
 * storage when the storage is first opened. The storage and bundle ID are static and shared by
 * every instance, and only the Context constructor sets them, so one Context-constructed instance
 * must exist before any event can go out. makeEvent also needs setPublisherID and setCabinetName
 * to have been called. It then numbers the event, fills in defaults, turns it into an HTTP request
 * via EventCallFactory and gives that to FailedEventUploader together with the shared storage.
 */
package dortanex.tech.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import data.EventStorageImpl;
import data.RequestBuilderImpl;

import java.security.SecureRandom;

import okhttp3.Request;

import dortanex.tech.analytics.domain.models.EventRequest;
import dortanex.tech.analytics.domain.usecases.EventCallFactory;
import dortanex.tech.analytics.domain.usecases.FailedEventUploader;
import dortanex.tech.analytics.domain.usecases.PendingEventSender;
import dortanex.tech.analytics.domain.usecases.StoredEventsLoader;

public class EventsService {
    @NonNull
    private final String parentRequestID;

    @NonNull
    private final String randomRequestID;

    @Nullable
    private static String bundleID;

    private static final String TAG = "dortanex-event-service";

    @Nullable
    private String cabinetName;

    @Nullable
    private String placementName;

    @Nullable
    private String adFormat;

    @Nullable
    private String publisherID;

    /**
     * Starts at 0 and is raised before each event is built, so the first event carries step 1.
     */
    private int step;

    @Nullable
    private static SharedPreferences storage;

    /**
     * A null argument is stored as "" so that makeEvent's null guard still passes, and events then
     * carry an empty cabinet name.
     */
    public void setCabinetName(@Nullable String cabinetName) {
        if (cabinetName != null) {
            this.cabinetName = cabinetName;
        } else {
            this.cabinetName = "";
        }
    }

    public void setPlacementName(@NonNull String placementName) {
        this.placementName = placementName;
    }

    public void setAdFormat(@NonNull String adFormat) {
        this.adFormat = adFormat;
    }

    public void setPublisherID(@Nullable String publisherID) {
        if (publisherID != null) {
            this.publisherID = publisherID;
        } else {
            this.publisherID = "";
        }
    }

    private void setStep(int step) {
        this.step = step;
    }

    private static void setStorage(@NonNull SharedPreferences storage) {
        EventsService.storage = storage;
    }

    private static void setBundleID(@NonNull String bundleID) {
        EventsService.bundleID = bundleID;
    }

    public EventsService(Context context) {
        // Only the first Context-constructed instance in the process sets the storage and resends
        // stored events; later instances skip both steps.
        if (EventsService.storage == null) {
            EventsService.setStorage(context.getSharedPreferences("DortanexEventStorage", Context.MODE_PRIVATE));
            sendExistedEvents();
        }

        if (EventsService.bundleID == null) {
            EventsService.setBundleID(context.getPackageName());
        }

        parentRequestID = generateRandomRequestID();
        randomRequestID = generateRandomRequestID();
    }


    /**
     * Leaves the static storage and bundle ID untouched, so this instance sends nothing unless a
     * Context-constructed instance already ran.
     */
    public EventsService() {
        parentRequestID = generateRandomRequestID();
        randomRequestID = generateRandomRequestID();
    }

    @NonNull
    private String generateRandomRequestID() {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);

        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : bytes) {
            stringBuilder.append(String.format("%02x", b));
        }

        return stringBuilder.toString();
    }

    // Resends the events that are still kept in storage.
    private void sendExistedEvents() {
        RequestBuilderImpl apiRequestBuilder = new RequestBuilderImpl();
        EventStorageImpl eventStorage = new EventStorageImpl();
        // Only the key set of the loaded map is used; each key is given, with the shared storage,
        // to its own PendingEventSender.
        for (String requestId : new StoredEventsLoader(eventStorage).loadAll(storage).keySet()) {
            new PendingEventSender(storage, requestId, eventStorage).sendPending(apiRequestBuilder);
        }
    }

    public void makeEvent(@NonNull String eventName,
                          @Nullable String requestID,
                          @NonNull String message,
                          @NonNull String networkName) {
        // Returns silently, with no log and no step change, until the publisher, cabinet and
        // bundle ID are all set.
        if (publisherID == null || bundleID == null || cabinetName == null) return;

        setStep(step + 1);
        // A missing placement or ad format is sent as the literal "undefined" rather than null.
        EventRequest request = new EventRequest(
                requestID != null ? requestID : randomRequestID,
                parentRequestID,
                placementName != null ? placementName : "undefined",
                eventName,
                adFormat != null ? adFormat : "undefined",
                step,
                message,
                networkName,
                publisherID,
                bundleID,
                cabinetName
        );
        Log.i(TAG, "Prepared event: " + request);

        RequestBuilderImpl apiRequestBuilder = new RequestBuilderImpl();
        EventStorageImpl eventStorage = new EventStorageImpl();
        EventCallFactory factory = new EventCallFactory(apiRequestBuilder);
        Request eventCall = factory.createCall(request);

        // The step has already been raised, so a skipped event leaves a gap in the step numbers.
        if (eventCall == null) return;

        // Reaching this point means bundleID is set, which only the Context constructor does, and
        // that constructor sets storage first, so storage is non-null here.
        FailedEventUploader enqueuer = new FailedEventUploader(storage, eventStorage);
        enqueuer.enqueue(eventCall);
    }

}
