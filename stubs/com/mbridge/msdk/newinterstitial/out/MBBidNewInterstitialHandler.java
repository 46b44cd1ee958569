// Stand-in for the Mintegral SDK (com.mbridge.msdk, not served): only the members the mediation adapters call.
// Loading and showing ads is not stood in yet: those calls throw UnsupportedOperationException.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

public class MBBidNewInterstitialHandler {
    private NewInterstitialListener listener;

    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public void playVideoMute(int mute) {
    }

    public void loadFromBid(String bidToken) {
        throw new UnsupportedOperationException("Mintegral stand-in: interstitials do not load yet");
    }

    public boolean isBidReady() {
        return false;
    }

    public void showFromBid() {
        throw new UnsupportedOperationException("Mintegral stand-in: interstitials do not show yet");
    }

    public String getCreativeIdWithUnitId() {
        return null;
    }
}
