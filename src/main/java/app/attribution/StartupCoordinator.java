/*
 * Runs attribution retrieval and advertising-id retrieval on two threads, and blocks the caller
 * until both finish. It then marks completion and hands both results to the listener.
 */
package app.attribution;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import app.advertising.AdIdInfo;
import app.referral.AttributionRetriever;
import app.tracking.PreferenceStore;

/**
 * Runs attribution and advertising id retrieval in parallel
 * and notifies the listener once both have finished.
 * */
public class StartupCoordinator {

    /**
     * Must be set before runStartup to receive the callback.
     */
    public StartupListener listener;

    private final AttributionRetriever attribution;
    private final Context context;
    private final AtomicBoolean completed = new AtomicBoolean(false);

    public StartupCoordinator(Context context, PreferenceStore preferenceStore) {
        this.context = context;
        this.attribution = new AttributionRetriever(context, preferenceStore);
    }

    public void runStartup() {

        // Holds the ad-id result so the anonymous thread can publish it. The join below makes that
        // write visible to this thread before the read.
        final AdIdHolder adIdHolder = new AdIdHolder();

        final Thread attributionThread = new Thread() {
            public void run() {
                Log.d("TenjinStartup", "Starting attribution retrieval");
                attribution.retrieveAttribution();
                Log.d("TenjinStartup", "Completed attribution retrieval");
            }
        };

        final Thread adIdThread = new Thread() {
            public void run() {
                Log.d("TenjinStartup", "Starting advertising id retrieval");
                try {
                    // An exception here leaves the holder's result null, and the listener receives
                    // null.
                    adIdHolder.setResult(AdIdInfo.retrieve(context));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("TenjinStartup", "Completed advertising id retrieval");
            }
        };

        // Both threads run concurrently, and the two joins make runStartup return only after both
        // end.
        try {
            adIdThread.start();
            attributionThread.start();
            adIdThread.join();
            attributionThread.join();
        } catch(Exception e) {
            Log.d("TenjinStartup", "Error on retrieving ad id + referral " + e.getLocalizedMessage());
        }

        Log.d("TenjinStartup", "Set complete");
        completed.set(true);

        if (listener != null) {
            listener.onAttributionReady(attribution, adIdHolder.getResult());
        }
    }

    /**
     * Returns the flag object itself, so a caller can keep it and poll it later.
     */
    public AtomicBoolean isCompleted() {
        return completed;
    }

    public interface StartupListener {
        void onAttributionReady(AttributionRetriever attribution, AdIdInfo adIdInfo);
    }

    private class AdIdHolder {
        private AdIdInfo result;

        public AdIdInfo getResult() {
            return result;
        }

        public void setResult(AdIdInfo result) {
            this.result = result;
        }
    }

}
