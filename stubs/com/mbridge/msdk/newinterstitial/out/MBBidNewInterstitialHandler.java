// Stand-in for the Mintegral SDK (com.mbridge.msdk, not served): only the members the mediation adapters call.
// It loads the ad that a bid token of the stand-in's demand (stubs.mintegral.MintegralDemand) stands for, and
// shows it in a plain full-screen dialog; it answers on the main thread, as the SDK does.
package com.mbridge.msdk.newinterstitial.out;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import stubs.mintegral.MintegralDemand;

public class MBBidNewInterstitialHandler {
    private final Context context;
    private final MBridgeIds ids;
    private final Handler main = new Handler(Looper.getMainLooper());
    private NewInterstitialListener listener;
    private String creativeId;
    private boolean shown;

    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.context = context;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * The mute setting is ignored in this stub, unlike the Mintegral SDK, where it chooses whether
     * the interstitial's video plays muted.
     */
    public void playVideoMute(int mute) {
    }

    public void loadFromBid(String bidToken) {
        main.post(() -> {
            NewInterstitialListener listener = this.listener;
            if (listener == null) return;
            if (MintegralDemand.redeem(ids.getUnitId(), bidToken)) {
                creativeId = ids.getUnitId() + "_creative";
                listener.onLoadCampaignSuccess(ids);
                listener.onResourceLoadSuccess(ids);
            } else {
                listener.onResourceLoadFail(ids, "no fill: the bid token is not valid for unit " + ids.getUnitId());
            }
        });
    }

    public boolean isBidReady() {
        return creativeId != null && !shown;
    }

    public void showFromBid() {
        shown = true;
        main.post(() -> {
            Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            TextView ad = new TextView(context);
            ad.setText("Mintegral ad " + creativeId);
            ad.setOnClickListener(view -> {
                if (listener != null) listener.onAdClicked(ids);
            });
            dialog.setContentView(ad);
            dialog.setOnDismissListener(d -> {
                if (listener != null) listener.onAdClose(ids, new RewardInfo());
            });
            dialog.show();
            if (listener != null) listener.onAdShow(ids);
        });
    }

    public String getCreativeIdWithUnitId() {
        return creativeId;
    }
}
