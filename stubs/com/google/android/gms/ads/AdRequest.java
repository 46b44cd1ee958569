// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served): only the members
// the mediation's AdMob adapter calls.
package com.google.android.gms.ads;

public class AdRequest {
    /** The codes of a failed load. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
