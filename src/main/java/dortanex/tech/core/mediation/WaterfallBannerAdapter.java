/*
 * Runs a banner waterfall over mediation adapters: load and show are passed to each adapter with a
 * fresh parameter object naming this waterfall, and the adapter reports back to this object as its
 * listener and analytics tracker. Each outcome is logged, handed to the base class, then forwarded
 * to the optional banner listener with the current ad payload. A listener set through the general
 * AdEventListener overload must be a BannerListener.
 */
package dortanex.tech.core.mediation;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dortanex.tech.core.AdEventListener;
import dortanex.tech.core.BannerListener;
import dortanex.tech.AdException;
import dortanex.tech.BannerAdapterListener;
import dortanex.tech.BannerAdapterParameters;
import dortanex.tech.BannerConfig;
import dortanex.tech.MediationInfo;
import dortanex.tech.MediationAdapter;
import dortanex.tech.utils.SdkUtils;

/**
 * Banner waterfall step that forwards adapter callbacks to an optional BannerListener.
 */
public final class WaterfallBannerAdapter extends AbstractMediationAd implements BannerAdapterListener {

    @Nullable private BannerListener bannerListener;

    private final BannerConfig config;

    public WaterfallBannerAdapter(String placementName, BannerConfig config) {
        super(placementName);
        this.config = config;
    }

    public BannerConfig getBannerConfig() {
        return config;
    }

    @Override public String getLogTag() {
        return "dortanex-waterfall-banner";
    }

    /**
     * The cast lets null through but throws ClassCastException for any listener that is not a
     * BannerListener.
     */
    @Override public void setListener(@Nullable AdEventListener listener) {
        setListener((BannerListener) listener);
    }

    public void setListener(@Nullable BannerListener listener) {
        this.bannerListener = listener;
    }

    /**
     * Teardown goes through the adapter's banner call; the adapter's other ads stay.
     */
    @Override public void destroyAdapter(@NonNull MediationAdapter adapter) {
        adapter.destroyBanner();
    }

    @Override public void loadAdapter(
            @Nullable Activity activity,
            @NonNull MediationAdapter adapter) {
        BannerAdapterParameters adapterParameters = createAdapterParameters(adapter);
        // The tracker is set before loadBanner starts, so it is already in place for anything the
        // load reports.
        adapter.setAnalyticTracker(this);
        adapter.loadBanner(activity, adapterParameters, this);
    }

    @Override public void showAdapter(
            @Nullable Activity activity,
            @NonNull MediationAdapter adapter) {
        adapter.showBanner(activity, createAdapterParameters(adapter), this);
    }

    @Override public void markLoaded() {
        Log.i(getLogTag(), buildLogMessage("onBannerLoaded", "onWaterfallLoaded"));
        super.markLoaded();
        // Copying the field to a local means the null check and the call use the same listener
        // even if setListener runs in between.
        BannerListener listener = this.bannerListener;
        if (listener != null) {
            listener.onAdLoaded(getAdPayload());
        }
    }

    @Override public void onAdShowFailed(@NonNull AdException adException) {
        // The cause is set first so the exception already carries it when it is logged, passed to
        // the base class and sent to the listener.
        adException.setCaused("BannerWaterfall");
        Log.i(getLogTag(),
                buildLogMessage("onBannerShowFailed", "onAdShowFailed").concat(adException.toJSONString()));
        super.onAdShowFailed(adException);
        BannerListener listener = this.bannerListener;
        if (listener != null) {
            listener.onAdShowFailed(getAdPayload(), adException);
        }
    }

    @Override public void onAdShown(@NonNull MediationInfo mediationInfo) {
        super.onAdShown(mediationInfo);
        Log.i(getLogTag(), buildLogMessage("onBannerShown", "onAdShown"));
        BannerListener listener = this.bannerListener;
        if (listener != null) {
            listener.onAdShown(getAdPayload());
        }
    }

    @Override public void onImpression(MediationInfo mediationInfo) {
        // An impression reaches the listener through the same onAdShown callback as a show, but
        // unlike onAdShown it does not call the base class.
        Log.i(getLogTag(), buildLogMessage("onBannerShown", "onImpression"));
        BannerListener listener = this.bannerListener;
        if (listener != null) {
            listener.onAdShown(getAdPayload());
        }
    }

    @NonNull @Override public String getAdFormat() {
        return "banner";
    }

    /**
     * The waterfall's failure reaches the listener as a load failure, tagged with the same cause as
     * show failures.
     */
    @Override public void onWaterfallLoadFailed(AdException e) {
        e.setCaused("BannerWaterfall");
        Log.i(getLogTag(), buildLogMessage("onBannerLoadFail", "onWaterfallLoadFailed")
                .concat(e.toJSONString()));
        super.onWaterfallLoadFailed(e);
        BannerListener listener = this.bannerListener;
        if (listener != null) {
            listener.onAdLoadFailed(getAdPayload(), e);
        }
    }

    @NonNull @Override public BannerAdapterParameters createAdapterParameters(
            @NonNull MediationAdapter adapter) {
        // Each call builds a new parameter object from the adapter's formatted class name, so load
        // and show each get their own instance.
        String adapterClassName = SdkUtils.getFormattedClassName(adapter.getClass());
        return new WaterfallBannerParameters(this, adapterClassName);
    }
}
