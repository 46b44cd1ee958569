/*
 * Declares queued-event storage: insert returning an id, delete by event, date and params lookups,
 * and pruning by date.
 */
package app.tracking;

import java.util.Date;
import java.util.List;

public interface QueueEventDao {

    long insert(QueueEvent event);

    void delete(QueueEvent event);

    List<QueueEvent> getEventsSince(Date dateStamp);

    List<QueueEvent> getEventsByParams(String paramsStr);

    void deleteBefore(Date dateStamp);
}
