package com.velvovik.internal.services

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import ads.android.Ads
import com.velvovik.internal.AdsConfig
import com.velvovik.internal.consent.ConsentController
import com.velvovik.internal.content.AdInfo
import com.velvovik.internal.impl.AdsManager
import com.velvovik.internal.impl.MediationManagerBuilder
import com.velvovik.mediation.ContextService
import com.velvovik.sdk.base.AdExecutor
import com.velvovik.sdk.base.AnalyticsEvents
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToLong

/**
 * The shared services of the SDK, used by all managers.
 */
internal object AdsServices {

    // Context

    @Volatile
    @JvmStatic
    var contextService = ContextService()
        /**
         * Only applyContext replaces the service, so bit 1 of initState and the privacy load stay
         * in step with it.
         */
        private set

    /** Bits: 1 a context is applied, 2 a manager has started its initialization. */
    @Volatile
    @JvmStatic
    var initState = 0

    @JvmStatic
    fun createContextService(activity: Activity) = ContextService(activity)

    @JvmStatic
    fun createContextService(context: Context) = ContextService(context)

    @JvmStatic
    fun applyContext(service: ContextService) {
        // The old context is read before the swap to tell whether this is the first one.
        val previous = contextService.getContextOrNull()
        contextService = service
        initState = initState or 1
        // Saved privacy choices are read only with the first context; later services keep the
        // values in memory.
        if (previous == null) {
            service.getContextOrNull()?.let { privacy.load(it) }
        }
        val application = service.getContextOrNull()?.applicationContext as? Application
        // Callbacks are registered once per application: a service of the same application does
        // not register again.
        if (application != null && application !== previous?.applicationContext) Lifecycle.follow(application)
    }

    // Debug and test mode

    /** Debug logs of the SDK. */
    @Volatile
    @JvmStatic
    var debugMode = false

    @JvmStatic
    fun enableVerboseLogs(enabled: Boolean) {
        debugMode = enabled
        // Adapters are copied under the registry's lock and called after it is released, so their
        // code never runs while holding it.
        synchronized(MediationRegistry) { MediationRegistry.adapters.values.toList() }
            .forEach { it?.onDebugModeChanged(enabled) }
    }

    /** Demo mode: test ads, and the config from the "testMediationData" metadata. */
    @Volatile
    private var testMode = false

    @JvmStatic
    fun isTestMode() = testMode

    // Managers

    @JvmField
    val managers = HashMap<String, WeakReference<AdsManager>>()

    @Volatile
    @JvmStatic
    var lastManager: WeakReference<AdsManager>? = null

    @JvmStatic
    fun attachManager(manager: AdsManager) {
        val ref = WeakReference(manager)
        // Managers are keyed by app id: a second manager of the same app id replaces the first.
        synchronized(managers) { managers[manager.getAppId()] = ref }
        lastManager = ref
    }

    /** True once every manager has finished its initialization. */
    @JvmStatic
    fun isInitialized() = synchronized(managers) { managers.values.all { it.get()?.initialized == true } }

    /** The manager's custom parameters, read by the SDK and its adapters as metadata. */
    @JvmField
    val metadata = HashMap<String, String>()

    /** Takes the builder's settings as the shared state before the manager loads its config. */
    @JvmStatic
    fun initBuilder(builder: MediationManagerBuilder, manager: AdsManager) {
        builder.contextService?.let { applyContext(it) }
        testMode = builder.demoMode
        // Log.VERBOSE and Log.DEBUG turn debug logs on; a higher level leaves debugMode as it was
        // instead of turning it off.
        if (builder.logLevel <= Log.DEBUG) debugMode = true
        // Keys already present are overwritten; the others are kept.
        synchronized(metadata) { metadata.putAll(builder.keyValues) }
        // An empty user id keeps the one already set.
        if (builder.userId.isNotEmpty()) userSettings.userId = builder.userId
        builder.flow?.let { consent.flow = it }
        initState = initState or 2
        if (debugMode) Log.d("CAS.AI", "Initialization [${manager.getAppId()}] started")
    }

    // Services

    @JvmField
    val privacy = PrivacySettings()

    @JvmField
    val consent = ConsentController()

    @JvmField
    val analytics = AnalyticsEvents()

    @JvmField
    val tracker = Tracker()

    @JvmField
    val userSettings = UserSettings()

    /**
     * Empty string when no user id is set.
     */
    val userID: String get() = userSettings.userId.orEmpty()

    val mediationRegistry get() = MediationRegistry

    val networkState get() = NetworkState

    @Volatile
    @JvmStatic
    var returnToAppAd: ReturnToAppAd? = null

    /** Seconds to wait for a network's ad before the request times out. */
    @Volatile
    @JvmStatic
    var timeout = 30

    // Impressions

    @Volatile
    @JvmStatic
    var impressionDepth = 0

    /** Micro USD. */
    @Volatile
    @JvmStatic
    var lifetimeRevenue = 0L

    /** Prices are logged with up to 4 decimals. */
    @JvmField
    val priceFormat = DecimalFormat("0.0###", DecimalFormatSymbols(Locale.US))

    @JvmStatic
    fun revenueSettings() = RevenueSettings

    /** Counts the impression in the session and the user's revenue and reports it to the attribution SDK. */
    @JvmStatic
    fun trackImpression(info: AdInfo, format: String) {
        impressionDepth++
        val revenue = info.cpm / 1000.0
        // cpm is the price of a thousand impressions: a cpm of 2.5 is 0.0025 USD for this one,
        // which adds 2500 micro USD.
        lifetimeRevenue += (revenue * 1_000_000).roundToLong()
        // Without the attribution SDK the impression is still counted in depth and revenue.
        val tenjin = analytics.tenjin ?: return
        // sampleRate is the share reported: 0 never reports and 1 always does, since Math.random
        // is below 1.
        if (Math.random() < analytics.sampleRate) {
            try {
                tenjin.reportImpression(info.network, format, info.identifier, info.creativeIdentifier,
                    info.priceAccuracy, revenue)
            } catch (e: Throwable) {
                // A failing report is only logged, so it never breaks the impression.
                Log.w("CAS.AI", "Impression report failed: $e")
            }
        }
    }

    /**
     * Bit 8 of the analytics flags turns analytics off.
     */
    @JvmStatic
    fun isAnalyticsDisabled() = analytics.flags and 8 == 8

    /** The integration check screen: not part of this SDK build. */
    @JvmStatic
    fun isIntegrationEnabled() = false

    // Intervals

    /** Milliseconds left of the trial time without ads after the first start. */
    @JvmStatic
    fun getBaseInterval(): Int {
        // The trial is in seconds; 0 or less means no trial.
        val trial = Ads.settings.trialAdFreeInterval
        if (trial <= 0) return 0
        val context = contextService.getContextOrNull() ?: return 0
        // For a first start 10 minutes ago and a trial of 3600 s, 3 000 000 ms are left.
        val left = PrefsEditor.firstStartTime(PrefsEditor.open(context)) + trial * 1000L - System.currentTimeMillis()
        // A trial that ended gives 0; a very long one stops at Int.MAX_VALUE.
        return left.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
    }

    @JvmStatic
    fun getBannerRefreshDelay() = getBaseInterval()

    // App state

    @JvmStatic
    fun isAppPaused() = Lifecycle.paused

    /** Runs [action] on the dispatcher when an activity is shown; false when there is none. */
    @JvmStatic
    fun tryRunOnActivity(action: Runnable): Boolean {
        // The action needs an activity to be shown, but it runs in the background and is not given
        // one.
        if (contextService.getActivityOrNull() == null) return false
        AdExecutor.postOnBackground(action)
        return true
    }

    /** Actions waiting for the consent flow to end. */
    @JvmField
    val pendingActions: MutableList<Runnable> = ArrayList()

    /** Keeps [task] until the consent flow ends; false when no flow is shown. */
    @JvmStatic
    fun deferTask(task: Runnable): Boolean {
        // Without a consent flow shown the caller runs the task itself.
        if (!consent.presenting) return false
        synchronized(pendingActions) { pendingActions.add(task) }
        return true
    }

    internal object RevenueSettings {
        /** The share of the networks' revenue reported as the impression's price. */
        fun multiplier() = 1.0
    }

    /**
     * Follows the app's activities: the shown one, whether the app is paused, and the user's return
     * to the app after none of its activities was started, for the return-to-app ad.
     */
    private object Lifecycle : Application.ActivityLifecycleCallbacks {
        @Volatile
        var paused = false
        private var started = 0
        private var leftApp = false

        /** Follows the activities of [application], once per application. */
        fun follow(application: Application) {
            // Counts start over for the new application, as its earlier activities were not seen.
            started = 0
            leftApp = false
            application.registerActivityLifecycleCallbacks(this)
        }

        override fun onActivityResumed(activity: Activity) {
            paused = false
            contextService.onActivityShown(activity)
            // A consent flow that waits for an activity (status 12 kept it open) goes on with this one.
            consent.platform?.let { if (it.activity == null) AdExecutor.post(it) }
            // The return-to-app ad shows only after the user left the app.
            if (leftApp) {
                leftApp = false
                returnToAppAd?.onAppReturned(activity)
            }
        }

        override fun onActivityPaused(activity: Activity) {
            paused = true
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {
            started++
        }

        override fun onActivityStopped(activity: Activity) {
            // An activity started before the callbacks were registered is not counted; an activity
            // that is only recreated (a rotation) does not leave the app.
            if (--started <= 0) {
                started = 0
                // Set here and cleared at the next resume, when the ad is shown.
                leftApp = !activity.isChangingConfigurations
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}

/** The ad tracking state the server reports: 3 when the user allows tracking. */
internal class Tracker {
    @Volatile
    var state = 0

    fun applyConfig(config: AdsConfig) {
        // Replaced by every config the server sends.
        state = config.trackingState
    }
}

/** What the SDK knows of the user, for ad targeting. */
internal class UserSettings {
    @Volatile
    var userId: String? = null
    @Volatile
    var userIdWithPrefix: String? = null
    var countryCode: String? = null
    var deviceId: String? = null
    var gender: String? = null
    var userLocation: String? = null
    var keywords: MutableSet<String>? = null
    var blockedIds: MutableSet<String>? = null
    var blockedCategories: MutableSet<String>? = null

    fun generateUserId() {
        // A new random id replaces any id the app set.
        userId = UUID.randomUUID().toString()
    }
}

/** The device's network connection. */
internal object NetworkState {
    val isConnected: Boolean
        get() {
            // Without a context or the service the device counts as connected, so loads are not
            // held back.
            val context = AdsServices.contextService.getContextOrNull() ?: return true
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return true
            @Suppress("DEPRECATION")
            return manager.activeNetworkInfo?.isConnected == true
        }

    fun hasInternet() = isConnected
}
