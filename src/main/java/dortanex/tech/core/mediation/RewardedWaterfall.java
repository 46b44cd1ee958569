/*
 * Runs the rewarded format of the mediation waterfall in the same way as the interstitial one.
 * loadAdapter, showAdapter and destroyAdapter route an adapter to its rewarded calls, with this
 * object passed as the adapter's listener. Adapter events come back into the overrides here, which
 * log, update the superclass where they call super, and then forward to the registered
 * RewardedListener with the current ad payload. Errors are tagged with the RewardedWaterfall cause
 * before they are logged or forwarded.
 */
package dortanex.tech.core.mediation;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dortanex.tech.core.RewardedListener;
import dortanex.tech.AdException;
import dortanex.tech.AdapterParameters;
import dortanex.tech.MediationInfo;
import dortanex.tech.RewardedAdapterListener;
import dortanex.tech.MediationAdapter;
import dortanex.tech.utils.SdkUtils;

public final class RewardedWaterfall extends AbstractMediationAd implements RewardedAdapterListener {
    @NonNull
    @Override
    public AdapterParameters createAdapterParameters(@NonNull MediationAdapter adapter) {
        String adapterClassName = SdkUtils.getFormattedClassName(adapter.getClass());
        return new RewardedAdapterParameters(this, adapterClassName);
    }

    @Override
    public void loadAdapter(@Nullable Activity activity, @NonNull MediationAdapter adapter) {
        // The analytic tracker is set before loadRewarded so it is in place for anything the
        // adapter reports during the load.
        adapter.setAnalyticTracker(this);
        adapter.loadRewarded(activity, this.createAdapterParameters(adapter), this);
    }

    @Override
    public void showAdapter(@Nullable Activity activity, @NonNull MediationAdapter adapter) {
        adapter.showRewarded(activity, this.createAdapterParameters(adapter), this);
    }

    @Override
    public void onAdClosed() {
        Log.i(this.getLogTag(), this.buildLogMessage("onRewardedClosed", "onAdClosed"));
        super.onAdClosed();
        // A null listener skips the callback. A listener of any type other than RewardedListener
        // would throw ClassCastException at this cast and at each cast below.
        if (this.listener != null) {
            ((RewardedListener) this.listener).onRewardedClosed(this.getAdPayload());
        }

    }

    @Override
    public void onAdShowFailed(@NonNull AdException adError) {
        // The error object is changed in place, so the superclass and the listener both receive it
        // with the cause already set.
        adError.setCaused("RewardedWaterfall");
        String logMessage = this.buildLogMessage("onRewardedShowFailed", "onAdShowFailed");
        Log.i(this.getLogTag(), logMessage.concat(adError.toJSONString()));
        super.onAdShowFailed(adError);
        if (this.listener != null) {
            ((RewardedListener) this.listener).onRewardedShowFailed(this.getAdPayload(), adError);
        }

    }

    @Override
    public void onAdShown(@NonNull MediationInfo mediationInfo) {
        super.onAdShown(mediationInfo);
        Log.i(this.getLogTag(), this.buildLogMessage("onRewardedShown", "onAdShown"));
        if (this.listener != null) {
            ((RewardedListener) this.listener).onRewardedShown(this.getAdPayload());
        }

    }

    /**
     * The reward and video-progress callbacks only log and forward. They make no superclass call,
     * so none of the superclass state is touched by them.
     */
    @Override
    public void onUserRewarded() {
        Log.i(this.getLogTag(), this.buildLogMessage("onUserRewarded", "onUserRewarded"));
        if (this.listener != null) {
            ((RewardedListener) this.listener).onUserRewarded(this.getAdPayload());
        }

    }

    @Override
    public void onVideoCompleted() {
        Log.i(this.getLogTag(), this.buildLogMessage("onRewardedVideoCompleted", "onVideoCompleted"));
        if (this.listener != null) {
            ((RewardedListener) this.listener).onRewardedVideoCompleted(this.getAdPayload());
        }

    }

    @Override
    public void onVideoStarted() {
        Log.i(this.getLogTag(), this.buildLogMessage("onRewardedVideoStarted", "onVideoStarted"));
        if (this.listener != null) {
            ((RewardedListener) this.listener).onRewardedVideoStarted(this.getAdPayload());
        }

    }

    @Override
    public void markLoaded() {
        Log.i(this.getLogTag(), this.buildLogMessage("onRewardedLoaded", "onWaterfallLoaded"));
        // The listener hears about the load only after the superclass has recorded it.
        super.markLoaded();
        if (this.listener != null) {
            ((RewardedListener) this.listener).onRewardedLoaded(this.getAdPayload());
        }

    }

    @Override
    public void destroyAdapter(@NonNull MediationAdapter adapter) {
        adapter.destroyRewarded();
    }

    @Override
    public void onWaterfallLoadFailed(AdException adError) {
        // Load failures get the same RewardedWaterfall cause as show failures, set before logging
        // and before the error is handed on.
        adError.setCaused("RewardedWaterfall");
        String logMessage = this.buildLogMessage("onRewardedLoadFail", "onWaterfallLoadFailed");
        Log.i(this.getLogTag(), logMessage.concat(adError.toJSONString()));
        super.onWaterfallLoadFailed(adError);
        if (this.listener != null) {
            ((RewardedListener) this.listener).onRewardedLoadFail(this.getAdPayload(), adError);
        }

    }

    public RewardedWaterfall(@NonNull String placementName) {
        super(placementName);
    }

    @NonNull
    @Override
    public String getAdFormat() {
        return "rewarded";
    }

    @Override
    public String getLogTag() {
        return "dortanex-waterfall-rewarded";
    }
}
