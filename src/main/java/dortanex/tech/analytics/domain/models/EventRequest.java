/*
 * Holds one analytics event, with every field fixed at construction. The getters return the stored
 * values, except getNetworkName and getDateTime. getNetworkName lowercases the network and
 * replaces "core" with the cabinet name. getDateTime reads the clock on each call, so it gives the
 * time of reading, not of creation. toString lists the raw fields and is what EventsService logs.
 */
package dortanex.tech.analytics.domain.models;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class EventRequest {
    @NonNull
    private final String requestID;

    @NonNull
    private final String parentRequestID;

    @NonNull
    private final String placementName;

    @NonNull
    private final String eventName;

    @NonNull
    private final String adFormat;

    /**
     * The per-instance sequence number assigned by EventsService, starting at 1.
     */
    private final int step;

    @NonNull
    private final String message;

    @NonNull
    private final String networkName;

    @NonNull
    private final String publisherID;

    @NonNull
    private final String bundleID;

    @NonNull
    private final String cabinetName;

    public EventRequest(@NonNull String requestID,
                        @NonNull String parentRequestID,
                        @NonNull String placementName,
                        @NonNull String eventName,
                        @NonNull String adFormat,
                        int step,
                        @NonNull String message,
                        @NonNull String networkName,
                        @NonNull String publisherID,
                        @NonNull String bundleID,
                        @NonNull String cabinetName) {
        this.requestID = requestID;
        this.parentRequestID = parentRequestID;
        this.placementName = placementName;
        this.eventName = eventName;
        this.adFormat = adFormat;
        this.step = step;
        this.message = message;
        this.networkName = networkName;
        this.publisherID = publisherID;
        this.bundleID = bundleID;
        this.cabinetName = cabinetName;
    }

    /**
     * Each call reads the current time in the default zone and locale. The offset fix assumes the
     * string ends in four offset digits, so a UTC zone's +0000 becomes +00:00.
     */
    public String getDateTime() {
        TimeZone timeZone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();

        Calendar calendar = Calendar.getInstance(timeZone);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", locale);
        dateFormat.setTimeZone(timeZone);

        String formattedTimezone = dateFormat.format(calendar.getTime());

        // Puts a colon into the zone offset, e.g. +0300 becomes +03:00.
        return formattedTimezone.substring(0, formattedTimezone.length() - 2) + ":" +
                formattedTimezone.substring(formattedTimezone.length() - 2);
    }

    @NonNull
    public String getNetworkName() {
        // Lowercasing uses the default locale, so "Core" and "CORE" match. With cabinet name
        // "Main", the result is "main"; with network "AdNet", it is "adnet".
        if (Objects.equals(networkName.toLowerCase(), "core")) {
            return cabinetName.toLowerCase();
        } else {
            return networkName.toLowerCase();
        }
    }

    @NonNull
    public String getAdFormat() {
        return adFormat;
    }

    @NonNull
    public String getBundleID() {
        return bundleID;
    }

    @NonNull
    public String getCabinetName() {
        return cabinetName;
    }

    @NonNull
    public String getEventName() {
        return eventName;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @NonNull
    public String getParentRequestID() {
        return parentRequestID;
    }

    @NonNull
    public String getPlacementName() {
        return placementName;
    }

    @NonNull
    public String getPublisherID() {
        return publisherID;
    }

    @NonNull
    public String getRequestID() {
        return requestID;
    }

    public int getStep() {
        return step;
    }

    @Override
    @NonNull
    public String toString() {
        return "EventRequest{" +
                "requestID='" + requestID + '\'' +
                ", parentRequestID='" + parentRequestID + '\'' +
                ", placementName='" + placementName + '\'' +
                ", eventName='" + eventName + '\'' +
                ", adFormat='" + adFormat + '\'' +
                ", step=" + step +
                ", message='" + message + '\'' +
                ", networkName='" + networkName + '\'' +
                ", publisherID='" + publisherID + '\'' +
                ", bundleID='" + bundleID + '\'' +
                ", cabinetName='" + cabinetName + '\'' +
                '}';
    }
}
