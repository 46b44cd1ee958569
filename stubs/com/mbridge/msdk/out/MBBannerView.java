// Stand-in for the Mintegral SDK (com.mbridge.msdk, not served): only the members the mediation adapters call.
// Loading and showing ads is not stood in yet: those calls throw UnsupportedOperationException.
package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;

public class MBBannerView extends FrameLayout {
    private BannerAdListener listener;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
    }

    public void setRefreshTime(int seconds) {
    }

    public void setAllowShowCloseBtn(boolean allow) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String bidToken) {
        throw new UnsupportedOperationException("Mintegral stand-in: banners do not load yet");
    }

    public String getCreativeIdWithUnitId() {
        return null;
    }

    public void release() {
        listener = null;
    }
}
