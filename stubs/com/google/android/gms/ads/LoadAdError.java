// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served): only the members
// the mediation's AdMob adapter calls.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
