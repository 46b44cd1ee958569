// Stand-in for the Mintegral SDK (com.mbridge.msdk, not served): only the members the mediation adapters call.
// Bids, interstitials, banners and native ads load from the stand-in's demand (stubs.mintegral.MintegralDemand).
package com.mbridge.msdk.out;

public class BannerSize {
    /** A size the app sets in dp. */
    public static final int DEV_SET_TYPE = 5;

    private final int width;
    private final int height;

    public BannerSize(int type, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
