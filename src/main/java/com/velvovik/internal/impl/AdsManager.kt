/*
 * Coordinates ad state: it holds the bitmask of enabled formats, the current AdsConfig, the
 * interstitial and rewarded mediation requests and the per-placement loaders. Public calls mostly
 * wrap their work in a ManagerTask and hand it to AdExecutor.dispatcher rather than acting inline.
 * The constructor registers the optional init listener, binds both requests to this manager and
 * posts the first task. applyRemoteConfig copies a received configuration into user, analytics and
 * privacy settings and then calls finishInit. finishInit raises adapter floors, starts early
 * adapters, sets initialized, rebuilds loaders and requests from the config, and queues the init
 * callbacks.
 */
package com.velvovik.internal.impl

import android.app.Activity
import android.util.Log
import ads.AdFormat
import ads.AdListener
import ads.AdCallback
import ads.AdPlacement
import ads.InitListener
import ads.InitializationResult
import ads.LastPageAdContent
import ads.MediationManager
import com.velvovik.internal.AdUtils
import com.velvovik.internal.AdsConfig
import com.velvovik.internal.ExceptionLogger
import com.velvovik.internal.content.ContentUtils
import com.velvovik.internal.content.InterstitialShowController
import com.velvovik.internal.mediation.MediationRequest
import com.velvovik.internal.mediation.PlacementLoader
import com.velvovik.internal.services.AdsServices
import com.velvovik.internal.services.MediationRegistry
import com.velvovik.internal.services.PrefsEditor
import com.velvovik.sdk.base.AdExecutor
import com.velvovik.sdk.base.CallbackList
import ads.android.Ads
import java.util.HashSet
import java.util.Locale
import kotlin.math.max

internal class AdsManager(builder: MediationManagerBuilder) : MediationManager {

    /**
     * Written in finishInit and marked volatile, so a read on another thread sees the new value
     * without locking.
     */
    @Volatile
    var initialized = false
    /**
     * Status string of the last applied remote config; applyRemoteConfig returns early on a repeat
     * of the same non-null status, and buildPrivacyInfo passes it on.
     */
    var lastRemoteConfig: String? = null
    var lastPageAd: LastPageAdContent? = null
        set(value) {
            // Content with an empty destination URL is logged and stored as null, so the getter
            // yields either null or content with a non-empty URL; assigning null simply clears it.
            if (value != null && value.getDestinationUrl().isEmpty()) {
                Log.e("CAS.AI", "Last Page Ad should always have a non-empty destination URL. Please fill ad fields and try again to apply the content.")
                field = null
            } else {
                field = value
            }
        }

    /**
     * Bitmask of enabled formats, tested bit by bit below and in isEnabled.
     */
    var adTypes = builder.adTypes

    /**
     * Replaced as a whole in finishInit by a new map of reconfigured loaders rather than edited in
     * place.
     */
    var placementMap = HashMap<AdPlacement, PlacementLoader>()
    val initCallbacks = CallbackList<InitListener>()
    val eventCallbacks = CallbackList<AdListener>()

    internal val appId = builder.casId

    var config = AdsConfig()

    /**
     * Starts with an empty floor array and the initial config; finishInit swaps in applyConfig
     * results using floorsType1 here and floorsType2 for rewarded.
     */
    var interstitial = MediationRequest(AdFormat.Interstitial, config, FloatArray(0), null)

    var rewarded = MediationRequest(AdFormat.Rewarded, config, FloatArray(0), null)

    /**
     * The builder's listener is added, and both requests are bound to this manager, before the
     * first ManagerTask is posted, so queued work finds them in place.
     */
    init {
        builder.initListener?.let { initCallbacks.add(it) }
        interstitial.setManager(this)
        rewarded.setManager(this)
        AdsServices.attachManager(this)
        AdExecutor.dispatcher.post(ManagerTask(this, 1, builder))
    }

    override fun isEnabled(type: AdFormat): Boolean {
        // Every bit of the format's flag must be set: adTypes 6 with flag 4 gives 6 and 4 = 4, so
        // enabled; with adTypes 2 the result is 0, so disabled.
        val flag = type.flag
        return (adTypes and flag) == flag
    }

    override fun setEnabled(type: AdFormat, value: Boolean) {
        if (AdsServices.debugMode) Log.v("CAS.AI", "Set enabled processing by user of type $type to $value")
        // adTypes is not changed here; the change is left to the queued task.
        AdExecutor.dispatcher.execute(ManagerTask(this, 7, type, value))
    }

    fun getCountry(): String? {
        return config.countryIso2
    }

    override fun isTestMode(): Boolean {
        return AdsServices.isTestMode()
    }

    override fun getAppId(): String {
        return appId
    }

    override fun showInterstitial(activity: Activity, callback: AdCallback?) {
        showAdOfType(0, activity, callback)
    }

    override fun showRewardedAd(activity: Activity, callback: AdCallback?) {
        // When bit 4 of adTypes is clear the callback gets error 1002 at once and no task is
        // posted.
        if ((adTypes and 4) == 4) {
            val controller = InterstitialShowController(rewarded, callback)
            AdExecutor.dispatcher.post(ManagerTask(this, 4, controller, activity))
        } else callback?.onShowFailed(AdUtils.errorMessage(1002))
    }

    override fun handleRewardedAdVideoLoaded(): Boolean {
        if ((adTypes and 4) == 4) {
            // Rewarded counts as ready if the rewarded request has an ad, or, when settings allow
            // it, if the interstitial does; with bit 4 clear the answer is false either way.
            if (rewarded.isAvailable(this)) return true
            if (Ads.settings.allowInterstitialForRewarded() && interstitial.isAvailable(this)) return true
        }
        return false
    }

    override fun postTask2() {
        AdExecutor.dispatcher.execute(ManagerTask(this, 2))
    }

    override fun postTask3() {
        AdExecutor.dispatcher.execute(ManagerTask(this, 3))
    }

    override fun postTask17() {
        AdExecutor.dispatcher.execute(ManagerTask(this, 17))
    }

    override fun postTask18() {
        AdExecutor.dispatcher.execute(ManagerTask(this, 18))
    }

    override fun handleInterstitialLoaded(): Boolean {
        if ((adTypes and 2) == 2) {
            // A pending refresh delay of 1 or more hides an interstitial even when the request
            // already has one available.
            if (ContentUtils.getRefreshDelay() < 1 && interstitial.isAvailable(this)) return true
        }
        return false
    }

    override fun isAvailable(type: AdFormat) = when (type) {
        AdFormat.Interstitial -> handleInterstitialLoaded()
        AdFormat.Rewarded -> handleRewardedAdVideoLoaded()
        // Banner reports only whether the format is enabled, not whether an ad is loaded.
        AdFormat.Banner -> isEnabled(AdFormat.Banner)
        AdFormat.None -> false
    }

    override fun isPaused() = AdsServices.isAppPaused()

    override fun hasOpenedAd(): Boolean {
        // Tracked through the static current controller, so this reflects any open show, not one
        // owned by this manager.
        return InterstitialShowController.current != null
    }

    override fun addInitCallback(callback: AdCallback) {
        AdExecutor.dispatcher.execute(ManagerTask(this, 16, callback))
    }

    override fun getListeners(): CallbackList<AdListener> {
        return eventCallbacks
    }

    fun buildPrivacyInfo(): InitializationResult {
        val privacy = AdsServices.privacy
        return InitializationResult(
            lastRemoteConfig,
            this,
            config.countryIso2,
            privacy.gdpr != 1 && AdsServices.tracker.state == 3 && (privacy.policy == "ccpa" || privacy.isConsentRequired())
        )
    }

    fun finishInit() {
        // When deferTask accepts the task, finishing is left to that task and nothing below runs
        // now.
        if (AdsServices.deferTask(ManagerTask(this, 19))) return

        if (AdsServices.isTestMode()) {
            Log.println(Log.ERROR, "CAS.AI", "Initialization [${Ads.sdkVersion()}] complete in TEST AD MODE for enabled placements: ${adTypes.toString(2)}" +
                    "\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n" +
                    "Make sure you replace these test ad mode to FALSE before publishing your app.\n" +
                    "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!")
        } else Log.println(
            Log.DEBUG, "CAS.AI", "Initialization [${Ads.sdkVersion()}] " +
                    "complete with id: $appId for enabled placements: ${adTypes.toString(2)} in ${config.countryIso2}"
        )
        config.finished = true

        // Update registered adapters for enabled placements
        val mediationRegistry = AdsServices.mediationRegistry
        // Counts the position in config.placements for every placement, found adapter or not, so
        // the third placement reads floors[2].
        var index = 0
        config.placements.forEach {
            mediationRegistry.findAdapter(it.id)?.let { adapter ->
                // Raise the adapter floor of each ad type to the configured one.
                for (t in 0..2) {
                    // A missing floor array for an ad type is skipped, and an array shorter than
                    // the index leaves the adapter's value alone.
                    val floors = when (t) {
                        0 -> config.floorsType0
                        1 -> config.floorsType1
                        2 -> config.floorsType2
                        else -> null
                    } ?: continue
                    if (index < floors.size) {
                        // Keeps the higher value: configured 0.5 against a current 0.8 stays 0.8,
                        // while configured 1.2 raises it to 1.2.
                        adapter.adTypeECPM[t] = max(floors[index], adapter.adTypeECPM[t])
                    }
                }
                MediationRegistry.configureAdapter(it, config, adapter)
            }
            index++
        }

        // Early adapters start only after every placement has configured its adapter, and before
        // initialized becomes true.
        mediationRegistry.adapters.values.forEach { // Init early adapters
            if (it != null && it.isEarlyInit()) {
                it.initialize()
            }
        }
        initialized = true

        // Each loader is replaced by its applyConfig result with floorsType0, while the formats of
        // all keys are ORed into a bitmask that is saved only when non-zero.
        val loaders = HashMap<AdPlacement, PlacementLoader>(placementMap.size)
        var format = 0
        for ((key, value) in placementMap) {
            format = format or AdUtils.getFormatFlag(key)
            loaders[key] = value.applyConfig(config, config.floorsType0)
        }
        placementMap = loaders
        if (format != 0) PrefsEditor.putFormats(PrefsEditor.open(AdsServices.contextService.getContext()), format)

        // Reassigned, since applyConfig returns the request to use from now on.
        interstitial = interstitial.applyConfig(config, config.floorsType1)
        rewarded = rewarded.applyConfig(config, config.floorsType2)

        // Clear per-placement data
        for (it in config.placements) {
            it.cachedData = null
        }

        // If have a callback
        if (initCallbacks.peek() != null) {
            AdExecutor.dispatcher.execute(ManagerTask(this, 15))
        }
    }

    /**
     * type is stored as the controller's attempt; showInterstitial passes 0. A positive refresh
     * delay fails the show with error 2001, and a clear bit 2 fails it with 1002, both without
     * posting.
     */
    fun showAdOfType(type: Int, activity: Activity, callback: AdCallback?) {
        if ((adTypes and 2) == 2) {
            val contentDelay = ContentUtils.getRefreshDelay()
            if (contentDelay <= 0) {
                val controller = InterstitialShowController(interstitial, callback)
                controller.attempt = type
                AdExecutor.dispatcher.post(ManagerTask(this, 4, controller, activity))
            } else {
                if (AdsServices.debugMode) Log.d("CAS.AI", "Interstitial ad will be available in ${contentDelay / 1000} seconds")
                callback?.onShowFailed(AdUtils.errorMessage(2001))
            }
        } else callback?.onShowFailed(AdUtils.errorMessage(1002))
    }

    fun applyRemoteConfig(remoteConfig: AdsConfig?, status: String?) {
        // A null status is never treated as a repeat, so it always passes this check.
        if (status != null && status == lastRemoteConfig) {
            return
        }
        lastRemoteConfig = status
        if (remoteConfig != null) {
            if (AdsServices.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "Initialization: apply new remote configuration")
            }
            // Test mode merges the remote values into the existing config; otherwise the remote
            // object replaces it.
            if (AdsServices.isTestMode()) {
                // Merge into the current configuration in test mode
                config.merge(remoteConfig)
            } else {
                config = remoteConfig
            }
        } else if (status == "Connection failed") {
            if (initCallbacks.peek() != null) {
                AdExecutor.dispatcher.execute(ManagerTask(this, 15))
            }
            return // Connection failed
        }
        val data = config

        val sessionLimit = data.sessionLimit
        // A limit of 0 or below leaves the existing timeout unchanged.
        if (sessionLimit > 0) AdsServices.timeout = sessionLimit

        val userParams = AdsServices.userSettings
        var value = data.sessionId
        if (value != null) {
            // An id holding a colon goes to userIdWithPrefix; any other goes to userId.
            if (value.contains(':')) {
                userParams.userIdWithPrefix = value
            } else {
                userParams.userId = value
            }
        }

        // The 3-letter code is preferred; otherwise the 2-letter one is converted through Locale,
        // so "US" yields "USA", and a code Locale cannot map throws, is reported, and leaves
        // countryCode null.
        value = data.countryIso3
        if (value != null) {
            userParams.countryCode = value
        } else {
            value = data.countryIso2
            if (value != null && value.isNotEmpty()) {
                userParams.countryCode = runCatching {
                    Locale("en", value!!).isO3Country
                }.getOrElse {
                    ExceptionLogger.report(it, "Convert Country ISO code 2 to 3: ", "CAS.AI", it)
                    null
                }
            }
        }

        value = data.deviceId
        if (value != null) userParams.deviceId = value

        value = data.gender
        if (value != null) userParams.gender = value

        value = data.userLocation
        if (value != null) userParams.userLocation = value

        // Keywords and the blocked sets below are added to existing sets and never cleared, so
        // repeated configs accumulate entries.
        val keywords = data.keywords
        if (keywords != null) {
            if (userParams.keywords == null)
                userParams.keywords = HashSet()
            userParams.keywords?.addAll(keywords)
        }

        val blockedIds = data.blockedIds
        if (blockedIds != null) {
            if (userParams.blockedIds == null)
                userParams.blockedIds = HashSet()
            userParams.blockedIds?.addAll(blockedIds)
        }

        val blockedCategories = data.blockedCategories
        if (blockedCategories != null) {
            if (userParams.blockedCategories == null)
                userParams.blockedCategories = HashSet()
            userParams.blockedCategories?.addAll(blockedCategories)
        }

        // A user id is generated only when neither form was set by the config or earlier.
        if (userParams.userId == null && userParams.userIdWithPrefix == null) {
            userParams.generateUserId()
        }

        (Ads.settings as AdsSettingsImpl).saveRemoteSettings(data)

        val analytics = AdsServices.analytics
        // Flags are taken from the config only while they still equal 4; test mode then also sets
        // bit 8.
        if (analytics.flags == 4) {
            analytics.flags = data.flags
            if (AdsServices.isTestMode()) analytics.flags = analytics.flags or 8
        }
        val impressionRevenueLevel = data.impressionRevenueLevel
        // A level from 0 to 100 maps to 1 minus level/100, so 25 gives 0.75; values outside that
        // range keep the previous rate.
        if (impressionRevenueLevel >= 0 && impressionRevenueLevel < 101) analytics.sampleRate =
            1f - impressionRevenueLevel / 100f
        data.tenjinKey?.let {
            analytics.tenjin?.apiKey = it
        }
        analytics.applySettings()

        val privacy = AdsServices.privacy
        data.privacyPolicy?.let {
            if (AdsServices.debugMode) Log.d("CAS.AI", "Server apply privacy policy: $it")
            privacy.policy = it
        }

        val flags = data.privacyFlags
        // Only while gdpr is still 0 and flag bit 1 is set: flags 3 give gdpr 1, flags 1 give 2.
        // Audience follows the same rule with bits 4 and 8.
        if (privacy.gdpr == 0 && (flags and 1) == 1) {
            privacy.gdpr = if ((flags and 2) == 2) 1 else 2
        }

        if (privacy.audience == 0 && (flags and 4) == 4) {
            privacy.audience = if ((flags and 8) == 8) 1 else 2
        }

        AdsServices.tracker.applyConfig(data)
        AdsServices.consent.applyRemoteConfig(data)
        // Runs last, so adapters and loaders are configured from the fully applied config.
        finishInit()
    }
}
