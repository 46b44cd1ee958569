/*
 * Shared base for fullscreen ads: it keeps the load state that decides whether an ad may load or
 * show, builds ad requests from the config, device data, advertising id and optional location,
 * wraps ad markup in an HTML page, and relays listener and analytics events. loadAd resets the ad,
 * marks it LOADING and starts a chain of callbacks at the layout step. Callbacks such as
 * IfaLoadCallback and LocationReadyCallback store their results on this object, and
 * LocationReadyCallback ends by calling the subclass fetchAd. Subclasses supply fetching, showing,
 * the layout id and the ad type. All listener and reporter notifications are posted to the UI
 * thread.
 */
package dortanex.tech.dsp.presentation.ads;

import static dortanex.tech.core.mediation.AdLoadState.LOADED;
import static dortanex.tech.core.mediation.AdLoadState.LOADING;
import static dortanex.tech.core.mediation.AdLoadState.NOT_LOADED;
import static dortanex.tech.core.mediation.AdLoadState.SHOWING;

import data.AdDisplayRepositoryImpl;
import data.AdRequestRepositoryImpl;
import data.AdvertisingIdRepositoryImpl;
import data.MacAddressRepositoryImpl;
import data.UnitConfig;
import data.WebViewRepositoryImpl;

import ads.core.AdInfo;
import ads.core.AdResponse;
import ads.core.ApiKeys;
import ads.core.ResultCallback;
import ads.core.SslWebViewClient;
import ads.core.TouchParams;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import ki.HeaderInterceptor;
import ki.WebViewSetup;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import dortanex.tech.core.ServerSetting;
import dortanex.tech.core.mediation.AdLoadState;
import dortanex.tech.dsp.R;
import dortanex.tech.dsp.domain.usecases.AdDisplayUseCase;
import dortanex.tech.dsp.domain.usecases.AdvertisingIdProvider;
import dortanex.tech.dsp.domain.usecases.LocationPermissionChecker;
import dortanex.tech.dsp.domain.usecases.MacAddressProvider;
import dortanex.tech.dsp.domain.usecases.RequestExecutor;
import dortanex.tech.dsp.domain.usecases.DeviceLocationProvider;
import dortanex.tech.dsp.presentation.AdPresenter;
import dortanex.tech.dsp.AdConfig;
import dortanex.tech.dsp.AnalyticReporter;
import dortanex.tech.dsp.RequestInfo;
import dortanex.tech.dsp.FullscreenAdListener;

public abstract class BaseFullscreenAd
        implements FullscreenAdListener, AnalyticReporter {
    /**
     * Log tag also used by the callback classes in this package, so the whole load chain logs
     * under one tag.
     */
    final static String TAG = "dortanex-dsp";
    /**
     * Built by the field initializer, which runs before the constructor body, so the constructor
     * can hand it to both trackers.
     */
    @NonNull
    protected final OkHttpClient httpClient = createHttpClient();
    @NonNull
    protected final AdConfig adConfig;
    @NonNull
    protected final WeakReference<Activity> activity;
    /**
     * Read once per instance at construction; createAdRequest puts it in the macAddress field of
     * every request.
     */
    @NonNull
    private final String deviceAddress = new MacAddressProvider().getMacAddress(new MacAddressRepositoryImpl());
    /**
     * Clicks and impressions use separate presenters, so one tracker URL load does not share a
     * presenter with the other.
     */
    @NonNull
    private final AdPresenter trackerClick = new AdPresenter();
    @NonNull
    private final AdPresenter trackerView = new AdPresenter();
    @Nullable
    protected View view;
    @Nullable
    protected FullscreenAdListener listener;
    @Nullable
    protected RequestInfo requestInfo;
    @Nullable
    private String ifa;
    @Nullable
    private Location location;
    @Nullable
    private AnalyticReporter analyticReporter;
    /**
     * Starts as NOT_LOADED. canLoadAd and canShowAd decide from this value alone.
     */
    @NonNull
    protected AdLoadState state = AdLoadState.NOT_LOADED;
    /**
     * False until setHasConsent(true), so by default loadLocation skips the location lookup.
     */
    private boolean hasConsent = false;
    /**
     * Empty until loadAd calls setRandomRequestID; each load then gets a fresh id that is passed
     * to analytics.
     */
    @NonNull
    String randomRequestID = "";

    public BaseFullscreenAd(@NonNull AdConfig adConfig, @NonNull Activity activity) {
        this.adConfig = adConfig;
        // Held weakly so the ad does not keep a destroyed activity alive; once it is gone,
        // callbacks run on the main thread (runOnUiThread).
        this.activity = new WeakReference<>(activity);
        trackerClick.setHttpClient(httpClient);
        trackerView.setHttpClient(httpClient);
    }

    /**
     * Looks up the location only when consent was given and the permission check passes. Otherwise
     * it reports null at once, and the chain continues without a location.
     */
    void loadLocation(
            @NonNull final Activity activity,
            @NonNull final ResultCallback onLocationLoaded
    ) {
        final boolean needUpdateLocation = hasConsent && new LocationPermissionChecker()
                .hasLocationPermission(activity, new UnitConfig());

        if (!needUpdateLocation) {
            Log.i(TAG, "Skip loading location");
            onLocationLoaded.onResult(null);
            return;
        }

        new DeviceLocationProvider().fetchLocation(
                activity,
                new LocationLoadCallback(this, onLocationLoaded),
                new WebViewRepositoryImpl()
        );
    }

    /**
     * Inflates the layout only while view is null. destroyAd does not clear view, so a reload
     * after a close or failure skips this step and reports null.
     */
    private void loadLayout(
            @NonNull final Activity activity,
            @NonNull final ResultCallback onLayoutLoaded
    ) {
        final boolean needUpdateLayer = view == null;

        if (!needUpdateLayer) {
            Log.i(TAG, "Layout already loaded");
            onLayoutLoaded.onResult(null);
            return;
        }

        new AdDisplayUseCase().showAd(
                activity,
                getLayoutId(),
                new LayoutLoadCallback(this, onLayoutLoaded),
                new AdDisplayRepositoryImpl()
        );
    }

    private void reportLoadStart(String requestId) {
        this.analyticReporter.onTrackLoadStart(requestId);
    }

    public void setRandomRequestID()
    {
        this.randomRequestID = generateRandomRequestID();
    }

    @NonNull
    public String getRandomRequestID()
    {
        return this.randomRequestID;
    }

    /**
     * A labelRes of 0 means the label is not a resource, so the literal nonLocalizedLabel is used;
     * otherwise the string resource is resolved.
     */
    @NonNull
    private String getAppName(@NonNull final Activity activity) {
        final ApplicationInfo applicationInfo = activity.getApplicationInfo();
        final int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : activity.getString(stringId);
    }

    /**
     * Builds a page whose body fills the viewport and centres a single container holding the
     * markup. With a zero size the container is 100% by 100%; otherwise it gets the ad's pixel
     * size.
     */
    @NonNull
    public String getTemplate(@NonNull AdResponse response, @NonNull String adm) {
        final int adWidth = response.getWidth();
        final int adHeight = response.getHeight();

        final boolean hasZeroSize = response.hasZeroSize();
        final String styleStr = (hasZeroSize ? "width: 100%; height: 100%;" : "width: " + adWidth + "px; height: " + adHeight + "px;")
                + "display: flex; justify-content: center; align-items: center; padding: 0; border: 0; margin: 0;"
                + "position:relative;";

        // For each axis the script takes the smaller of the ad size and the body size, and it runs
        // again on every resize. For example, 320x480 in a 360x400 body gives 320 and 400.
        final String scaleJs = "(function(){"
                + "var containerWidth = " + adWidth + ";"
                + "var containerHeight = " + adHeight + ";"
                + "var container = document.getElementById('advert-container');"

                + "function handleResize() {"
                + "   var bodyWidth = document.body.clientWidth;"
                + "   var bodyHeight = document.body.clientHeight;"
                + "   container.style.width = Math.min(containerWidth, bodyWidth);"
                + "   container.style.height = Math.min(containerHeight, bodyHeight);"
                + "}"

                + "window.addEventListener('resize', handleResize);"
                + "handleResize();"

                + "})();";

        // The script is added only for a sized ad; a zero-size container already fills the body.
        final String scaleScript = hasZeroSize ? "" : "<script>"
                + scaleJs
                + "</script>";

        final String bodyStyleStr = "display: flex; justify-content: center; align-items: center;"
                + "width: 100vw; height: 100vh;"
                + "padding: 0; border: 0; margin: 0;"
                + "overflow: hidden;";

        final String headStr = "<html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,"
                + "user-scalable=no\"></head>";

        final String bodyStart = "<body style=\"" + bodyStyleStr + "\"><div id=\"advert-container\" "
                + "style=\"" + styleStr + "\">";
        final String bodyEnd = "</div>" + scaleScript + "</body></html>";

        // The markup goes in unchanged between the container's open and close tags.
        final String template = headStr + bodyStart + adm + bodyEnd;
        Log.i(TAG, "Template is ready");
        return template;
    }


    private void   reportAdLoaded(String requestId) {
        this.analyticReporter.onTrackAdLoaded(requestId);

    }

    private void   reportAdShown(String requestId) {
        this.analyticReporter.onTrackAdShown(requestId);
    }

    private void   reportAdShowFailed(String requestId, Throwable e)
    {
        this.analyticReporter.onTrackAdShowFailed(requestId, e);
    }

    /**
     * The ifa is whatever was cached at call time and may be null if loadIfa has not run. The
     * given requestId is recorded as the parent request id.
     */
    @NonNull
    public AdInfo createAdRequest(
            @NonNull final Activity activity,
            @Nullable final String requestId
    ) {
        final AdInfo adInfo = new AdInfo();
        adInfo.setPublisherId(adConfig.publisherID);
        adInfo.setUnitId(adConfig.unitID);
        adInfo.setBundleId(activity.getPackageName());
        adInfo.setAdvertisingId(ifa);
        adInfo.setUserAgent(System.getProperty("http.agent"));
        adInfo.setAppName(getAppName(activity));
        adInfo.setMacAddress(deviceAddress);
        adInfo.setParentRequestId(requestId);

        final ApiKeys apiKeys = new ApiKeys();
        apiKeys.setPlatform(adConfig.platform);
        // Sent as the sdkVersion field of the request.
        apiKeys.setSdkVersion("1.5.6");
        adInfo.setApiKeys(apiKeys);

        // Location stays null when consent or permission was missing, and then no touch params are
        // sent.
        if (location != null) {
            final TouchParams touchParams = new TouchParams();
            touchParams.update(
                    location.getLatitude(),
                    location.getLongitude(),
                    location.getAccuracy()
            );
            adInfo.setTouchParams(touchParams);
        }

        return adInfo;
    }

    /**
     * Serializes the request through RequestExecutor and POSTs it as UTF-8 JSON. The endpoint is
     * the base URL from ServerSetting.baseUrl, given the Base64-decoded constant, followed by the
     * path from the string resource.
     */
    @NonNull
    public Request createRequest(@NonNull Activity activity, @NonNull final AdInfo adInfo) {
        final JSONObject requestAd = new RequestExecutor().execute(adInfo, new AdRequestRepositoryImpl());
        byte[] data = Base64.decode("aHR0cHM6Ly9zZGthcGkuc3NwbmV0LnRlY2g=", Base64.DEFAULT);

        String baseUrl = ServerSetting.baseUrl(new String(data));
        final String endpoint = baseUrl + activity.getResources().getString(R.string.get_ad_endpoint);

        final RequestBody requestBody = RequestBody.create(
                requestAd.toString(),
                MediaType.get("application/json; charset=utf-8")
        );
        return new Request.Builder()
                .url(endpoint)
                .post(requestBody)
                .build();
    }

    /**
     * LOADING and SHOWING block a new load, so two loads cannot overlap and an ad cannot be
     * reloaded while it is on screen.
     */
    public boolean canLoadAd() {
        switch (state) {
            case NOT_LOADED:
            case LOADED:
                return true;
            default:
                return false;
        }
    }

    public boolean canShowAd() {
        return state == LOADED;
    }

    /**
     * Because LOADED is handled first, an already loaded ad only fires onAdLoaded again, with no
     * new request or id.
     */
    public void loadAd(@NonNull final Activity activity) {
        if (state == LOADED) { // попытка повторной загрузки на залоаженный слой
            Log.i(TAG, "Ad is already loaded");
            onAdLoaded();
            return;
        }

        if (!canLoadAd()) {
            return;
        }

        Log.i(TAG, "Start load ad");
        // Order matters: destroyAd sets NOT_LOADED, so LOADING must be set after it or the load
        // would look idle. The new id is created before the load-start event so analytics sees it.
        setRandomRequestID();
        destroyAd();
        setState(LOADING);
        setRequestInfo(null);
        onTrackLoadStart(this.randomRequestID);


        // Layout loading starts the chain; LayoutReadyCallback carries on once the layout is loaded.
        this.loadLayout(activity, new LayoutReadyCallback(this, activity));
    }

    public abstract void fetchAd(@NonNull Activity activity);

    public abstract void showAd(@NonNull Activity activity);

    public abstract int getAdType();

    public abstract int getLayoutId();

    /**
     * WebViewSetup.prepare always runs; a null client leaves the web view's current client in
     * place.
     */
    public void installWebView(
            @NonNull final WebView webView,
            @Nullable final SslWebViewClient webViewClient
    ) {
        WebViewSetup.prepare(webView);
        if (webViewClient == null) {
            return;
        }
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Resets only the request info and the state. The view, listener, ifa and location are kept
     * for the next load.
     */
    public void destroyAd() {
        setRequestInfo(null);
        setState(NOT_LOADED);
        Log.i(TAG, "Ad was destroyed");
    }

    /** Runs the action on the UI thread of the held activity, or on the main thread once it is gone. */
    protected void runOnUiThread(@NonNull Runnable action) {
        final Activity host = this.activity.get();
        if (host != null) {
            host.runOnUiThread(action);
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }

    /**
     * The state is set before the listener is notified, so a listener that checks canShowAd sees
     * true.
     */
    @Override
    public void onAdLoaded() {
        setState(LOADED);
        if (listener != null) {
            runOnUiThread(() -> notifyAdLoaded());
        }
    }

    /**
     * Destroying first puts the state back to NOT_LOADED, so the listener may call loadAd again
     * right away.
     */
    @Override
    public void onAdLoadFailed(Throwable error, RequestInfo requestInfo) {
        destroyAd();
        if (listener != null) {
            runOnUiThread(() -> notifyLoadFailedWithInfo(error, requestInfo));
        }
    }

    /**
     * SHOWING blocks loadAd until onAdClosed or a load failure resets the state.
     */
    @Override
    public void onAdShown() {
        setState(SHOWING);
        if (listener != null) {
            runOnUiThread(() -> notifyAdShown());
        }
    }

    /**
     * A failure while SHOWING is reported as a show failure and leaves the state as it is. Any
     * other state treats it as a load failure. The request info is captured before destroyAd
     * clears it, so the listener still receives it.
     */
    @Override
    public void onAdShowFailed(Throwable error) {
        if (state == SHOWING) {
            if (listener != null) {
                runOnUiThread(() -> notifyShowFailed(error));
            }
        } else {
            final RequestInfo info = requestInfo;
            destroyAd();
            if (listener != null) {
                runOnUiThread(() -> notifyLoadFailedWithInfo(error, info));
            }
        }
    }

    @Override
    public void onAdClicked() {
        if (listener != null) {
            runOnUiThread(() -> notifyAdClicked());
        }
    }

    /**
     * Returning to NOT_LOADED lets the next loadAd go ahead.
     */
    @Override
    public void onAdClosed() {
        destroyAd();
        if (listener != null) {
            runOnUiThread(() -> notifyAdClosed());
        }
    }

    /**
     * Each onTrack method checks the reporter when it is called and posts the matching private
     * report method to the UI thread.
     */
    @Override
    public void onTrackLoadStart(@NonNull String requestId) {
        if (this.analyticReporter != null) {
            runOnUiThread(() -> this.reportLoadStart(requestId));
        }
    }

    @Override
    public void onTrackAdLoaded(@NonNull String requestId) {
        if (this.analyticReporter != null) {
            runOnUiThread(() -> this.reportAdLoaded(requestId));
        }
    }

    @Override
    public void onTrackAdLoadFailed(@NonNull String requestId, @NonNull Throwable e) {
        if (this.analyticReporter != null) {
            runOnUiThread(() -> this.reportLoadFailed(requestId, e));
        }
    }

    @Override
    public void onTrackAdShown(@NonNull String requestId) {
        if (this.analyticReporter != null) {
            runOnUiThread(() -> this.reportAdShown(requestId));
        }
    }

    @Override
    public void onTrackAdClicked(@NonNull String requestId) {
        if (this.analyticReporter != null) {
            runOnUiThread(() -> this.reportAdClicked(requestId));
        }
    }

    @Override
    public void onTrackAdShowFailed(@NonNull String requestId, @NonNull Throwable e)
    {
        if (this.analyticReporter != null) {
            runOnUiThread(() -> this.reportAdShowFailed(requestId, e));
        }
    }

    /**
     * The notify methods run only from posts made after a non-null listener check.
     */
    private void notifyAdLoaded()
    {
        this.listener.onAdLoaded();
    }

    private void notifyAdShown()
    {
        this.listener.onAdShown();
    }

    private void notifyAdClicked()
    {
        this.listener.onAdClicked();
    }

    private void notifyAdClosed()
    {
        this.listener.onAdClosed();
    }

    private void notifyLoadFailedWithInfo(Throwable error, RequestInfo requestInfo)
    {
        this.listener.onAdLoadFailed(error, requestInfo);
    }

    private void notifyShowFailed(Throwable error)
    {
        this.listener.onAdShowFailed(error);
    }


    public void setAnalyticReporter(@Nullable AnalyticReporter reporter) {
        analyticReporter = reporter;
    }

    /**
     * A null tracker URL is ignored, so callers can pass fields that may be missing.
     */
    public void trackClick(@Nullable String clickTracker) {
        if (clickTracker == null) {
            return;
        }
        trackerClick.loadUrl(clickTracker);
    }

    public void trackView(@Nullable String impressionTracker) {
        if (impressionTracker == null) {
            return;
        }
        trackerView.loadUrl(impressionTracker);
    }

    /**
     * Read only inside loadLocation, so it must be set before loadAd to affect the location in
     * that load.
     */
    public void setHasConsent(final boolean hasConsent) {
        this.hasConsent = hasConsent;
    }

    public void setIfa(@Nullable final String ifa) {
        this.ifa = ifa;
    }

    public void setListener(@Nullable final FullscreenAdListener listener) {
        this.listener = listener;
    }

    public void setLocation(@Nullable final Location location) {
        this.location = location;
    }

    public void setRequestInfo(@Nullable final RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public void setState(@NonNull final AdLoadState state) {
        this.state = state;
    }

    public void setView(@Nullable final View view) {
        this.view = view;
    }

    /**
     * Turns 12 random bytes into two lowercase hex digits each, giving 24 characters. A Byte is
     * formatted as unsigned for %x, so -1 gives "ff" and 10 gives "0a".
     */
    @NonNull
    public String generateRandomRequestID() {
        final SecureRandom rng = new SecureRandom();
        final byte[] bytes = new byte[12];
        rng.nextBytes(bytes);
        final StringBuilder builder = new StringBuilder();
        for (int idx = 0; idx < bytes.length; ++idx) {
            builder.append(String.format("%02x", bytes[idx]));
        }
        return builder.toString();
    }

    /**
     * A cached ifa, whether from setIfa or an earlier fetch, is returned at once. Otherwise
     * IfaLoadCallback stores the fetched id before passing it on. destroyAd keeps it.
     */
    void loadIfa(
            final Activity activity,
            final ResultCallback onIfaLoaded
    ) {
        if (ifa != null) {
            Log.i(TAG, "Ifa already loaded");
            onIfaLoaded.onResult(ifa);
            return;
        }

        new AdvertisingIdProvider().fetchAdvertisingId(
                activity,
                new IfaLoadCallback(this, onIfaLoaded),
                new AdvertisingIdRepositoryImpl()
        );

    }

    /**
     * Runs from a field initializer. It sets a 10-second connect, read and write timeout, and
     * every request made through this client passes through HeaderInterceptor.
     */
    @NonNull
    private OkHttpClient createHttpClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectionSpecs(ServerSetting.connectionSpecs())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
        builder.interceptors().add(new HeaderInterceptor());
        return builder.build();
    }

    private void reportLoadFailed(String requestId, Throwable e)
    {
        this.analyticReporter.onTrackAdLoadFailed(requestId, e);
    }

    private void reportAdClicked(String requestId)
    {
        this.analyticReporter.onTrackAdClicked(requestId);
    }
}
