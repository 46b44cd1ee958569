package com.velvovik.mediation

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import ads.AdNetworkAdapter
import ads.AdPlacement
import ads.SettingsReader
import com.velvovik.internal.ExceptionLogger
import com.velvovik.internal.findClass
import com.velvovik.internal.mediation.MediationPlacement
import com.velvovik.internal.services.AdsServices
import com.velvovik.mediation.bidding.BiddingAgent
import com.velvovik.sdk.base.AdExecutor
import ads.android.Ads
import kotlin.reflect.KClass
import org.json.JSONException

/**
 * The adapter control that allows you to connect, bind to an agent and set up common settings
 * when working with a third-party SDK.
 *
 * @param net Name of the mediation network.
 */
@Suppress("MemberVisibilityCanBePrivate")
abstract class MediationNetworkAdapter(val net: String) {

    // 0 initialized, 1 not started, 2 initializing, 40 timed out, 52 failed, 71 delayed by lock
    internal var state = 1

    internal var errorMessage: String? = null
    private var listeners: MutableList<MediationListener>? = null

    /**
     * [FloatArray] of eCPM values per ad type.
     */
    internal val adTypeECPM = FloatArray(3)

    /**
     * Application id of the mediation network.
     */
    var appID: String = ""

    /**
     * An isInitialized override returning true wins over the stored state, clearing any earlier
     * error before the state is dispatched.
     */
    internal fun initialize(listener: MediationListener? = null) {
        if (isInitialized) {
            state = 0
            errorMessage = null
        }
        // While state is 2 the listener is queued once and called later; in any other state,
        // including failure or a failed validation, it is called immediately.
        when (state) {
            2 -> {
                if (listener != null) {
                    listeners?.apply {
                        if (!contains(listener)) add(listener)
                    } ?: run { listeners = mutableListOf(listener) }
                }
                return
            }
            1 -> {
                // Validation failure sets state 52, so the listener is then told about the failure
                // at once.
                if (validateBeforeInit()) {
                    if (listener != null) {
                        listeners?.apply {
                            if (!contains(listener)) add(listener)
                        } ?: run { listeners = mutableListOf(listener) }
                    }
                    // The state is set to 2 before startInitialization, which refuses to run in
                    // any other state.
                    state = 2
                    startInitialization()
                    return
                }
            }
        }
        listener?.onMediationInitialized(this)
    }

    /**
     * Validates the initialize parameters for mediation initialize.
     *
     * Override this method to provide verification needed before the initialization of the mediation starts.
     *
     * @return [String] containing a error description if the methods fails, otherwise `null` or `empty` String.
     * @see [isInitialized]
     */
    open fun getVerifyError(): String? {
        return null
    }

    /**
     * Returns a version string of required mediation SDK lib.
     *
     * @return [String]. The pattern can be ignored or must be `major.minor.point[.other]`.
     * @see [isInitialized]
     */
    abstract fun getRequiredVersion(): String

    /**
     * Returns a version string of mediation from SDK lib.
     *
     * @return [String]. The pattern can be ignored or must be `major.minor.point[.other]`.
     * @see [isInitialized]
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    abstract fun getVersionAndVerify(): String?

    /**
     * Returns a version string of the adapter.
     *
     * @return [String]. Empty by default.
     */
    open fun getAdapterVersion(): String {
        return ""
    }

    /**
     * Starts initialization of the mediation network.
     *
     * If [isInitialized] returns `false` after this call,
     * initialization waits for the calling [onInitialized] method or times out.
     */
    abstract fun initMain()

    /**
     * Called to initialize the mediation network from a second process.
     *
     * @param context the [Context] of the second process.
     */
    open fun initMainFromSecondProcess(context: Context) {
    }

    /**
     * Checks availability and correctness of integrated third party sdk.
     *
     * @param context the [Context] host.
     *
     * @return [String] of difficulties in mediation.
     */
    open fun getIntegrationError(context: Context): String? {
        return null
    }

    @Throws(JSONException::class)
    open fun initBanner(info: NetworkInfo, size: AdPlacement): BannerAgent? {
        throw NotImplementedError()
    }

    @Throws(JSONException::class)
    open fun initInterstitial(info: NetworkInfo): MediationAgent? {
        throw NotImplementedError()
    }

    @Throws(JSONException::class)
    open fun initRewarded(info: NetworkInfo): MediationAgent? {
        throw NotImplementedError()
    }

    open fun initAppOpenAd(settings: String, manager: AdNetworkAdapter): MediationAdapterAd? {
        return null
    }

    /**
     * Prepares internal adapter settings.
     *
     * @param info the [NetworkInfo] adapter [String] settings.
     */
    @Throws(JSONException::class)
    open fun prepareSettings(info: NetworkInfo) {}

    /**
     * @return flags of CAS.AI Bidding support.
     */
    open fun supportBidding(): Int {
        // Default bidding support flags returned when an adapter does not override this method.
        return 1031
    }

    @Throws(JSONException::class)
    open fun initBidding(type: Int, info: NetworkInfo, size: AdPlacement?): BiddingAgent? {
        return null
    }

    /**
     * Called after bidding connector initialization to inform
     * that mediation successfully receives bid tokens when mediating.
     *
     * @param unit the [BiddingAgent] host sdk object.
     */
    open fun connectToOwnMediation(unit: BiddingAgent) {
    }

    /**
     *
     * @return `true` if adapter support waterfalls with CAS.AI Bidding lines.
     */
    open fun isWaterfallAllowedWithBidding(): Boolean {
        return false
    }

    /**
     * @return `true` if the Android 8 ANR workaround is allowed.
     */
    fun isAvoidAndroid8ANRAllowed(): Boolean {
        // Bit 1 of the service flags disables the workaround; any value with that bit clear allows
        // it.
        return (AdsServices.analytics.flags and 1) != 1
    }

    /**
     * @return `true` if the demo ad mode is enabled.
     */
    fun isDemoAdMode(): Boolean {
        return AdsServices.isTestMode()
    }

    /**
     * Adapter data for advanced mediation.
     */
    val settings: SettingsReader
        get() = Ads.settings

    /**
     * Returns CAS metadata value for [key].
     */
    fun getMetaData(key: String): String? {
        // Metadata failures are logged and turned into null so adapters never see the exception.
        return try {
            AdsServices.metadata[key]
        } catch (e: Throwable) {
            ExceptionLogger.log(e, "Get CAS Metadata: ", "CAS.AI", e)
            null
        }
    }

    /**
     * Visitor custom id.
     *
     * @return Visitor ID or `null`.
     */
    val userID: String?
        get() = AdsServices.userID

    /**
     * Context service of the application.
     */
    val contextService: ContextService
        get() = AdsServices.contextService

    /**
     * Current privacy settings.
     */
    val privacySettings: PrivacySettings
        get() = AdsServices.privacy

    /**
     * Marks the network as initialized if initialization has not started.
     */
    protected fun skipInitialize() {
        // Has no effect once initialization has started, finished or failed.
        if (state == 1) {
            state = 0
        }
    }

    /**
     * Initialization status.
     *
     * If the initialization fails, it can be repeated from the beginning in 30 seconds.
     */
    open val isInitialized: Boolean
        get() = state == 0

    /**
     * Apply the [privacy] settings to the mediation network.
     *
     * @param privacy the [PrivacySettings] for set up mediation network.
     */
    open fun onUserPrivacyChanged(privacy: PrivacySettings) {
    }

    open fun onDebugModeChanged(enabled: Boolean) {
    }

    /**
     * Called when developer want change mute setting for Sounds of Ad.
     *
     * @param muted the `true` if need to disable all sounds of Ads.
     */
    open fun onMuteAdSoundsChanged(muted: Boolean) {
    }

    /**
     * Migrate from other mediation sdk.
     *
     * @param network the other network.
     * @param creativeType type of ad for migration.
     * @param info network info for migration.
     */
    open fun migrateToMediation(network: String, creativeType: Int, info: NetworkInfo) {
        onUserPrivacyChanged(privacySettings)
    }

    /**
     * Delays initialization of the [network] until [unlockInitializeNetwork] is called.
     */
    fun lockInitializeNetwork(network: String) {
        // The locked list is created on first use; duplicate names are added again, and one remove
        // call drops only one entry.
        AdsServices.mediationRegistry.apply {
            lockedNetworks?.add(network)
                    ?: run { lockedNetworks = mutableListOf(network) }
        }
    }

    /**
     * Class of the network implementation.
     */
    open val networkClass: KClass<out Any>
        get() = MediationNetworkAdapter::class

    /**
     * Reports the initialization result after [delay]; [message] is `null` on success.
     */
    fun onInitialized(message: String? = null, delay: Int = 10) {
        // The result is always delivered through AdExecutor after delay milliseconds, never on the
        // calling stack, so initMain may call this before it returns.
        AdExecutor.schedule(delay) { reportInitResult(message) }
    }

    /**
     * Called when initialization does not complete in time.
     */
    open fun onInitializeTimeout() {
        // Marks the attempt timed out; unlike state 52 this state is never reset to 1 by the retry
        // timer in this class.
        state = 40
        errorMessage = "canceled by time out"
        Log.println(Log.ERROR, "CAS.AI", "Initialization [$net] canceled by time out")
        notifyListeners()
    }

    /**
     * Unlock initialize network.
     *
     * Resumes the delayed initialization of the [network].
     */
    fun unlockInitializeNetwork(network: String) {
        // Removing the lock resumes only networks parked in state 71; networks that never tried to
        // start are not started here.
        AdsServices.mediationRegistry.run {
            lockedNetworks?.remove(network)
            adapters[network]?.run {
                if (state == 71) {
                    startInitialization()
                }
            }
        }
    }

    /**
     * Log debug message.
     *
     * Logged only when debug logging is enabled.
     */
    fun log(message: String) {
        if (isLogActive()) Log.println(Log.DEBUG, "CAS.AI", "In [$net] $message")
    }

    /**
     * Log warning tag and show in log.
     */
    fun warning(message: String) {
        Log.println(Log.WARN, "CAS.AI", "In [$net] $message")
    }

    private fun isLogActive(): Boolean {
        return AdsServices.debugMode
    }


    /**
     * A null message means success; a non-null message, or an isInitialized override that still
     * reports false, marks the network failed with state 52.
     */
    private fun reportInitResult(message: String?) {
        if (message == null) {
            if (isLogActive()) {
                Log.println(Log.DEBUG, "CAS.AI", "Initialization [$net] Successes")
            }
            state = 0
            errorMessage = null
        }
        if (!isInitialized) {
            val errorMsg = message ?: "Adapter logic error. Override isInitialized is wrong!"
            Log.println(Log.ERROR, "CAS.AI", "Initialization [$net] $errorMsg")
            state = 52
            errorMessage = errorMsg
            // After 30 seconds a failed network returns to state 1 so initialize can start again;
            // the check skips the reset if the state changed meanwhile.
            AdExecutor.schedule(30 * 1000) { // Restore failed status after delay to retry init
                if (state == 52) {
                    state = 1
                    errorMessage = null
                    if (isLogActive()) {
                        Log.println(Log.DEBUG, "CAS.AI", "Initialization [$net] Restored")
                    }
                }
            }
        }
        notifyListeners()
        // Listeners are kept after a failure so a later retry through initialize reaches them
        // again; after success they are no longer needed.
        if (message == null) {
            listeners = null
        }
    }

    private fun notifyListeners() {
        listeners?.forEach {
            it.onMediationInitialized(this)
        }
    }

    /**
     * Only the initializing (2) and lock-delayed (71) states may start; a second call after
     * success, failure or timeout returns without running initMain again.
     */
    private fun startInitialization() {
        // The lock is checked on every attempt, so a network locked by another one parks in state
        // 71 until unlockInitializeNetwork calls this method again.
        if (state != 2 && state != 71) return
        AdsServices.mediationRegistry.apply {
            if (lockedNetworks?.contains(net) == true) {
                if (isLogActive()) {
                    Log.println(
                            Log.DEBUG,
                            "CAS.AI",
                            "Initialization [$net] Delayed init cause by locked another network"
                    )
                }
                state = 71
                errorMessage = "Delayed init cause by locked another network"
                // Listeners are notified of the delay but kept, so they are called again once the
                // delayed initialization finishes.
                notifyListeners()
                return
            }
        }
        // A network resumed from the lock (state 71) is initializing again.
        state = 2
        errorMessage = null
        if (isLogActive()) {
            Log.println(Log.DEBUG, "CAS.AI", "Initialization [$net] Begin")
        }
        try {
            initMain()
            // initMain may finish synchronously and call onInitialized, or set state itself; the
            // 15 second timeout is armed only while the state is still 2 after the call.
            if (!isInitialized && state == 2) {
                AdExecutor.schedule(15000) {
                    try {
                        // The state is rechecked when the timer fires because a late success or
                        // failure has moved it away from 2 by then.
                        if (!isInitialized && state == 2) {
                            onInitializeTimeout()
                        }
                    } catch (e: Throwable) {
                        Log.e("CAS.AI", "Initialization [$net] timeout error: ${e.javaClass.name}", e)
                    }
                }
            }
        } catch (activityException: ActivityNotFoundException) {
            if (isLogActive()) {
                Log.println(
                        Log.DEBUG,
                        "CAS.AI",
                        "Initialization [$net] Delayed to wait Activity"
                )
            }
            val action = Runnable {
                startInitialization()
            }
            if (!AdsServices.tryRunOnActivity(action)) {
                AdExecutor.schedule(2000, action)
            }
        } catch (t: Throwable) {
            // Any other throwable is final for this attempt: a missing class is reported as "SDK
            // Not Found" and listeners are dropped after one notification.
            state = 52
            val msg = if (t is NoClassDefFoundError || t is ClassNotFoundException) {
                "SDK Not Found"
            } else {
                Log.e("CAS.AI", "Initialization [$net] failed: ${t.javaClass.name}", t)
                t.message
            }
            errorMessage = msg
            notifyListeners()
            listeners = null
        }
    }

    /**
     * An exception thrown by getVerifyError is treated as the verification error text; null or
     * empty means the requirements are met.
     */
    internal fun validateBeforeInit(): Boolean {
        val requirements = try {
            getVerifyError()
        } catch (t: Throwable) {
            t.toString()
        }
        if (requirements.isNullOrEmpty()) return true

        Log.println(
                Log.ERROR,
                "CAS.AI",
                "Initialization [$net] " + "Verification failed: $requirements"
        )
        state = 52
        errorMessage = requirements
        return false
    }

    /**
     * Reads the value of a static field by reflection.
     *
     * @param className The class name for checking availability.
     * @param constName Target static field name.
     *
     * @return [String] by field if class found and value not null, empty string otherwise.
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun getConstValue(className: String, constName: String): String {
        // A missing class, a null field value and a null result all give an empty string; a
        // missing field throws NoSuchFieldException.
        return findClass(className)?.getDeclaredField(constName)?.get(null)?.toString().orEmpty()
    }

    /**
     * Returns the remote `rtb` field for the given ad parameters.
     */
    fun getRemoteField(id: Int, size: AdPlacement, isLU: Boolean, isAuto: Boolean): String {
        return MediationPlacement(null, null, 15).getRemoteField("rtb", id, size, isLU, isAuto)
    }

    /**
     * @return `true` if the network uses early initialization.
     */
    open fun isEarlyInit(): Boolean {
        return false
    }
}
