/*
 * Declares how background work is started for a Context, with a debug-mode flag.
 */
package app.work;

import android.content.Context;

public interface WorkEnqueuer {
    void beginEnqueueingWork(Context context, boolean debugMode);
}
