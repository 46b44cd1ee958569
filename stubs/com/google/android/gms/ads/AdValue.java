// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served): only the members
// the mediation's AdMob adapter calls.
package com.google.android.gms.ads;

/** The revenue of one impression. */
public class AdValue {
    /** How exact the value is. */
    public static final int PRECISION_UNKNOWN = 0;
    public static final int PRECISION_PRECISE = 3;

    private final int precisionType;
    private final long valueMicros;

    public AdValue(int precisionType, long valueMicros) {
        this.precisionType = precisionType;
        this.valueMicros = valueMicros;
    }

    public int getPrecisionType() {
        return precisionType;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
