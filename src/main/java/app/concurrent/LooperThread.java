package app.concurrent;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A thread with a looper that runs the posted tasks in order. Once started, it takes posts at
 * once: getLooper waits until the looper is ready.
 */
public class LooperThread extends HandlerThread implements TaskPoster {
    private Handler handler;

    public LooperThread(String name) {
        super(name);
    }

    @Override
    public synchronized void post(Runnable task) {
        // Made on the first post, under the lock, so every post goes through one Handler and keeps
        // its order.
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        handler.post(task);
    }
}
