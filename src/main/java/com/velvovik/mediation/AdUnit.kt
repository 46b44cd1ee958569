package com.velvovik.mediation

import ads.Ad
import ads.AdFormat
import ads.SettingsReader
import com.velvovik.internal.AdUtils
import com.velvovik.internal.ReferenceHolder
import com.velvovik.internal.mediation.MediationManager
import com.velvovik.internal.mediation.MediationPlacement
import com.velvovik.internal.services.AdsServices
import org.json.JSONException
import ads.android.Ads
import java.lang.ref.WeakReference
import kotlin.math.min

abstract class AdUnit(
    /**
     * Placement ID associated with the impression
     */
    var placementId: String,
    info: NetworkInfo
) : Ad {

    constructor(placementId: String, net: String) : this(
        placementId, MediationPlacement(net)
    )

    private var nextRequestTime = 0L

    /**
     * The current status code of the ad unit.
     *
     * @see [error]
     */
    var statusCode: Int = 0
        internal set

    /**
     * Delay in milliseconds before the next request when an incremental delay is used.
     */
    private var retryDelay = AdUtils.initialRetryDelay(Ads.settings)

    private val managerRef = ReferenceHolder<MediationManager>(null)

    var networkInfo = info

    var error: String = ""

    val status: String get() = when(statusCode) {
        1 -> "Pending"
        2 -> "Loading"
        51 -> "Not supported"
        52 -> "Init failed"
        30 -> "Internal error"
        71, 72, 73 -> "Ignored"
        32 -> "No internet connection detected"
        33 -> "No Fill"
        35 -> "Reached cap for user"
        36 -> "Invalid configuration"
        40 -> "Timeout"
        41 -> "Below Floor"
        else -> ""
    }

    /**
     * Since beginRequest stores the start time here, this is milliseconds since the request began;
     * it is 0 after a reset and negative while a failure delay is pending.
     */
    internal val lastResponseTime: Long
        get() = if (nextRequestTime > 0) System.currentTimeMillis() - nextRequestTime else 0L

    internal var manager: MediationManager?
        get() = managerRef.ref?.get()
        set(value) {
            // Held weakly, so the unit does not keep its manager alive.
            managerRef.ref = if (value == null) null else WeakReference(value)
        }

    /**
     * Blocks timeout (40), below floor (41), unsupported, init-failed and ignored codes, and any
     * request before the penalty time passes.
     */
    internal open val isRequestAllowed: Boolean
        get() = statusCode < 40 && nextRequestTime < System.currentTimeMillis()

    /**
     * Get remaining delay time in millis before new request ad can be start.
     */
    val penaltyTimeLeft: Int
        get() {
            val nextTime = nextRequestTime
            if (nextTime > 0) {
                val diff = nextTime - System.currentTimeMillis()
                // Once the penalty time has passed, or when none is set, -1 is returned.
                if (diff >= 0) return diff.toInt()
            }
            return -1
        }

    /**
     * The user ID.
     */
    val userID: String
        get() = AdsServices.userID

    /**
     * Is SDK was initialized with demo mode enabled.
     */
    val isDemo: Boolean
        get() = AdsServices.isTestMode()

    /**
     * Current privacy settings.
     */
    val privacySettings: PrivacySettings
        get() = AdsServices.privacy

    /**
     * Current context service.
     */
    val contextService: ContextService
        get() = AdsServices.contextService

    /**
     * Contains read only values of the ad settings.
     */
    val adSettings: SettingsReader
        get() = Ads.settings

    open fun getPlacementName(): String = placementId

    final override var creativeIdentifier: String? = null

    override val identifier: String get() = placementId

    override val network: String get() = networkInfo.name

    override val adType: AdFormat get() = manager?.format ?: AdFormat.None

    override final val versionInfo: String
        get() {
            return try {
                // Adapter lookup may throw; the version then falls back to an empty string.
                AdsServices.mediationRegistry.getAdapter(network)?.getAdapterVersion() ?: ""
            } catch (_: Throwable) {
                ""
            }
        }

    final override val lifetimeRevenue: Double
        get() = AdsServices.lifetimeRevenue / 1000000.0

    final override val impressionDepth: Int
        get() = AdsServices.impressionDepth

    final override var priceAccuracy = 0

    @Throws(JSONException::class)
    open fun beginRequest() {
        error = ""
        statusCode = 2
        // Records the request start for lastResponseTime.
        nextRequestTime = System.currentTimeMillis()
    }

    /**
     * Called when the ad unit receives an ad
     */
    open fun onRequestSuccess() {
        // Status 71 (ignored while pending) survives a success, but the retry delay still resets.
        if (statusCode != 71) {
            error = ""
            statusCode = 3
        }
        retryDelay = AdUtils.initialRetryDelay(Ads.settings)
        nextRequestTime = 0
    }

    /**
     * Called when the request an ad was timeout.
     */
    internal open fun onRequestTimeout() {
        if (statusCode != 71) {
            // The penalty time is left unchanged; status 40 alone blocks further requests.
            statusCode = 40
        }
    }

    /**
     * Process the error code received by the network and set the next load time.
     *
     * @param message Additional reason.
     * @param code The error code of a failed request
     * @param delayMillis Delay in millis to load next Ad, 0 to reset or negative to use increment timeout.
     */
    open fun onRequestFailed(message: String, code: Int, delayMillis: Int) {
        when (code) {
            // Known network codes get fixed delays: 10 s without internet, 500 s for invalid
            // configuration or a user cap; 1001 clears status and delay.
            2 -> setErrorDelay(message, 32, 10000)
            6 -> setErrorDelay(message, 36, 500000)
            1004 -> setErrorDelay(message, 35, 500000)
            1001 -> setErrorDelay(message, 0, 0)
            else -> {
                // Codes up to 6 shift into 30..36, e.g. 3 becomes 33 (No Fill); larger codes
                // become 30.
                setErrorDelay(message, if (code <= 6) code + 30 else 30, delayMillis)
            }
        }
    }

    /**
     * Set error for this ad unit and delay for next request attempt.
     *
     * @param message The error message.
     * @param status Status code for [statusCode]
     * @param delayMillis Delay to next request in millis, 0 to reset the status.
     *
     * Negative [delayMillis] means use default increment delay.
     */
    internal open fun setErrorDelay(message: String, status: Int, delayMillis: Int) {
        when (delayMillis) {
            0 -> {
                // Status 71 is kept; on this reset path the message is also left unrecorded.
                if (statusCode != 71) {
                    error = message
                    statusCode = 0
                }
                nextRequestTime = 0
            }
            else -> {
                error = message
                if (statusCode != 71) {
                    statusCode = status
                }

                if (delayMillis < 0) {
                    nextRequestTime = System.currentTimeMillis() + retryDelay
                    // Each failure waits the current delay, then grows it by a third up to 500000,
                    // e.g. 9000 -> 12000 -> 16000.
                    val increment = retryDelay / 3
                    retryDelay = min(retryDelay + increment, 500000)
                } else {
                    // Return to the initial delay
                    retryDelay = AdUtils.initialRetryDelay(Ads.settings)
                    nextRequestTime = System.currentTimeMillis() + delayMillis.toLong()
                }
            }
        }
    }

    /**
     * Toggles the ignored state of this ad unit and notifies the manager.
     */
    open fun toggleIgnoreMode() {
        when (statusCode) {
            // Pending and loaded states toggle with 71 and 73; 72 is cleared through a full reset;
            // any other state becomes 72.
            1 -> statusCode = 71
            3 -> statusCode = 73
            71 -> statusCode = 1
            72 -> setErrorDelay("", 0, 0)
            73 -> statusCode = 3
            else -> statusCode = 72
        }
        manager?.onUnitStateChanged(this)
    }

    /**
     * Clears the creative identifier and resets the loaded status.
     */
    open fun disposeAd() {
        creativeIdentifier = null
        // Only the loaded state is reset; failed and ignored states stay.
        if (statusCode == 3) {
            statusCode = 0
        }
    }
}
