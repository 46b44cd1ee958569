// Stand-in for the Mintegral SDK (com.mbridge.msdk, not served): only the members the mediation adapters call.
// Loading and showing ads is not stood in yet: those calls throw UnsupportedOperationException.
package com.mbridge.msdk.out;

public class BannerSize {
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
