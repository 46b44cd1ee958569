// Stand-in for the Tenjin SDK's TenjinSDK class (not served): only the members that app.* calls.
package com.tenjin.android;

public class TenjinSDK {

    /**
     * The app stores an app can name.
     */
    public enum e_2 {
        googleplay,
        unspecified
    }

    /**
     * The app store set through the SDK. No store can be set through this stand-in, so it answers
     * null and its callers fall back to the manifest.
     */
    public static e_2 e0() {
        return null;
    }
}
