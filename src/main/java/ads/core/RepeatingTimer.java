package ads.core;

import android.os.Handler;
import android.os.Looper;

/**
 * A countdown on the main thread: every interval it calls onTick with the time left; when the
 * duration is over it calls onFinish, or, repeating, onRepeat and starts over. stop pauses it,
 * restart resumes a paused one, reset stops it and winds it back.
 */
public abstract class RepeatingTimer {
    /**
     * Posts on the main looper, so every callback runs on the main thread whichever thread starts
     * the timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private final long interval;
    private final long duration;
    private final boolean repeat;
    private long remaining;
    private boolean started;
    private boolean running;

    public RepeatingTimer(long interval, long duration) {
        this(interval, duration, false);
    }

    public RepeatingTimer(long interval, long duration, boolean repeat) {
        this.interval = interval;
        this.duration = duration;
        this.repeat = repeat;
        this.remaining = duration;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public abstract void onRepeat();

    /**
     * Resets first, so a second start begins a full duration again instead of posting a second
     * tick.
     */
    public void start() {
        reset();
        started = true;
        restart();
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void restart() {
        // Only a started, paused timer resumes; called while running it posts nothing, so ticks
        // never double.
        if (started && !running) {
            running = true;
            handler.postDelayed(tick, interval);
        }
    }

    public void reset() {
        stop();
        started = false;
        remaining = duration;
    }

    private void tick() {
        // Example: duration 1000 and interval 300 tick with 700, 400 and 100; the fourth tick
        // reaches -200 and finishes or repeats.
        remaining -= interval;
        if (remaining > 0) {
            onTick(remaining);
        } else if (repeat) {
            remaining = duration;
            onRepeat();
        } else {
            running = false;
            started = false;
            onFinish();
            return;
        }
        // A stop called inside onTick or onRepeat clears running, so no further tick is posted.
        if (running) {
            handler.postDelayed(tick, interval);
        }
    }
}
