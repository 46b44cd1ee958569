package app.concurrent;

/**
 * Runs posted tasks one after another on its own thread.
 */
public interface TaskPoster {

    /**
     * Returns at once; the task runs later, after those posted before it.
     */
    void post(Runnable task);
}
