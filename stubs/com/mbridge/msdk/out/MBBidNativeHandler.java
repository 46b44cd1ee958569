// Stand-in for the Mintegral SDK (com.mbridge.msdk, not served): only the members the mediation adapters call.
// It loads the native ad that a bid token of the stand-in's demand (stubs.mintegral.MintegralDemand) stands for
// (one campaign with plain texts), makes the registered views open it on a tap and logs the impression when they
// are registered; it answers on the main thread, as the SDK does.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.mintegral.MintegralDemand;

public class MBBidNativeHandler {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String unitId;
    private NativeListener.NativeAdListener listener;
    private String creativeId;

    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
        unitId = String.valueOf(properties.get("unit_id"));
    }

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("placement_id", placementId);
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void bidLoad(String bidToken) {
        main.post(() -> {
            if (listener == null) return;
            if (!MintegralDemand.redeem(unitId, bidToken)) {
                listener.onAdLoadError("no fill: the bid token is not valid for unit " + unitId);
                return;
            }
            creativeId = unitId + "_creative_" + bidToken.substring(0, 8);
            listener.onAdLoaded(Collections.singletonList(new Campaign("Native ad " + creativeId,
                    "An app that Mintegral's demand advertises", "Install", 4.5, 12500, "com.example.advertised")), 0);
        });
    }

    public void registerView(View view, List<View> clickableViews, Campaign campaign) {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> {
                if (listener != null) listener.onAdClick(campaign);
            });
        }
        main.post(() -> {
            if (listener != null) listener.onLoggingImpression(0);
        });
    }

    public void unregisterView(View view, List<View> clickableViews, Campaign campaign) {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(null);
        }
    }

    public String getCreativeIdWithUnitId() {
        return creativeId;
    }

    public void bidRelease() {
        listener = null;
    }
}
