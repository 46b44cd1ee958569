// Stand-in for the Mintegral SDK (com.mbridge.msdk, not served): only the members the mediation adapters call.
// Bids, interstitials, banners and native ads load from the stand-in's demand (stubs.mintegral.MintegralDemand).
package com.mbridge.msdk.foundation.entity;

import com.mbridge.msdk.out.Campaign;

public class CampaignEx extends Campaign {
    private String videoUrlEncode;

    public String getVideoUrlEncode() {
        return videoUrlEncode;
    }
}
