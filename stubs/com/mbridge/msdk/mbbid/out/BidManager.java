// Stand-in for the Mintegral SDK's in-app bidding (com.mbridge.msdk, not served): only the members the mediation
// adapter calls. A bid asks the stand-in's demand (stubs.mintegral.MintegralDemand) and answers on the main thread.
package com.mbridge.msdk.mbbid.out;

import android.os.Handler;
import android.os.Looper;

import stubs.mintegral.MintegralDemand;

public class BidManager {
    private final String unitId;
    private BidListennning listener;

    public BidManager(String placementId, String unitId) {
        this.unitId = unitId;
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        new Handler(Looper.getMainLooper()).post(() -> {
            BidResponsed response = MintegralDemand.bid(unitId);
            if (response == null) {
                listener.onFailed("no fill: no bid for unit " + unitId);
            } else {
                listener.onSuccessed(response);
            }
        });
    }
}
