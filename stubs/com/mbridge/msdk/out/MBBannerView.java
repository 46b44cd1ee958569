// Stand-in for the Mintegral SDK (com.mbridge.msdk, not served): only the members the mediation adapters call.
// The banner loads the ad that a bid token of the stand-in's demand (stubs.mintegral.MintegralDemand) stands for,
// shows it as a plain text that can be tapped, and logs its impression once it is on screen; it answers on the
// main thread, as the SDK does.
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import stubs.mintegral.MintegralDemand;

public class MBBannerView extends FrameLayout {
    private BannerAdListener listener;
    private MBridgeIds ids;
    private String creativeId;
    private boolean impressionLogged;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    /**
     * Ignored here, so the banner never refreshes; the SDK reloads it on that interval.
     */
    public void setRefreshTime(int seconds) {
    }

    /**
     * Ignored; no close button is ever shown.
     */
    public void setAllowShowCloseBtn(boolean allow) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String bidToken) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (!MintegralDemand.redeem(ids.getUnitId(), bidToken)) {
                listener.onLoadFailed(ids, "no fill: the bid token is not valid for unit " + ids.getUnitId());
                return;
            }
            creativeId = ids.getUnitId() + "_creative_" + bidToken.substring(0, 8);
            TextView ad = new TextView(getContext());
            ad.setText("Mintegral banner " + creativeId);
            ad.setGravity(Gravity.CENTER);
            ad.setBackgroundColor(Color.rgb(255, 214, 102));
            ad.setTextColor(Color.BLACK);
            ad.setOnClickListener(view -> {
                if (listener != null) listener.onClick(ids);
            });
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onLoadSuccessed(ids);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (creativeId != null && !impressionLogged && listener != null) {
            impressionLogged = true;
            listener.onLogImpression(ids);
        }
    }

    public String getCreativeIdWithUnitId() {
        return creativeId;
    }

    public void release() {
        listener = null;
        removeAllViews();
    }
}
