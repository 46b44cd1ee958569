// Stand-in for the Mintegral SDK (com.mbridge.msdk, not served): only the members the mediation adapters call.
// Loading and showing ads is not stood in yet: those calls throw UnsupportedOperationException.
package com.mbridge.msdk.foundation.entity;

import com.mbridge.msdk.out.Campaign;

public class CampaignEx extends Campaign {
    private String videoUrlEncode;

    public String getVideoUrlEncode() {
        return videoUrlEncode;
    }
}
