/*
 * Keeps one shared registry of mediation adapters, built by reflection from a fixed list of class
 * names and filtered against version info from the server config. Each adapter is addressed by its
 * index in that registry (netId), so an index depends on which classes loaded and passed the
 * version check. initAdapter starts an adapter's initialization only when none is pending for that
 * netId, queues every caller in pendingListeners, and the adapter's callback passes the result to
 * all queued listeners before clearing the queue. loadAdapters has to run first, since the
 * registry starts empty.
 */
package dortanex.tech.core.mediation;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import config.AdapterVersionInfo;
import config.ServerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import dortanex.tech.AdException;
import dortanex.tech.AdapterInitializationListener;
import dortanex.tech.AdapterInitializationParameters;
import dortanex.tech.MediationAdapter;
import dortanex.tech.utils.SdkUtils;

public final class MediationWaterfall {

    private static final String LOG_TAG = "dortanex-waterfall";

    /**
     * The order of this list sets the order of the registry and therefore which netId each loaded
     * adapter gets.
     */
    private final static List<String> ADAPTER_CLASS_NAMES = Arrays.asList(
            "dortanex.tech.adapters.dortanex.DortanexAdapter",
            "dortanex.tech.adapters.applovin.ApplovinAdapter",
            "dortanex.tech.adapters.ironsource.IronSourceAdapter",
            "dortanex.tech.adapters.yandex.YandexAdapter",
            "dortanex.tech.adapters.mintegral.MintegralAdapter",
            "dortanex.tech.adapters.appnext.AppnextAdapter"
    );

    /**
     * Created lazily by getInstance on first use.
     */
    @Nullable
    private static MediationWaterfall instance = null;

    /**
     * Loaded adapters in list order; the index into this list is the netId used by every other
     * method.
     */
    private final List<MediationAdapter> adapters = new ArrayList<>();
    /**
     * A key is present only while that netId's initialization is pending; its list holds every
     * listener waiting for the result.
     */
    private final HashMap<Integer, ArrayList<AdapterInitializationListener>> pendingListeners = new HashMap<>();

    @Nullable
    private MediationAdapter loadAdapter(String className) {
        MediationAdapter result = null;
        try {
            result = (MediationAdapter) Class.forName(className).newInstance();
        } catch (Exception e) {
            //нет адаптера - логи в LogCat
        }
        return result;
    }

    @NonNull
    public List<MediationAdapter> getAdapters() {
        // Returns the registry list itself, so changes made through it change what getAdapter
        // sees.
        return adapters;
    }

    @NonNull
    public static MediationWaterfall getInstance() {
        if (instance == null)
            instance = new MediationWaterfall();
        return instance;
    }

    public void loadAdapters(@NonNull ServerConfig serverConfig) {
        // Listeners still queued from an earlier load are dropped without being called, and every
        // adapter is reloaded from scratch.
        pendingListeners.clear();
        adapters.clear();

        Log.i(LOG_TAG, "-------- ADAPTERS --------");
        for (String adapterClassName : ADAPTER_CLASS_NAMES) {
            MediationAdapter adapter = loadAdapter(adapterClassName);
            if (adapter != null) {
                // Adapters whose short name contains "core" skip the version check and are always
                // kept.
                if (adapter.getShortName().contains("core")) {
                    adapters.add(adapter);
                }else {
                    AdapterVersionInfo versionInfo = serverConfig.getVersionInfo(adapterClassName);
                    // With no version info from the server the adapter is kept anyway and logged
                    // as unknown.
                    if (versionInfo == null){
                        Log.e(LOG_TAG, adapter.getShortName() + " — INSTALLED (UNKNOWN)");
                        adapters.add(adapter);
                        continue;
                    } else {
                        String versionLatest = versionInfo.latestVersion;
                        String versionMin = versionInfo.minVersion;
                        String versionInstalled = adapter.getAdapterVersion();
                        String shortName = adapter.getShortName() + " " + versionInstalled;
                        // An adapter flagged as deprecated against the minimum version is logged
                        // but not added, so it gets no netId and later netIds shift down by one.
                        if (SdkUtils.isDeprecatedVersion(versionMin, versionInstalled)) {
                            Log.e(LOG_TAG, shortName + " — NOT INSTALLED (Deprecated version. Please update to " + versionLatest + ")");
                        } else if (SdkUtils.isNewVersionAvailable(versionLatest, versionInstalled)){
                            Log.e(LOG_TAG, shortName + " — INSTALLED (Update avaliable. Latest version is " + versionLatest);
                            adapters.add(adapter);
                        } else {
                            Log.i(LOG_TAG, shortName + " — INSTALLED");
                            adapters.add(adapter);
                        }
                    }
                }
            } else {
                // Strips the package prefix for the log, e.g.
                // "dortanex.tech.adapters.yandex.YandexAdapter" becomes "yandex.YandexAdapter".
                Log.e(LOG_TAG, adapterClassName.replace("dortanex.tech.adapters.", "") + " — NOT INSTALLED");
            }
        }

        Log.i(LOG_TAG, "-------- -------- --------");
    }

    @Nullable
    public MediationAdapter getAdapter(int netId) {
        MediationAdapter result = null;
        // Out-of-range indexes give null; with three adapters, netId 3 returns null rather than
        // throwing.
        if (adapters.size() > netId) {
            result = adapters.get(netId);
        }
        return result;
    }

    public void initAdapter(Activity activity,
                            AdapterInitializationParameters parameters,
                            int netId,
                            AdapterInitializationListener listener) {
        // Three outcomes: unknown netId fails at once, an initialized adapter succeeds at once,
        // otherwise the listener waits for the shared initialization.
        MediationAdapter adapter = getAdapter(netId);

        if (adapter == null) {
            String msg = "Can not init adapter with index " + netId;
            Log.e(LOG_TAG, msg);
            // Error code 10 marks a netId with no loaded adapter.
            listener.onInitializationFailed(new AdException(10, msg));
        } else {
            if (adapter.isInitialized()) {
                Log.i(LOG_TAG, "Adapter " + adapter.getShortName() + " already initialized");
                listener.onInitializationFinished();
            } else {
                // A run is already pending for this netId, so the listener only joins the queue
                // and initialize is not called again.
                if (isInitializing(netId)) {
                    Log.i(LOG_TAG, "Adapter " + adapter.getShortName() + " is initializing");
                    addListener(netId, listener);
                } else {
                    Log.i(LOG_TAG, "Adapter " + adapter.getShortName() + " start initializing");
                    // The listener is queued before initialize is called, so a callback that
                    // arrives during initialize still finds the key and notifies this listener.
                    addListener(netId, listener);
                    adapter.initialize(activity, parameters, new AdapterInitializationListener() {
                        public void onInitializationFinished() {
                            Log.i(LOG_TAG, "Adapter " + adapter.getShortName() + " initialization success");
                            // Every queued listener for this netId is called, including ones added
                            // after this run began.
                            notifySuccess(netId);
                        }

                        public void onInitializationFailed(AdException adError) {
                            Log.e(LOG_TAG, "Adapter " + adapter.getShortName() + " initialization fail: " + adError.getMessage());
                            notifyFailure(netId, adError);
                        }
                    });
                }
            }
        }
    }

    public boolean isInitializing(int netId) {
        // Pending means a key exists, not that the adapter itself reports anything.
        return pendingListeners.containsKey(netId);
    }

    public void addListener(int netId, AdapterInitializationListener listener) {
        // The first listener for a netId creates the list and so marks the netId as initializing.
        if (isInitializing(netId)) {
            ArrayList<AdapterInitializationListener> adapterPendingListeners = pendingListeners.get(netId);
            if (adapterPendingListeners != null) {
                adapterPendingListeners.add(listener);
            }
        } else {
            ArrayList<AdapterInitializationListener> adapterPendingListeners = new ArrayList<>();
            adapterPendingListeners.add(listener);
            pendingListeners.put(netId, adapterPendingListeners);
        }
    }

    public void notifySuccess(int netId) {
        if (isInitializing(netId)) {
            ArrayList<AdapterInitializationListener> adapterPendingListeners = pendingListeners.get(netId);
            if (adapterPendingListeners != null) {
                for (AdapterInitializationListener listener : adapterPendingListeners) {
                    listener.onInitializationFinished();
                }
            }
            // Removing the key after notifying lets a later call see the adapter as initialized or
            // start a new run.
            pendingListeners.remove(netId);
        }
    }

    public void notifyFailure(int netId, AdException error) {
        if (isInitializing(netId)) {
            ArrayList<AdapterInitializationListener> adapterPendingListeners = pendingListeners.get(netId);
            if (adapterPendingListeners != null) {
                for (AdapterInitializationListener listener : adapterPendingListeners) {
                    listener.onInitializationFailed(error);
                }
            }
            // After a failure the key is removed, so the next initAdapter for an adapter that is
            // not initialized calls initialize again.
            pendingListeners.remove(netId);
        }
    }
}
