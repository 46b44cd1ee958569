/*
 * Runs the interstitial format of the mediation waterfall. loadAdapter, showAdapter and
 * destroyAdapter route a given adapter to its interstitial calls, passing this waterfall as the
 * adapter's callback listener. Adapter events therefore come back into the overrides here, which
 * log, update the superclass and then forward to the registered InterstitialListener with the
 * current ad payload.
 */
package dortanex.tech.core.mediation;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dortanex.tech.core.InterstitialListener;
import dortanex.tech.AdException;
import dortanex.tech.AdapterParameters;
import dortanex.tech.InterstitialAdapterListener;
import dortanex.tech.MediationInfo;
import dortanex.tech.MediationAdapter;
import dortanex.tech.utils.SdkUtils;

public final class InterstitialWaterfall extends AbstractMediationAd implements InterstitialAdapterListener {
    @NonNull
    @Override
    public AdapterParameters createAdapterParameters(@NonNull MediationAdapter adapter) {
        String adapterClassName = SdkUtils.getFormattedClassName(adapter.getClass());
        return new InterstitialAdapterParameters(this, adapterClassName);
    }

    @Override
    public void loadAdapter(@Nullable Activity activity, @NonNull MediationAdapter adapter) {
        // The tracker is set before loadInterstitial so it is already in place if the adapter
        // reports anything during the load.
        adapter.setAnalyticTracker(this);
        adapter.loadInterstitial(activity, this.createAdapterParameters(adapter), this);
    }

    @Override
    public void showAdapter(@Nullable Activity activity, @NonNull MediationAdapter adapter) {
        // Show builds a fresh parameter object, just as load does, rather than reusing the one
        // from the load call.
        adapter.showInterstitial(activity, this.createAdapterParameters(adapter), this);
    }

    @Override
    public void onAdClosed() {
        Log.i(this.getLogTag(), this.buildLogMessage("onInterstitialAdClosed", "onAdClosed"));
        super.onAdClosed();
        // The listener field is cast to InterstitialListener, so a listener of any other type set
        // on this waterfall would throw ClassCastException here and in the other callbacks. A null
        // listener simply skips the callback.
        if (this.listener != null) {
            ((InterstitialListener) this.listener).onInterstitialClosed(this.getAdPayload());
        }

    }

    @Override
    public void onAdShowFailed(@NonNull AdException adError) {
        String logMessage = this.buildLogMessage("onInterstitialShowFailed", "onAdShowFailed");
        Log.i(this.getLogTag(), logMessage.concat(adError.toJSONString()));
        super.onAdShowFailed(adError);
        if (this.listener != null) {
            ((InterstitialListener) this.listener).onInterstitialShowFailed(this.getAdPayload(), adError);
        }

    }

    @Override
    public void onAdShown(@NonNull MediationInfo mediationInfo) {
        // Unlike the other callbacks, this one updates the superclass before it logs.
        super.onAdShown(mediationInfo);
        Log.i(this.getLogTag(), this.buildLogMessage("onInterstitialShown", "onAdShown"));
        if (this.listener != null) {
            ((InterstitialListener) this.listener).onInterstitialShown(this.getAdPayload());
        }

    }

    @Override
    public void markLoaded() {
        Log.i(this.getLogTag(), this.buildLogMessage("onInterstitialLoaded", "onWaterfallLoaded"));
        super.markLoaded();
        if (this.listener != null) {
            ((InterstitialListener) this.listener).onInterstitialLoaded(this.getAdPayload());
        }

    }

    @Override
    public void destroyAdapter(@NonNull MediationAdapter adapter) {
        adapter.destroyInterstitial();
    }

    @Override
    public void onWaterfallLoadFailed(AdException adError) {
        // The error's JSON form is appended to the log line before the superclass and the listener
        // see the failure.
        String logMessage = this.buildLogMessage("onInterstitialLoadFail", "onWaterfallLoadFailed");
        Log.i(this.getLogTag(), logMessage.concat(adError.toJSONString()));
        super.onWaterfallLoadFailed(adError);
        if (this.listener != null) {
            ((InterstitialListener) this.listener).onInterstitialLoadFail(this.getAdPayload(), adError);
        }

    }

    public InterstitialWaterfall(@NonNull String placementName) {
        super(placementName);
    }

    @NonNull
    @Override
    public String getAdFormat() {
        return "interstitial";
    }

    @Override
    public String getLogTag() {
        return "dortanex-waterfall-interstitial";
    }
}
