/*
 * Lazily creates one shared instance that turns a Throwable into an "unexpected_error" event
 * through a held EventsService. initialize replaces that service and sets its publisher and
 * cabinet. Without initialize, a bare EventsService is created whose publisher ID is null, so
 * makeEvent returns and nothing is sent.
 */
package dortanex.tech.analytics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

public class UnexpectedErrorService {
    @Nullable
    private static UnexpectedErrorService singleInstance;

    @Nullable
    private EventsService eventsService;

    @NonNull
    public static UnexpectedErrorService getInstance() {
        if (UnexpectedErrorService.singleInstance == null) {
            UnexpectedErrorService.singleInstance = new UnexpectedErrorService();
        }

        return UnexpectedErrorService.singleInstance;
    }


    /**
     * The top stack frame, as text, goes in the network-name slot, or "undefined" if the trace is
     * empty. The request ID "" is kept, since makeEvent replaces only null.
     */
    public void createUnexpectedEvent(Throwable throwable) {
        String errorMessage = "Exception{" +
                ", message='" + throwable.getMessage() + '\'' +
                ", localizedMessage='" + throwable.getLocalizedMessage() + '\'' +
                ", stackTrace=" + Arrays.toString(throwable.getStackTrace()) +
                ", caused='" + throwable.getCause() + '\'' +
                '}';
        StackTraceElement[] elements = throwable.getStackTrace();
        if (this.eventsService == null) {
            this.eventsService = new EventsService();
        }

        eventsService.makeEvent(
                "unexpected_error",
                "",
                errorMessage,
                elements.length > 0 ? String.valueOf(elements[0]) : "undefined");
    }

    /**
     * The Context variant also sets up the shared storage and bundle ID on first use and resends
     * stored events.
     */
    public void initialize(Context context, String publisherId, String cabinetName) {
        eventsService = new EventsService(context);
        eventsService.setCabinetName(cabinetName);
        eventsService.setPublisherID(publisherId);
    }

    /**
     * Events from this variant go out only if a Context-constructed EventsService has already set
     * the bundle ID.
     */
    public void initialize(String publisherId, String cabinetName) {
        eventsService = new EventsService();
        eventsService.setCabinetName(cabinetName);
        eventsService.setPublisherID(publisherId);
    }
}
