// Stand-in for the Mintegral SDK (com.mbridge.msdk, not served): only the members the mediation adapters call.
// Bids, interstitials, banners and native ads load from the stand-in's demand (stubs.mintegral.MintegralDemand).
package com.mbridge.msdk.out;

import java.util.List;

public class NativeListener {
    public interface NativeAdListener {
        void onAdLoaded(List<Campaign> ads, int nativeType);

        void onAdLoadError(String cause);

        void onAdClick(Campaign campaign);

        void onAdFramesLoaded(List<?> frames);

        void onLoggingImpression(int adType);
    }
}
