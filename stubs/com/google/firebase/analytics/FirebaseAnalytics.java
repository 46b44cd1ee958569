// Stand-in for Firebase Analytics (com.google.firebase.analytics, not served): the members the
// mediation's event logger calls; it keeps the events it was given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** The events logged, as "name: params". */
    public final List<String> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Only kept in memory; real Firebase uploads events.
     */
    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            events.add(name + ": " + params);
        }
    }
}
