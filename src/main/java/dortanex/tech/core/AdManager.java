/*
 * Keeps one ad waterfall per namespace for each of three ad types (interstitial, banner,
 * rewarded), each in its own map, and routes load, show, status and destroy calls to the right
 * one. A single shared instance, from getInstance, holds the global settings: publisher id, custom
 * params, network meta data, consent, debug flag, banner config and listeners. loadAd creates or
 * reuses a waterfall, then gives it request params, the current listener and the global settings
 * before starting the load. initialize checks the publisher id and sends an async GET to the
 * versions endpoint. setCustomParam and setBannerConfig only reach waterfalls set up after they
 * are called, so call them early.
 */
package dortanex.tech.core;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import dortanex.tech.analytics.UnexpectedErrorService;
import dortanex.tech.core.mediation.AbstractMediationAd;
import dortanex.tech.core.mediation.InterstitialWaterfall;
import dortanex.tech.core.mediation.RewardedWaterfall;
import dortanex.tech.core.mediation.WaterfallBannerAdapter;
import dortanex.tech.AdException;
import dortanex.tech.BannerConfig;

/**
 * Main class for initialization and managing SDK's ad units
 */
public final class AdManager {

    /**
     * Log tag shared by every log line in this class.
     */
    private static final String TAG = "dortanex-core";
    /**
     * Created on the first getInstance call and returned from then on.
     */
    private static AdManager instance;

    /**
     * Read only in createBannerWaterfall, so each banner waterfall gets whatever config was set
     * when it was first created; it is null if setBannerConfig was never called.
     */
    private BannerConfig bannerConfig;

    /**
     * Each map holds at most one waterfall per namespace, so a repeated namespace reuses the
     * stored waterfall. The same namespace string can exist in all three maps at once, because
     * each type is looked up only in its own map.
     */
    private final HashMap<String, InterstitialWaterfall> interstitialWaterfalls = new HashMap<>();
    private final HashMap<String, RewardedWaterfall> rewardedWaterfalls = new HashMap<>();
    private final HashMap<String, WaterfallBannerAdapter> bannerWaterfalls = new HashMap<>();
    /**
     * Merged into every request's params by buildRequestParams. The "CABINET" entry is also passed
     * to UnexpectedErrorService in initialize and loadAd.
     */
    private final HashMap<String, String> customParams = new HashMap<>();
    /**
     * Provider name mapped to provider UUID and handed to each waterfall as network params in
     * configureWaterfall; setting the same provider name again replaces the earlier UUID.
     */
    private final HashMap<String, String> metaData = new HashMap<>();

    /**
     * Stays null until setPublisherId runs; isInitialized, isPublisherId, the early-success check
     * in initialize and the "publisherID" request param all read it.
     */
    @Nullable
    private String publisherId;

    /**
     * Starts as a default listener, so it is never null. loadAd attaches the current listener, so
     * a replacement reaches only loads started after it is set.
     */
    @NonNull
    private InterstitialListener interstitialListener = new DefaultInterstitialListener();
    @NonNull
    private RewardedListener rewardedListener = new DefaultRewardedListener();
    @NonNull
    private BannerListener bannerListener = new DefaultBannerListener();

    /**
     * Neither flag is sent anywhere when it is set; configureWaterfall copies both into a
     * waterfall just before it loads.
     */
    private boolean userConsent = false;
    private boolean debugMode = false;

    /**
     * Uses containsKey then get, and returns null and logs when the namespace has no rewarded
     * waterfall.
     */
    @Nullable
    private RewardedWaterfall getRewardedWaterfall(@NonNull String uuid) {
        if (rewardedWaterfalls.containsKey(uuid)) {
            Log.i(TAG, "Got existed rewarded watefall with ID ".concat(uuid));
            return rewardedWaterfalls.get(uuid);
        }

        Log.i(TAG, "Can not find rewarded waterfall with ID ".concat(uuid));
        return null;
    }

    @Nullable
    private WaterfallBannerAdapter getBannerWaterfall(@NonNull String uuid) {
        if (bannerWaterfalls.containsKey(uuid)) {
            Log.i(TAG, "Got existed banner watefall with ID ".concat(uuid));
            return bannerWaterfalls.get(uuid);
        }

        Log.i(TAG, "Can not find banner waterfall with ID ".concat(uuid));
        return null;
    }

    @Nullable
    private InterstitialWaterfall getInterstitialWaterfall(@NonNull String uuid) {
        if (interstitialWaterfalls.containsKey(uuid)) {
            Log.i(TAG, "Got existed interstitial watefall with ID ".concat(uuid));
            return interstitialWaterfalls.get(uuid);
        }

        Log.i(TAG, "Can not find interstitial waterfall with ID ".concat(uuid));
        return null;
    }

    /**
     * Removes the map entry only; destroyWaterfall calls the waterfall's own destroy() before
     * this.
     */
    private void destroyInterstitialWaterfall(@NonNull String uuid) {
        interstitialWaterfalls.remove(uuid);
        Log.i(TAG, "Destroyed interstitial waterfall with ID ".concat(uuid));
    }

    /**
     * The requireNonNull calls cannot fail: either the key was already present, or
     * createBannerWaterfall has just put a new non-null waterfall under it.
     */
    @NonNull
    private WaterfallBannerAdapter getOrCreateBannerWaterfall(@NonNull String uuid) {
        if (bannerWaterfalls.containsKey(uuid)) {
            Log.i(TAG, "Banner waterfall with ID ".concat(uuid).concat(" is already created."));
            return Objects.requireNonNull(getBannerWaterfall(uuid));
        }

        createBannerWaterfall(uuid);

        return Objects.requireNonNull(getBannerWaterfall(uuid));
    }

    @NonNull
    private RewardedWaterfall getOrCreateRewardedWaterfall(@NonNull String uuid) {
        if (rewardedWaterfalls.containsKey(uuid)) {
            Log.i(TAG, "Rewarded waterfall with ID ".concat(uuid).concat(" is already created."));
            return Objects.requireNonNull(getRewardedWaterfall(uuid));
        }

        createRewardedWaterfall(uuid);

        return Objects.requireNonNull(getRewardedWaterfall(uuid));
    }

    private void createRewardedWaterfall(@NonNull String uuid) {
        rewardedWaterfalls.put(uuid, new RewardedWaterfall(uuid));

        Log.i(TAG, "Created new rewarded waterfall with ID ".concat(uuid));
    }

    /**
     * The only place in this class that assigns publisherId; initialize does not set it. After it
     * is set, calling initialize again with the same id succeeds at once without a request.
     */
    void setPublisherId(@NonNull String id) {
        publisherId = id;

        Log.i(TAG, "Setted publisher ID ".concat(id));
    }

    @NonNull
    private InterstitialWaterfall getOrCreateInterstitialWaterfall(@NonNull String uuid) {
        if (interstitialWaterfalls.containsKey(uuid)) {
            Log.i(TAG, "Interstitial waterfall with ID ".concat(uuid).concat(" is already created."));
            return Objects.requireNonNull(getInterstitialWaterfall(uuid));
        }

        createInterstitialWaterfall(uuid);

        return Objects.requireNonNull(getInterstitialWaterfall(uuid));
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private void destroyRewardedWaterfall(@NonNull String uuid) {
        rewardedWaterfalls.remove(uuid);
        Log.i(TAG, "Destroyed rewarded waterfall with ID ".concat(uuid));
    }

    private void destroyBannerWaterfall(@NonNull String uuid) {
        bannerWaterfalls.remove(uuid);
        Log.i(TAG, "Destroyed banner waterfall with ID ".concat(uuid));
    }

    /**
     * Has three outcomes. If the id is non-empty and equal to the stored one, it reports success
     * with no network call. If the id is empty, it reports failure with code 10. Otherwise it
     * enqueues the request, and the result comes later from InitResponseCallback. Example: after
     * setPublisherId("p1"), initialize("p1") succeeds right away, while initialize("p2") sends a
     * new request.
     */
    public void initialize(@NonNull String publisherID, @NonNull InitializationListener listener) {
        if (!publisherID.isEmpty() && publisherID.equals(publisherId)) {
            Log.i(TAG, "SDK already initialized (" + getVersion() + ")");
            listener.onInitializeSuccess();
            return;
        }

        if (publisherID.isEmpty()) {
            Log.e(TAG, "SDK not initialized. You must set publisherID from your account.");

            listener.onInitializeFailed(
                    new AdException(10,
                            "SDK not initialized. You must set publisherID from your account."));

            return;
        }

        // The versions path is appended to the base URL, which holds only the base.
        String url = baseUrl().concat("/api/versions2.json");
        // A new client with TLS-only specs and 10-second timeouts is built on each initialize
        // call.
        OkHttpClient client = createHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // Error reporting starts before the version request is queued, so a failure inside the
        // async call can still be reported. It reads "CABINET" from the custom params, so
        // setCustomParam must come before initialize for that value to be sent.
        UnexpectedErrorService.getInstance().initialize(publisherID, customParams.get("CABINET"));

        // enqueue returns at once. The listener is called from InitResponseCallback, which gets
        // this manager, the listener and the id it should use.
        client.newCall(request).enqueue(new InitResponseCallback(this, listener, publisherID));
    }

    private void createInterstitialWaterfall(@NonNull String uuid) {
        interstitialWaterfalls.put(uuid, new InterstitialWaterfall(uuid));
        Log.i(TAG, "Created new interstitial waterfall with ID ".concat(uuid));
    }

    /**
     * String.concat in the log line throws NullPointerException on a null value, so both arguments
     * must be non-null.
     */
    public void setMetaData(String providerName, String providerUUID) {
        metaData.put(providerName, providerUUID);

        Log.i(TAG, "Setted meta data. key: ".concat(providerName).concat(". value: ".concat(providerUUID)));
    }

    /**
     * An unknown namespace gives false, since no waterfall means nothing is loading; an unknown
     * adType gives false and logs. msg is written with "interstitial" and the word is swapped for
     * the other types.
     */
    public boolean isAdLoading(int adType, String namespace) {
        AbstractMediationAd wf;
        String msg = "Check is ad loading now from interstitial waterfall with ID ".concat(namespace);
        switch (adType) {
            case DortanexCore.INTERSTITIAL:
                wf = getInterstitialWaterfall(namespace);

                if (wf != null && wf.isLoading()) {
                    Log.i(TAG, msg.concat(" — true"));
                    return true;
                }

                Log.i(TAG, msg.concat(" — false"));
                return false;
            case DortanexCore.BANNER:
                wf = getBannerWaterfall(namespace);

                if (wf != null && wf.isLoading()) {
                    Log.i(TAG, msg.replace("interstitial", "banner").concat(" — true"));
                    return true;
                }

                Log.i(TAG, msg.replace("interstitial", "banner").concat(" — false"));
                return false;
            case DortanexCore.REWARDED:
                wf = getRewardedWaterfall(namespace);

                if (wf != null && wf.isLoading()) {
                    Log.i(TAG, msg.replace("interstitial", "rewarded").concat(" — true"));
                    return true;
                }

                Log.i(TAG, msg.replace("interstitial", "rewarded").concat(" — false"));
                return false;
            default:
                Log.i(TAG, "Can not check loading ads. Undefined ad type — " + adType);
                return false;
        }
    }

    /**
     * True once setPublisherId has stored any id, even an empty one; initialize alone never makes
     * this true.
     */
    public boolean isInitialized() {
        return publisherId != null;
    }

    /**
     * Calls the waterfall's own destroy() and then removes its map entry, so a later loadAd on
     * that namespace builds a new waterfall. A missing namespace logs and returns; an unknown
     * adType does nothing.
     */
    public void destroyWaterfall(int adType, String namespace) {
        switch (adType) {
            case DortanexCore.INTERSTITIAL:
                AbstractMediationAd interstitial = getInterstitialWaterfall(namespace);

                if (interstitial == null) {
                    Log.i(TAG, "Can not destroy interstitial waterfall with ID ".concat(namespace).concat(". Does not exist"));
                    return;
                }

                interstitial.destroy();
                destroyInterstitialWaterfall(namespace);
                break;
            case DortanexCore.BANNER:
                AbstractMediationAd banner = getBannerWaterfall(namespace);

                if (banner == null) {
                    Log.i(TAG, "Can not destroy banner waterfall with ID ".concat(namespace).concat(". Does not exist"));
                    return;
                }

                banner.destroy();
                destroyBannerWaterfall(namespace);
                break;
            case DortanexCore.REWARDED:
                AbstractMediationAd rewarded = getRewardedWaterfall(namespace);

                if (rewarded == null) {
                    Log.i(TAG, "Can not destroy rewarded waterfall with ID ".concat(namespace).concat(". Does not exist"));
                    return;
                }

                rewarded.destroy();
                destroyRewardedWaterfall(namespace);
                break;
        }
    }

    /**
     * Does nothing but log when no waterfall exists for the namespace. The activity may be null
     * and is passed to the waterfall's show unchanged.
     */
    public void showAd(@Nullable Activity activity, int adType, @NonNull String namespace) {
        AbstractMediationAd waterfall;

        switch (adType) {
            case DortanexCore.INTERSTITIAL:
                Log.i(TAG, "Prepare to show ad from interstitial waterfall with ID ".concat(namespace));

                waterfall = getInterstitialWaterfall(namespace);

                if (waterfall == null) {
                    Log.i(TAG, "Can not show ad from interstitial waterfall with ID ".concat(namespace).concat(". watefall == null"));
                    return;
                }

                waterfall.show(activity);
                break;
            case DortanexCore.BANNER:
                Log.i(TAG, "Prepare to show ad from banner waterfall with ID ".concat(namespace));

                waterfall = getBannerWaterfall(namespace);

                if (waterfall == null) {
                    Log.i(TAG, "Can not show ad from banner waterfall with ID ".concat(namespace).concat(". watefall == null"));
                    return;
                }

                waterfall.show(activity);
                break;
            case DortanexCore.REWARDED:
                Log.i(TAG, "Prepare to show ad from rewarded waterfall with ID ".concat(namespace));

                waterfall = getRewardedWaterfall(namespace);

                if (waterfall == null) {
                    Log.i(TAG, "Can not show ad from rewarded waterfall with ID ".concat(namespace).concat(". watefall == null"));
                    return;
                }

                waterfall.show(activity);
                break;
        }
    }

    /**
     * The base URL of the SDK's server (or of the server that {@link ServerSetting} names). It is
     * kept Base64-encoded and decoded here with flag 0 (default).
     */
    @NonNull
    public static String baseUrl() {
        byte[] decodedBytes = Base64.decode("aHR0cHM6Ly9zZGthcGkuc3NwbmV0LnRlY2g=", 0);
        // The decoded text goes through ServerSetting.baseUrl, which returns the base that
        // initialize appends the versions path to.
        return ServerSetting.baseUrl(new String(decodedBytes));
    }

    /**
     * Uses 10-second connect, read and write timeouts, with TLS connections only (see
     * ServerSetting). A new client is built for each initialize call.
     */
    @NonNull
    private OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder()
                .connectionSpecs(ServerSetting.connectionSpecs())
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .build();
    }

    /**
     * A repeated key replaces its earlier value. Because concat is used in the log line, a null
     * key or value throws NullPointerException here.
     */
    public void setCustomParam(String key, String value) {
        customParams.put(key, value);

        Log.i(TAG, "Setted custom params key: ".concat(key).concat(". value: ".concat(value)));
    }

    public boolean getUserConsent() {
        return userConsent;
    }

    /**
     * Uses Objects.equals, so isPublisherId(null) is true while no publisher id has been set.
     */
    public boolean isPublisherId(String id) {
        return Objects.equals(id, publisherId);
    }

    /**
     * Also written to the log when initialize finds the SDK already initialized.
     */
    public String getVersion() {
        return "1.5.6";
    }

    /**
     * True only if a waterfall exists for the namespace and reports isLoaded; an unknown adType
     * returns false with no log.
     */
    public boolean canShowAd(int adType, String namespace) {
        AbstractMediationAd wf;
        String msg = "Check can show ad from interstitial waterfall with ID ".concat(namespace);
        switch (adType) {
            case DortanexCore.INTERSTITIAL:
                wf = getInterstitialWaterfall(namespace);

                if (wf != null && wf.isLoaded()) {
                    Log.i(TAG, msg.concat(" — true"));
                    return true;
                }

                Log.i(TAG, msg.concat(" — false"));
                return false;
            case DortanexCore.BANNER:
                wf = getBannerWaterfall(namespace);

                if (wf != null && wf.isLoaded()) {
                    Log.i(TAG, msg.replace("interstitial", "banner").concat(" — true"));
                    return true;
                }

                Log.i(TAG, msg.replace("interstitial", "banner").concat(" — false"));
                return false;
            case DortanexCore.REWARDED:
                wf = getRewardedWaterfall(namespace);

                if (wf != null && wf.isLoaded()) {
                    Log.i(TAG, msg.replace("interstitial", "rewarded").concat(" — true"));
                    return true;
                }

                Log.i(TAG, msg.replace("interstitial", "rewarded").concat(" — false"));
                return false;
            default:
                return false;
        }
    }

    /**
     * Affects only banner waterfalls created after this call, because the config is read only in
     * createBannerWaterfall.
     */
    public void setBannerConfig(BannerConfig bannerConfig) {
        this.bannerConfig = bannerConfig;
    }

    /**
     * Reaches waterfalls only at their next load, through configureWaterfall.
     */
    public void setDebugMode(boolean isEnabled) {
        debugMode = isEnabled;

        Log.i(TAG, "Debug mode enabled — " + isEnabled);
    }

    /**
     * Passes the current bannerConfig, which may be null, into the new waterfall.
     */
    private void createBannerWaterfall(@NonNull String uuid) {
        bannerWaterfalls.put(uuid, new WaterfallBannerAdapter(uuid, bannerConfig));
        Log.i(TAG, "Created new banner waterfall with ID ".concat(uuid));
    }

    /**
     * Re-initializes the error service on every call with the given context, even for an unknown
     * adType. It does not check isInitialized, so before setPublisherId the request params carry a
     * null "publisherID"; canLoadAd is the check for that.
     */
    public void loadAd(@Nullable Activity context, int adType, @NonNull String namespace) {
        AbstractMediationAd wf;

        UnexpectedErrorService.getInstance().initialize(context, publisherId, customParams.get("CABINET"));

        switch (adType) {
            case DortanexCore.INTERSTITIAL:
                Log.i(TAG, "Prepare to load ad from interstitial waterfall with ID ".concat(namespace));
                wf = getOrCreateInterstitialWaterfall(namespace);
                // Server params, listener and global settings are all set before load(context) is
                // called, so the waterfall has them when loading starts. If canLoad is false, only
                // the current state is logged.
                if (wf.canLoad()) {
                    wf.setServerParams(buildRequestParams("coreInterstitialUnitId", namespace));
                    wf.setListener(interstitialListener);
                    configureWaterfall(wf);
                    wf.load(context);
                } else {
                    Log.i(TAG, "Can not load ad from interstitial waterfall with ID ".concat(namespace).concat(". State: " + wf.getAdState()));
                }
                break;
            case DortanexCore.BANNER:
                Log.i(TAG, "Prepare to load ad from banner waterfall with ID ".concat(namespace));
                // Banner params use the key "coreBannerUnitId"; interstitial and rewarded use
                // their own unit-id keys, so the server can tell the ad type apart.
                WaterfallBannerAdapter bannerWaterfall = getOrCreateBannerWaterfall(namespace);
                if (bannerWaterfall.canLoad()) {
                    bannerWaterfall.setServerParams(buildRequestParams("coreBannerUnitId", namespace));
                    bannerWaterfall.setListener(bannerListener);
                    configureWaterfall(bannerWaterfall);
                    bannerWaterfall.load(context);
                } else {
                    Log.i(TAG, "Can not load ad from banner waterfall with ID ".concat(namespace).concat(". State: " + bannerWaterfall.getAdState()));
                }
                break;
            case DortanexCore.REWARDED:
                Log.i(TAG, "Prepare to load ad from rewarded waterfall with ID ".concat(namespace));
                wf = getOrCreateRewardedWaterfall(namespace);
                if (wf.canLoad()) {
                    wf.setServerParams(buildRequestParams("coreRewardedUnitId", namespace));
                    wf.setListener(rewardedListener);
                    configureWaterfall(wf);
                    wf.load(context);
                } else {
                    Log.i(TAG, "Can not load ad from rewarded waterfall waterfall with ID ".concat(namespace).concat(". State: " + wf.getAdState()));
                }
                break;
        }
    }

    /**
     * Stored only; it reaches waterfalls through configureWaterfall at their next load.
     */
    public void setUserConsent(boolean isAllowed) {
        Log.i(TAG, "Setted user consent — " + isAllowed);
        userConsent = isAllowed;
    }

    /**
     * The three global settings are pushed into each waterfall just before it loads.
     */
    private <T extends AbstractMediationAd> void configureWaterfall(@NonNull T wf) {
        // Every loadAd calls this, so each waterfall gets the consent, meta data and debug values
        // that are current when it loads.
        wf.setUserConsent(userConsent);
        wf.setNetworkParams(metaData);
        wf.setDebugMode(debugMode);
    }

    /**
     * Builds a new map for each request. customParams go in last, so a custom key with the same
     * name replaces "publisherID" or the unit-id key. Example: publisherId "p1", adUnitType
     * "coreBannerUnitId", namespace "home" and custom {CABINET: "c"} give {publisherID: p1,
     * coreBannerUnitId: home, CABINET: c}.
     */
    private HashMap<String, String> buildRequestParams(String adUnitType, String namespace) {
        HashMap<String, String> ret = new HashMap<>();

        ret.put("publisherID", publisherId);
        ret.put(adUnitType, namespace);
        ret.putAll(customParams);

        return ret;
    }

    /**
     * Clears only the map for the given type, without calling destroy() on each waterfall the way
     * destroyWaterfall does. An unknown adType does nothing.
     */
    public void destroyAllWaterfalls(int adType) {
        switch (adType) {
            case DortanexCore.INTERSTITIAL:
                Log.i(TAG, "Destroyed all interstitial waterfalls");
                interstitialWaterfalls.clear();
                break;
            case DortanexCore.BANNER:
                Log.i(TAG, "Destroyed all banner waterfalls");
                bannerWaterfalls.clear();
                break;
            case DortanexCore.REWARDED:
                Log.i(TAG, "Destroyed all rewarded waterfalls");
                rewardedWaterfalls.clear();
                break;
        }
    }

    /**
     * False when no publisher id is set or the adType is unknown. A namespace with no waterfall
     * yet returns true, since loadAd would create one; false comes only from an existing waterfall
     * whose canLoad is false.
     */
    public boolean canLoadAd(int adType, String namespace) {
        if (!isInitialized()) {
            Log.i(TAG, "Can not load ads. SDK is not initialzied");
            return false;
        }

        AbstractMediationAd wf;
        String msg = "Check can load ad from interstitial waterfall with ID ".concat(namespace);

        switch (adType) {
            case DortanexCore.INTERSTITIAL:
                wf = getInterstitialWaterfall(namespace);

                if (wf != null && !wf.canLoad()) {
                    Log.i(TAG, msg.concat(" — false"));
                    return false;
                }

                Log.i(TAG, msg.concat(" — true"));
                return true;
            case DortanexCore.BANNER:
                wf = getBannerWaterfall(namespace);

                if (wf != null && !wf.canLoad()) {
                    Log.i(TAG, msg.replace("interstitial", "banner").concat(" — false"));
                    return false;
                }

                Log.i(TAG, msg.replace("interstitial", "banner").concat(" — true"));
                return true;
            case DortanexCore.REWARDED:
                wf = getRewardedWaterfall(namespace);

                if (wf != null && !wf.canLoad()) {
                    Log.i(TAG, msg.replace("interstitial", "rewarded").concat(" — false"));
                    return false;
                }

                Log.i(TAG, msg.replace("interstitial", "rewarded").concat(" — true"));
                return true;
            default:
                Log.i(TAG, "Can not load ads. Undefined ad type — " + adType);
                return false;
        }
    }

    /**
     * The new listener is attached only at the next loadAd, so interstitial waterfalls loaded
     * before this keep the listener they were given.
     */
    public void setInterstitialListener(@NonNull InterstitialListener listener) {
        Log.i(TAG, "Setted interstitial listener");

        interstitialListener = listener;
    }

    /**
     * Like the interstitial listener, it reaches rewarded waterfalls only at their next loadAd.
     */
    public void setRewardedListener(@NonNull RewardedListener listener) {
        Log.i(TAG, "Setted rewarded listener");

        rewardedListener = listener;
    }

    /**
     * Like the other listeners, it reaches banner waterfalls only at their next loadAd.
     */
    public void setBannerListener(@NonNull BannerListener listener) {
        Log.i(TAG, "Setted banner listener");

        bannerListener = listener;
    }
}
