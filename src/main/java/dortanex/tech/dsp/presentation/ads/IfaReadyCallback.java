package dortanex.tech.dsp.presentation.ads;

import ads.core.ResultCallback;

/**
 * Bridges the loaded IFA to loading the location for the ad being loaded.
 */
public final class IfaReadyCallback extends ResultCallback {
    /**
     * The previous step, kept to reach the ad and activity of the chain.
     */
    final LayoutReadyCallback holder;

    @Override
    public void onResult(Object o) {
        // A result that is not a String throws ClassCastException here; null passes.
        this.onIfaReady((String) o);
    }

    /**
     * The IFA passed in is not used; the ready signal alone starts the location load.
     */
    public void onIfaReady(String ifa) {
        this.holder.ad.loadLocation(this.holder.activity, new LocationReadyCallback(this));
    }

    public IfaReadyCallback(LayoutReadyCallback holder) {
        this.holder = holder;
    }
}
