/*
 * Holds one queued request, with its params map, endpoint, date and numeric id, as mutable fields
 * that QueueEventDaoImpl reads when inserting and fills through the setters when loading rows.
 */
package app.tracking;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.Map;

public class QueueEvent {

    /**
     * Stays 0 until set; the insert statement sends 0 as NULL for the id column.
     */
    private int eventId;
    @NonNull
    private Map<String, String> params;
    @NonNull
    private String endpoint;
    @NonNull
    private Date date;


    /**
     * Leaves every field unset, so params, endpoint and date are null until their setters run,
     * despite the NonNull marks.
     */
    public QueueEvent() {

    }

    @NonNull
    public Date getDate() {
        return date;
    }

    @NonNull
    public String getEndpoint() {
        return endpoint;
    }

    public int getEventId() {
        return eventId;
    }

    @NonNull
    public Map<String, String> getParams() {
        return params;
    }

    public void setDate(@NonNull Date newDate) {
        date = newDate;
    }

    public void setEndpoint(@NonNull String newEndpoint) {
        endpoint = newEndpoint;
    }

    public void setEventId(int newEventId) {
        eventId = newEventId;
    }

    public void setParams(@NonNull Map<String, String> newParams) {
        params = newParams;
    }
}
