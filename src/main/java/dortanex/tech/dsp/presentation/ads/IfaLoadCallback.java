/*
 * Stores the advertising id fetched for loadIfa on the ad, so later requests reuse it, then passes
 * the same id to the next callback in the load chain.
 */
package dortanex.tech.dsp.presentation.ads;

import android.util.Log;

import androidx.annotation.Nullable;

import ads.core.ResultCallback;

public final class IfaLoadCallback extends ResultCallback {

    final BaseFullscreenAd ad;
    final ResultCallback callback;

    public IfaLoadCallback(BaseFullscreenAd baseAd, ResultCallback resultCallback) {
        this.ad = baseAd;
        this.callback = resultCallback;
    }

    @Override
    public void onResult(Object obj) {
        // The result is cast to String; a null id passes through unchanged.
        onIfaLoaded((String) obj);
    }

    public void onIfaLoaded(@Nullable final String ifa) {
        ad.setIfa(ifa);
        Log.i(BaseFullscreenAd.TAG, "Ifa loaded successfully");
        this.callback.onResult(ifa);
    }
}
