/*
 * Kotlin suspend functions seen from Java, each taking a Continuation and returning Object, which
 * may be the coroutine-suspended marker.
 */
package app.notifications;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface SummaryNotificationHandler {

    Object clearNotificationOnSummaryClick(String notificationGroupKey, Continuation<? super Unit> continuation);

    Object updatePossibleDependentSummaryOnDismiss(int notificationId, Continuation<? super Unit> continuation);

    /**
     * Takes a summary key and a tracker-enabled flag.
     */
    Object updateSummaryNotificationAfterChildRemoved(String summaryKey, boolean isTrackerEnable, Continuation<? super Unit> continuation);

}
