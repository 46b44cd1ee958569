package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;

import ads.core.ResultCallback;

/**
 * Continues loading the ad once the layout step reports success, by loading the IFA for the given
 * activity.
 */
public final class LayoutReadyCallback extends ResultCallback {

    /**
     * Chain order: layout, then IFA, then location, then fetch.
     */
    final BaseFullscreenAd ad;

    final Activity activity;

    @Override
    public void onResult(Object o) {
        // The cast to Void means any non-null result throws ClassCastException here.
        onResult((Void) o);
    }

    public void onResult(Void v) {
        // The new listener keeps this callback, so the ad and activity stay reachable until the
        // IFA is ready.
        this.ad.loadIfa(this.activity, new IfaReadyCallback(this));
    }

    public LayoutReadyCallback(BaseFullscreenAd ad, Activity activity) {
        this.ad = ad;
        this.activity = activity;
    }
}
