// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served): only the members
// the mediation's AdMob adapter calls. An app-open ad loads when the stand-in's demand (stubs.googleads.GoogleAdsDemand)
// fills its unit, and shows as a plain text in a full-screen dialog that can be tapped; it answers on the main
// thread, as the SDK does.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import stubs.googleads.GoogleAdsDemand;

public class AppOpenAd {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final long valueMicros;
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;

    private AppOpenAd(String adUnitId, long valueMicros) {
        this.adUnitId = adUnitId;
        this.valueMicros = valueMicros;
    }

    /**
     * Context and request are ignored here and the fill comes from the demand, whereas the SDK
     * builds a network request from them.
     */
    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        main.post(() -> {
            Long value = GoogleAdsDemand.fill(adUnitId);
            if (value == null) {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
            } else {
                callback.onAdLoaded(new AppOpenAd(adUnitId, value));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    public void show(Activity activity) {
        main.post(() -> {
            Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            TextView ad = new TextView(activity);
            ad.setText("Google app-open ad of " + adUnitId);
            ad.setOnClickListener(view -> {
                if (callback != null) callback.onAdClicked();
            });
            dialog.setContentView(ad);
            dialog.setOnDismissListener(d -> {
                if (callback != null) callback.onAdDismissedFullScreenContent();
            });
            dialog.show();
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            // Each show reports a paid event marked precise with the fill value, whereas the SDK's
            // paid events can carry other precision types.
            if (paidListener != null) paidListener.onPaidEvent(new AdValue(AdValue.PRECISION_PRECISE, valueMicros));
        });
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }
}
