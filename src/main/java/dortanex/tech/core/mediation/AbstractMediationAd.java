package dortanex.tech.core.mediation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Objects;

import dortanex.tech.analytics.EventsService;
import dortanex.tech.analytics.ISAnalyticService;
import dortanex.tech.core.AdEventListener;
import dortanex.tech.core.AdPayload;
import dortanex.tech.AdException;
import dortanex.tech.AdapterInitializationParameters;
import dortanex.tech.AdapterParameters;
import dortanex.tech.AnalyticTracker;
import dortanex.tech.MediationInfo;
import dortanex.tech.AdapterListener;
import dortanex.tech.MediationAdapter;
import dortanex.tech.utils.SdkUtils;

/**
 * Walks the shared MediationWaterfall one adapter at a time, keyed by waterfallIndex, and keeps a
 * load state that gates show and repeated loads.
 */
public abstract class AbstractMediationAd implements AnalyticTracker, AdapterListener {
    @NonNull
    private final ISAnalyticService analyticService = new ISAnalyticService();
    @NonNull
    private EventsService eventsService;
    @NonNull
    private final String placementName;
    @Nullable
    protected AdEventListener listener;
    @NonNull
    private HashMap<String, Object> extraData;

    @NonNull
    private HashMap<String, String> networkParams;
    private int waterfallIndex;
    @Nullable
    protected WeakReference<Activity> activityRef;
    @NonNull
    private HashMap<String, String> serverParams = new HashMap<>();
    @NonNull
    private AdLoadState adState = AdLoadState.NOT_LOADED;

    private boolean userConsent = false;
    private boolean debugMode = false;

    public AbstractMediationAd(@NonNull String placementName) {
        this.eventsService = new EventsService();
        this.extraData = new HashMap<>();
        this.networkParams = new HashMap<>();
        this.waterfallIndex = 0;
        this.placementName = placementName;
        analyticService.setPlacementName(placementName);
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * A cleared weak reference passes null to loadAd here; only a never-set reference takes the
     * failure path.
     */
    private void loadFromActivityRef() {
        if (activityRef == null) {
            String message = "Can not load ad from active adapter. activity == null";
            Log.e(getLogTag(), message);
            onAdLoadFailed(new AdException(1, message));
            return;
        }
        loadAd(activityRef.get());
    }

    public void setListener(@NonNull AdEventListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        MediationAdapter adapter = getAdapter();
        if (adapter == null) {
            // Unlike show, a missing adapter here is only logged, and the state is still reset
            // below.
            String message = "Can not destroy ad from active adapter. adapter == null. waterfallIndex ==" + waterfallIndex + ". waterfallSize ==" + MediationWaterfall.getInstance().getAdapters().size();
            Log.e(getLogTag(), message);
        } else {
            destroyAdapter(adapter);
        }
        reset();
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    private boolean isDortanexAdapter() {
        MediationAdapter adapter = getAdapter();
        if (adapter == null) {
            return false;
        }
        String className = SdkUtils.getFormattedClassName(adapter.getClass());
        // The adapter class name is compared as a string, so renaming or moving that adapter class
        // turns this false everywhere it is used.
        return Objects.equals(className, "dortanex.tech.adapters.dortanex.DortanexAdapter");
    }

    @NonNull
    public HashMap<String, String> getNetworkParams() {
        return networkParams;
    }

    /**
     * Returns to the first adapter and drops extra data, but keeps serverParams, networkParams and
     * the listener.
     */
    private void reset() {
        setWaterfallIndex(0);
        setAdState(AdLoadState.NOT_LOADED);
        setExtraData(new HashMap<String, Object>());
        analyticService.reset();
    }

    public void show(final Activity activity) {
        final MediationAdapter adapter = getAdapter();
        if (adapter == null) {
            // The message is built before reset, so it names the waterfallIndex that had no adapter.
            String message = "Can not show ad from active adapter. adapter == null. waterfallIndex ==" + waterfallIndex + ". waterfallSize ==" + MediationWaterfall.getInstance().getAdapters().size();
            reset();
            onAdShowFailed(new AdException(1, message));
            return;
        }
        // With an adapter present but nothing loaded, the call returns silently without a
        // show-failed callback.
        if (!isLoaded()) {
            return;
        }
        setAdState(AdLoadState.SHOWING);
        showAdapter(activity, adapter);
    }

    public abstract void showAdapter(@Nullable Activity activity, @NonNull MediationAdapter adapter);

    public abstract void destroyAdapter(@NonNull MediationAdapter adapter);

    /**
     * Server parameters are copied last, so on a key present in both maps the server value wins.
     */
    @NonNull
    public HashMap<String, Object> getMergedParams() {
        HashMap<String, Object> mergedParams = new HashMap<>();
        mergedParams.putAll(extraData);
        mergedParams.putAll(serverParams);
        return mergedParams;
    }

    @Override
    public void onAdClosed() {
        reset();
    }

    @Override
    public void onAdLoadFailed(@NonNull AdException e) {
        /* Если это наш адаптер, то добавляем данные из ошибки в параметры плейсмента */
        if (isDortanexAdapter()) {
            setExtraData(e.getExternalInfo());
            analyticService.setRequestID(getRequestID());
        }
        // A failure at the last index (or past it, as in an empty waterfall) ends the chain; any
        // other failure moves to the next adapter and loads again. With 3 adapters, failures at 0
        // and 1 retry, and a failure at 2 resets.
        if (isLastWaterfallIndex(waterfallIndex)) {
            onWaterfallLoadFailed(e);
            return;
        }
        advanceWaterfall();
        loadFromActivityRef();
    }

    @Override
    public void onAdLoaded(@NonNull final MediationInfo mediationInfo) {
        handleMediationInfo(mediationInfo);
    }

    @Override
    public void onClicked(@NonNull MediationInfo mediationInfo) {
        analyticService.trackClick();
    }

    @Override
    public void onAdShowFailed(@NonNull AdException e) {
        // A show failure reported after SHOWING was set leaves the state alone; earlier failures
        // reset it.
        if (adState == AdLoadState.SHOWING) {
            return;
        }
        reset();
    }

    @Override
    public void onAdShown(@NonNull MediationInfo mediationInfo) {
        // Set again here because shown callbacks can come from the network independently of
        // show().
        setAdState(AdLoadState.SHOWING);
        analyticService.trackView();
    }

    /**
     * Sets the ad state.
     *
     * @param adState The ad state to be set.
     */
    private void setAdState(@NonNull AdLoadState adState) {
        this.adState = adState;
    }

    /**
     * Sets extra data for the placement.
     *
     * @param extraData The extra data to be set as a HashMap with String keys and Object values.
     */
    private void setExtraData(@NonNull HashMap<String, Object> extraData) {
        this.extraData = extraData;
    }

    /**
     * Sets the server parameters for the placement.
     *
     * @param serverParams The server parameters to be set as a HashMap with String keys and String values.
     */
    public void setServerParams(@NonNull HashMap<String, String> serverParams) {
        this.serverParams = serverParams;
    }

    /**
     * Sets the waterfall index for the placement.
     *
     * @param waterfallIndex The waterfall index to be set.
     */
    private void setWaterfallIndex(int waterfallIndex) {
        this.waterfallIndex = waterfallIndex;
    }

    public abstract void loadAdapter(@Nullable Activity activity, @NonNull MediationAdapter adapter);

    public abstract String getLogTag();

    public void setNetworkParams(@NonNull HashMap<String, String> networkParams) {
        this.networkParams = networkParams;
    }

    public boolean hasUserConsent() {
        return userConsent;
    }

    public void setUserConsent(boolean userConsent) {
        this.userConsent = userConsent;
    }

    private void loadAd(@NonNull final Activity activity) {
        final MediationAdapter adapter = getAdapter();
        if (adapter == null) {
            String message = "Can not load ad from active adapter. adapter == null. waterfallIndex ==" + waterfallIndex + ". waterfallSize ==" + MediationWaterfall.getInstance().getAdapters().size();
            onAdLoadFailed(new AdException(1, message));
            return;
        }
        // Uninitialized adapters are initialized first, and WaterfallInitListener is handed the
        // activity and adapter so loading can continue after init.
        if (adapter.isInitialized()) {
            loadAdapter(activity, adapter);
        } else {
            AdapterInitializationParameters initParams = createInitParameters(getAdapter());
            MediationWaterfall.getInstance().initAdapter(activity, initParams, waterfallIndex, new WaterfallInitListener(this, activity, adapter));
        }
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void load(final Activity activity) {
        // A loaded ad is kept as is: no reset, no new events service and no new activity.
        if (adState == AdLoadState.LOADED) {
            //если ad уже загружена, только повторно отмечаем её загруженной.
            markLoaded();
            return;
        }
        // Reset must come before initEventsService so analytics start fresh and the waterfall
        // restarts at index 0.
        reset();
        initEventsService(activity);
        setActivity(activity);
        setAdState(AdLoadState.LOADING);
        loadAd(activity);
    }

    @Nullable
    public MediationAdapter getAdapter() {
        return MediationWaterfall.getInstance().getAdapter(waterfallIndex);
    }

    public boolean isLoaded() {
        return switch (adState) {
            case LOADED -> true;
            default -> false;
        };
    }

    @NonNull
    public abstract String getAdFormat();

    private void initEventsService(Context context) {
        this.eventsService = new EventsService(context);
        this.eventsService.setAdFormat(getAdFormat());
        this.eventsService.setPlacementName(placementName);
        // Read from serverParams, so setServerParams must be called before load for these values
        // to reach events.
        this.eventsService.setCabinetName(serverParams.get("CABINET"));
        this.eventsService.setPublisherID(serverParams.get("publisherID"));
    }

    public boolean canLoad() {
        return switch (adState) {
            // LOADING and SHOWING block a new load; a loaded ad may be requested again.
            case NOT_LOADED, LOADED -> true;
            default -> false;
        };
    }

    private void handleMediationInfo(@NonNull MediationInfo mediationInfo) {
        analyticService.setMediationInfo(mediationInfo);
        // For networks whose name contains "IronSource", LOADED is only set once the request
        // registration finishes, through AdRequestCallback; others are marked loaded at once.
        if (mediationInfo.getNetworkName().contains("IronSource")) {
            analyticService.registerRequest(new AdRequestCallback(this));
        } else {
            markLoaded();
        }
    }

    public String buildLogMessage(@NonNull String message, @NonNull String error) {
        MediationAdapter adapter = getAdapter();
        if (adapter == null) {
            return message + ". Root: " + error + ". Adapter: " + "null";
        }
        return message + ". Root: " + error + ". Adapter: " + adapter.getShortName();
    }

    @Nullable
    public String getRequestID() {
        // Throws ClassCastException if the merged "requestID" value is not a String.
        return (String) getMergedParams().get("requestID");
    }

    public void trackEvent(@NonNull String eventName, @Nullable String id, @NonNull String data) {
        MediationAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        String adapterName = adapter.getShortName();
        // Only the dortanex adapter keeps the caller's tracking ID; other adapters are tracked under
        // the placement's request ID.
        if (!isDortanexAdapter()) {
            id = getRequestID();
        }
        eventsService.makeEvent(eventName, id, data, adapterName);
    }

    @NonNull
    public abstract AdapterParameters createAdapterParameters(@NonNull MediationAdapter adapter);

    public void markLoaded() {
        setAdState(AdLoadState.LOADED);
    }

    public boolean isLoading() {
        return adState == AdLoadState.LOADING;
    }

    @NonNull
    public AdLoadState getAdState() {
        return adState;
    }

    public AdPayload getAdPayload() {
        return new AdPayload(placementName);
    }

    @Override
    public void onTrackAdClicked(@Nullable String trackingID) {
        trackEvent("ad_clicked", trackingID, "");
    }

    @Override
    public void onTrackAdLoadFailed(@Nullable String trackingID, @NonNull AdException e) {
        trackEvent("ad_load_failed", trackingID, e.toJSONString());
    }

    @Override
    public void onTrackAdLoaded(@Nullable String trackingID) {
        trackEvent("ad_loaded", trackingID, "");
    }

    @Override
    public void onTrackAdShowFailed(@Nullable String trackingID, @NonNull AdException e) {
        trackEvent("ad_show_failed", trackingID, e.toJSONString());
    }

    @Override
    public void onTrackAdShown(@Nullable String trackingID) {
        trackEvent("ad_shown", trackingID, "");
    }

    @Override
    public void onTrackLoadStart(@Nullable String trackingID) {
        trackEvent("ad_start_load", trackingID, "");
    }
    
    /**
     * Creates a parameter set for adapter initialization.
     *
     * @param adapter the {@link MediationAdapter} instance that needs initialization parameters
     * @return a new {@link AdapterInitializationParameters} object containing the necessary data
     */
    public AdapterInitializationParameters createInitParameters(MediationAdapter adapter) {
        return new AdapterInitParams(this, adapter);
    }
    
    /**
     * Handles failure when the last adapter in the waterfall fails to load.
     * Resets the current state.
     *
     * @param e the {@link AdException} that caused the failure
     */
    public void onWaterfallLoadFailed(AdException e) {
        reset();
    }

    /**
     * Checks if the given waterfall index is the last one in the waterfall list.
     *
     * @param waterfallIndex the index to check
     * @return {@code true} if this is the last index, {@code false} otherwise
     */
    private boolean isLastWaterfallIndex(int waterfallIndex) {
        // An empty waterfall gives -1 here, so index 0 counts as last and the chain ends at once.
        return MediationWaterfall.getInstance().getAdapters().size() - 1 <= waterfallIndex;
    }

    private void advanceWaterfall() {
        setWaterfallIndex(waterfallIndex + 1);
    }
}
