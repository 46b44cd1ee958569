// Stand-in for the Tenjin SDK's TenjinSDK class (not served): only the members that app.* and the
// mediation's TenjinReporter call. It keeps the events and ad impressions it was given.
package com.tenjin.android;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TenjinSDK {

    /**
     * The app stores an app can name.
     */
    public enum AppStoreType {
        googleplay,
        unspecified
    }

    /** The instance the app created, read by the mediation SDK when it has no key of its own. */
    private static TenjinSDK tenjinSDK;

    private final String apiKey;

    /** The events sent, as "name: value". */
    public final List<String> events = new ArrayList<>();

    /** The ad impressions sent. */
    public final List<JSONObject> impressions = new ArrayList<>();

    private TenjinSDK(String apiKey) {
        this.apiKey = apiKey;
    }

    /** The instance for [apiKey]: a new one when the key changes. */
    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (tenjinSDK == null || !tenjinSDK.apiKey.equals(apiKey)) {
            tenjinSDK = new TenjinSDK(apiKey);
        }
        return tenjinSDK;
    }

    /**
     * Only kept in memory; the Tenjin SDK sends events to its servers.
     */
    public void eventWithNameAndValue(String name, String value) {
        synchronized (events) {
            events.add(name + ": " + value);
        }
    }

    public void eventAdImpressionCAS(JSONObject impression) {
        synchronized (impressions) {
            impressions.add(impression);
        }
    }

    /**
     * The app store set through the SDK. No store can be set through this stand-in, so it answers
     * null and its callers fall back to the manifest.
     */
    public static AppStoreType getAppStore() {
        return null;
    }
}
