/*
 * Builds one ad format's bidding agents and waterfall units from a remote config, then runs each
 * load cycle and picks the ad to show. The constructor sorts the configured units by floor, turns
 * those whose adapter can bid into agents for a BiddingController, and queues the rest in a
 * MediationWaterfall. requestAds starts both sides, and both report back to processResponses. It
 * waits until both are finished, then chooses a bidding or waterfall winner, sends win or loss
 * notices, and fires loaded or failed callbacks. An integer state, cancellable retry and
 * loaded-callback tasks, and the loading mode in Ads.settings decide whether a request runs,
 * reports, or is retried.
 */
package com.velvovik.internal.mediation

import android.content.Context
import android.util.Log
import com.velvovik.internal.AdRequestOwner
import com.velvovik.internal.AdUtils
import com.velvovik.internal.AdsConfig
import com.velvovik.internal.ReferenceHolder
import com.velvovik.internal.bidding.BiddingController
import com.velvovik.internal.bidding.BiddingRequest
import com.velvovik.internal.bidding.CrossMediationUnit
import com.velvovik.internal.bidding.WinNotice
import com.velvovik.internal.content.ContentUtils
import com.velvovik.internal.impl.AdsManager
import com.velvovik.internal.services.AdsServices
import com.velvovik.mediation.AdUnit
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationListener
import com.velvovik.mediation.bidding.BiddingAgent
import com.velvovik.sdk.base.AdExecutor
import com.velvovik.sdk.base.CancelableTask
import ads.AdFormat
import ads.AdPlacement
import ads.android.Ads
import java.lang.ref.WeakReference

/**
 * Owns a single bidding controller and a single waterfall for its lifetime. A new config yields a
 * new instance through applyConfig rather than changing this one.
 */
open class MediationRequest(
    val type: AdFormat,
    remoteData: AdsConfig,
    floors: FloatArray,
    val placement: AdPlacement?
) : AdRequestOwner {

    /**
     * Context used for a new BiddingRequest. When it holds nothing, requestAds falls back to the
     * context service.
     */
    internal val contextRef = ReferenceHolder<Context>(null)
    private val listenerRef = ReferenceHolder<MediationListener>(null)
    /**
     * Set only through setManager or applyConfig, and cleared by release. With no manager,
     * requestAds does nothing, and processResponses stops after choosing the error code.
     */
    internal var manager: AdsManager? = null
        private set
    internal val biddingManager: BiddingController
    internal val waterfallManager: MediationWaterfall
    /**
     * Raised only upward by applyFloor, and reset to 0.0 at the start of requestAds and of
     * processResponses.
     */
    internal var floorPrice = 0.0

    private var retryTask: CancelableTask? = null
    private var loadedTask: CancelableTask? = null
    private var retryCount = 0

    override val name get() = type.name

    /**
     * In manual loading mode a request starts in the wait state. notifyFailed ignores it there,
     * and isAvailable reports false until the state changes.
     */
    var state = if (Ads.settings.mode == LOADING_MODE_MANUAL) STATE_WAIT_MANUAL else STATE_NONE

    /**
     * Bidding takes the slot only when its best cached agent is strictly dearer. For example,
     * waterfall 2.0 against bid 2.0 picks the waterfall. The winner is prepared by its own
     * controller before it is returned, and null means nothing is cached.
     */
    fun selectAgentToPresent(): MediationAgent? {
        val waterfallWinner = waterfallManager.findCachedAgent()
        val biddingWinner = biddingManager.findBestCachedAgent()
        return if (biddingWinner != null
            && (waterfallWinner == null || waterfallWinner.cpm < biddingWinner.cpm)
        ) {
            biddingManager.prepareToPresent(biddingWinner)
            biddingWinner
        } else {
            if (waterfallWinner != null) {
                waterfallManager.prepareToPresent(waterfallWinner)
            }
            waterfallWinner
        }
    }

    /**
     * The manager is handed over before release() runs, because release nulls it. A copy without
     * the manager would return from requestAds at once.
     */
    open fun applyConfig(data: AdsConfig, floors: FloatArray): MediationRequest {
        val newRequest = copyRequest(data, floors)
        newRequest.manager = manager
        // Skip copy state and restart request
        if (state == STATE_PENDING || Ads.settings.mode != LOADING_MODE_MANUAL) {
            newRequest.requestAds()
        }
        release()
        return newRequest
    }

    /**
     * Keeps the highest floor seen. For example, calls with 1.5 then 1.0 leave 1.5.
     */
    fun applyFloor(floor: Double) {
        if (floorPrice < floor) {
            floorPrice = floor
            if (AdsServices.debugMode) {
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    "$name: Apply request floor ${AdsServices.priceFormat.format(floor)}"
                )
            }
        }
    }

    /**
     * Any earlier retry is cancelled first, so at most one retry is pending. The task holds the
     * request weakly and calls autoRequest, so it does nothing in manual mode.
     */
    fun scheduleRequest(delay: Int) {
        if (AdsServices.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "$name: Wait of automatic request after $delay ms")
        }
        retryTask?.cancel()
        retryTask = AdExecutor.dispatcher.scheduleAction(delay, RequestRunnable(WeakReference(this)))
    }

    /**
     * A repeated failure after STATE_FAILED neither changes the state nor fires callbacks again.
     * Every callback is wrapped on its own, so one throwing listener does not stop the rest.
     */
    open fun notifyFailed(errorCode: Int, status: Int) {
        if (state == STATE_WAIT_MANUAL) return
        if (AdsServices.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "$name: " + "Ads status: " + AdUtils.errorMessage(errorCode))
        }
        if (state == STATE_FAILED) {
            // Callback already sent
            return
        }
        state = status

        if (type == AdFormat.Banner) {
            // Failed event disabled for banner
            return
        }

        val message = AdUtils.errorMessage(errorCode)
        manager?.eventCallbacks?.forEach {
            try {
                it.onAdFailedToLoad(type, message)
            } catch (e: Throwable) {
                Log.e("CAS", "From event", e)
            }
        }
    }

    internal fun notifyUnitPrice(unit: AdUnit, cpm: Int) {
        listenerRef.get()?.onUnitPrice(unit, cpm)
    }

    /**
     * A failure from the "LastPage" network also drops the manager's lastPageAd, so isAvailable
     * and processResponses no longer count on it.
     */
    internal fun onUnitFailed(unit: AdUnit, error: Throwable) {
        val networkName = unit.networkInfo.name
        Log.e(
            "CAS.AI",
            "$name The Ad from $networkName was failed with: ${error.javaClass.name}",
            error
        )
        if (networkName == "LastPage") {
            manager?.lastPageAd = null
        }
    }

    /**
     * Returns false only while waiting for a manual request in manual mode. Otherwise any cached
     * source counts, including the manager's lastPageAd.
     */
    internal fun isAvailable(manager: AdsManager) =
        if (state != STATE_WAIT_MANUAL || Ads.settings.mode != LOADING_MODE_MANUAL)
            manager.lastPageAd != null
                    || waterfallManager.findCachedAgent() != null
                    || biddingManager.findBestCachedAgent() != null
        else false

    /**
     * Returns true when the refresh delay is at least the limit, and the caller then skips this
     * request. For example, a 90000 ms banner refresh against 60000 schedules a retry after 30000
     * ms in automatic mode, and fails with 2001 in manual mode.
     */
    fun checkRequestLimit(now: Int, nextDelay: Int): Boolean {
        if (now >= nextDelay) {
            if (Ads.settings.mode != LOADING_MODE_MANUAL) {
                scheduleRequest(now - nextDelay)
            } else {
                if (AdsServices.debugMode) {
                    Log.println(
                        Log.DEBUG, "CAS.AI",
                        "$name: Request will be available in ${(now - nextDelay) / 60_000} minutes"
                    )
                }
                notifyFailed(2001, STATE_FAILED)
            }
            return true
        }
        return false
    }

    /**
     * Repeated calls fire the loaded callbacks once until the state changes again.
     */
    open fun notifyLoaded() {
        if (state == STATE_LOADED) return
        state = STATE_LOADED

        if (type == AdFormat.Banner) {
            // Loaded event disabled for banner
            return
        }
        manager?.eventCallbacks?.forEach {
            try {
                it.onAdLoaded(type)
            } catch (e: Throwable) {
                Log.e("CAS", "From event", e)
            }
        }
    }

    /**
     * Cancels both pending tasks and frees both controllers. The instance should not be requested
     * again afterwards.
     */
    fun release() {
        retryTask?.cancel()
        retryTask = null
        loadedTask?.cancel()
        loadedTask = null
        manager = null

        biddingManager.release()

        waterfallManager.release()
    }

    /**
     * Resets retryCount, so the next failure cycle starts its back-off from the first step. A
     * delay under 100 ms reports at once. Otherwise the delay is the banner refresh delay for
     * banners or the content refresh delay for interstitials, and other formats always get 0.
     */
    fun scheduleLoadedCallback() {
        retryCount = 0
        retryTask?.cancel()
        retryTask = null
        loadedTask?.cancel()
        loadedTask = null
        if (state == STATE_WAIT_MANUAL && Ads.settings.mode == LOADING_MODE_MANUAL) return
        if (AdsServices.debugMode) Log.println(Log.DEBUG, "CAS.AI", "$name: Ads status: Loaded")
        val delay = when (type) {
            AdFormat.Banner -> AdsServices.getBannerRefreshDelay()
            AdFormat.Interstitial -> ContentUtils.getRefreshDelay()
            else -> 0
        }
        if (delay < 100) {
            notifyLoaded()
        } else {
            if (AdsServices.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$name: Wait of loaded callback after $delay ms")
            }
            // A later `requestAds()` or `release()` cancels the pending loaded callback; a retry
            // scheduled after it does not.
            loadedTask = AdExecutor.dispatcher.scheduleAction(delay, LoadedNotifyRunnable(WeakReference(this)))
        }
    }

    /**
     * Cancels pending retry and loaded tasks before anything else, so a new cycle never races an
     * old callback.
     */
    open fun requestAds() {
        retryTask?.cancel()
        retryTask = null
        loadedTask?.cancel()
        loadedTask = null
        val manager = manager ?: return
        if (!manager.initialized) {
            // Marks the request as pending. applyConfig restarts a pending request even in manual
            // mode.
            state = STATE_PENDING
            return
        }
        if (!manager.isEnabled(type)) {
            Log.println(Log.WARN, "CAS.AI", "$name: Request was rejected due to a disabled manager")
            notifyFailed(1002, STATE_FAILED)
            return
        }

        if (type == AdFormat.Banner) {
            val refresh = AdsServices.getBannerRefreshDelay()
            if (checkRequestLimit(refresh, 60_000)) {
                return
            }
        }

        if (type == AdFormat.Interstitial) {
            val refresh = ContentUtils.getRefreshDelay()
            if (checkRequestLimit(refresh, 180_000)) {
                return
            }
        }

        floorPrice = 0.0

        var bestCached: BiddingAgent? = null
        // A new BiddingRequest is made only when none is set and the loader is idle. With no
        // bidding units, only the waterfall runs.
        if (biddingManager.request == null && !biddingManager.loader.isActive) {
            if (biddingManager.units.isEmpty()) {
                if (AdsServices.debugMode) {
                    Log.println(Log.VERBOSE, "CAS.AI", "${biddingManager.logTag}: Skip empty request")
                }
                waterfallManager.beginRequest(this)
                return
            }
            if (AdsServices.debugMode) {
                Log.println(Log.VERBOSE, "CAS.AI", "${biddingManager.logTag}: Begin request")
            }
            val requestContext = contextRef.get() ?: AdsServices.contextService.getContext()
            biddingManager.request = BiddingRequest(biddingManager, requestContext)
        } else {
            // Check cached bidding ads
            biddingManager.units.forEach {
                if (it.isAdCached() && (bestCached == null || !(bestCached!!.cpm > it.cpm))) {
                    bestCached = it
                }
            }
            bestCached?.also {
                applyFloor(it.cpm)
            }
        }

        // The bidding request runs on the dispatcher, while the waterfall starts right away on the
        // same call.
        biddingManager.request?.let { AdExecutor.dispatcher.post(it) }
        waterfallManager.beginRequest(this)
    }

    /**
     * In manual mode loading starts only through a direct requestAds call, so scheduled retries
     * and re-enabling do nothing.
     */
    open fun autoRequest() {
        if (Ads.settings.mode != LOADING_MODE_MANUAL) {
            requestAds()
        }
    }

    /**
     * Runs only once bidding has no request, its loader is idle, and the waterfall index has
     * passed its last unit. An earlier call just logs and returns.
     */
    fun processResponses() {
        if (biddingManager.request != null || biddingManager.loader.isActive) {
            if (AdsServices.debugMode) Log.println(Log.DEBUG, "CAS.AI", "$name: Wait of Bidding response")
            return
        }
        if (waterfallManager.unitIndex < waterfallManager.units.size) {
            if (AdsServices.debugMode) Log.println(Log.DEBUG, "CAS.AI", "$name: Wait of Waterfall response")
            return
        }

        floorPrice = 0.0

        var bestWaterfall: MediationAgent? = null
        var bestBidAgent: BiddingAgent? = null
        // Ties replace the current best, so of equal cpm values the last cached bidding unit wins.
        for (unit in biddingManager.units) {
            if (unit.isAdCached() && (bestBidAgent == null || !(bestBidAgent.cpm > unit.cpm))) {
                bestBidAgent = unit
            }
        }
        // The waterfall winner is the first cached agent in array order, not the dearest.
        for (unit in waterfallManager.units) {
            if (unit is MediationAgent && unit.isAdCached()) {
                bestWaterfall = unit
                break
            }
        }
        if (bestBidAgent != null && (bestWaterfall == null || bestWaterfall.cpm < bestBidAgent.cpm)) {
            if (bestWaterfall != null && AdsServices.debugMode) {
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    "${waterfallManager.logTag} [${bestWaterfall.networkInfo.identifier}] " +
                            "Loss with ${AdsServices.priceFormat.format(bestWaterfall.cpm)}"
                )
            }
            val maxCPM = bestBidAgent.cpm
            if (AdsServices.debugMode) {
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    "${biddingManager.logTag} [${bestBidAgent.networkInfo.identifier}] " +
                            "Won with ${AdsServices.priceFormat.format(maxCPM)}"
                )
            }
            // A direct win is presented as is. Otherwise a clearing price is worked out for the
            // win notice.
            if (bestBidAgent.isDirectWin) {
                biddingManager.presentWinner(bestBidAgent)
            } else {
                var clearNetwork: String
                var clearPrice: Double
                if (bestWaterfall != null) {
                    clearNetwork = bestWaterfall.network
                    val waterfallCPM = bestWaterfall.cpm
                    // Waterfall price plus 10% of the gap to the winning bid
                    clearPrice = waterfallCPM + (maxCPM - waterfallCPM) * 0.1
                } else {
                    clearNetwork = ""
                    clearPrice = 0.0
                }
                // A dearer losing bid below the winner sets the clearing price. For example,
                // waterfall 2.0 against winner 4.0 gives 2.2, and a losing bid of 3.0 then raises
                // it to 3.0 with that unit's network.
                for (unit in biddingManager.units) {
                    if (unit != bestBidAgent && clearPrice < unit.cpm && unit.cpm < maxCPM) {
                        clearPrice = unit.cpm
                        clearNetwork = unit.network
                    }
                }
                // With no waterfall and no lower bid, the price stays 0, so 80% of the winning bid
                // is used. For example, 4.0 gives 3.2.
                if (clearPrice < 0.0001) {
                    clearPrice = maxCPM * 0.8
                }
                if (AdsServices.debugMode) {
                    Log.println(
                        Log.VERBOSE, "CAS.AI",
                        "${biddingManager.logTag} [${bestBidAgent.networkInfo.identifier}] " +
                                "Send Win notice, clearing price: " + AdsServices.priceFormat.format(clearPrice)
                    )
                }

                WinNotice(
                    biddingManager,
                    bestBidAgent,
                    0,
                    clearPrice,
                    clearNetwork
                ).notifyWinner(bestBidAgent)
            }
            return
        }
        if (bestWaterfall != null) {
            if (bestBidAgent != null && AdsServices.debugMode) {
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    "${biddingManager.logTag} [${bestBidAgent.networkInfo.identifier}] " +
                            "Loss with ${AdsServices.priceFormat.format(bestBidAgent.cpm)}"
                )
            }
            // Every bidding unit is told it lost to the waterfall price and network, with reason
            // code 103.
            WinNotice(
                biddingManager,
                null,
                103,
                bestWaterfall.cpm,
                bestWaterfall.network,
            ).notifyLosers(biddingManager.units)
            if (AdsServices.debugMode) {
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    "${waterfallManager.logTag} [${bestWaterfall.networkInfo.identifier}] " +
                            "Won with ${AdsServices.priceFormat.format(bestWaterfall.cpm)}"
                )
            }
            waterfallManager.controller.scheduleLoadedCallback()
            return
        }

        // Takes the highest status strictly between 30 and 40 across both lists, or 30 if none
        // fits. For example, statuses 33, 35 and 41 give 35.
        var bestError = 30
        waterfallManager.units.forEach {
            if (bestError < it.statusCode && it.statusCode < 40) {
                bestError = it.statusCode
            }
        }
        biddingManager.units.forEach {
            if (bestError < it.statusCode && it.statusCode < 40) {
                bestError = it.statusCode
            }
        }
        val errorCode = AdUtils.toErrorCode(bestError)

        val manager = manager ?: return
        // A lastPageAd still counts as loaded. scheduleLoadedCallback zeroes retryCount, so the
        // count is restored to keep the retry back-off growing.
        if (manager.lastPageAd != null) {
            val savedRetryCount = retryCount
            scheduleLoadedCallback()
            retryCount = savedRetryCount
        } else if (state == STATE_NONE) {
            notifyFailed(errorCode, STATE_FAILED)
        }

        val settings = Ads.settings
        if (settings.mode != LOADING_MODE_MANUAL
            && (waterfallManager.units.isNotEmpty()
                    || biddingManager.units.isNotEmpty())
        ) {
            // The counter wraps after 200 retries. The delay grows linearly: a retry delay of
            // 10000 gives 2000 ms, then 4000 ms, and so on.
            if (retryCount > 200) {
                retryCount = 0
            }
            ++retryCount
            val retryDelay = (AdUtils.getRetryDelay(settings) / 5) * retryCount
            scheduleRequest(retryDelay)
        }
    }

    internal fun setManager(manager: AdsManager?) {
        this.manager = manager
    }

    /** A request like this one, with the units of [data] at [floors]. */
    internal open fun copyRequest(data: AdsConfig, floors: FloatArray) = MediationRequest(type, data, floors, placement)

    val settings get() = Ads.settings

    /**
     * Status codes set here are read by processResponses when it chooses the error code.
     */
    internal fun updateUnitStatus(unit: AdUnit, status: Int) {
        unit.statusCode = status
    }

    /** The bidding winner's ad loaded. */
    internal fun onWinnerLoaded() {
        scheduleLoadedCallback()
    }

    /** The bidding winner's ad failed: the responses are weighed again without it. */
    internal fun onWinnerFailed() {
        processResponses()
    }

    /** The format was enabled again: loading starts over. */
    internal fun onTypeEnabled() {
        if (state != STATE_WAIT_MANUAL) state = STATE_NONE
        autoRequest()
    }

    init {
        val tag = if (placement != null)
            type.name + placement
        else type.name
        // Each unit is paired with the floor at the same index. Pairs beyond either array, floors
        // at or below -0.1, and all units when cross mediation is off are dropped.
        val readyToUseUnits = ArrayList<Pair<UnitConfig, Float>>()
        if (remoteData.crossMediationEnabled) {
            val units = remoteData.units
            for (i in floors.indices) {
                if (i >= units.size) break
                val floor = floors[i]
                if (floor > -0.1f)
                    readyToUseUnits.add(Pair(units[i], floor))
            }
        }
        if (readyToUseUnits.size > 1) {
            readyToUseUnits.sortWith(BidComparators.descending)
        }
        val activeAgents = ArrayList<BiddingAgent>()
        val bidFlags = type.value
        // A list iterator is used so that each unit turned into a bidding agent can have its floor
        // set to -1 in place. The waterfall pass below skips those units.
        val unitIterator = readyToUseUnits.listIterator()
        while (unitIterator.hasNext()) {
            val unit = unitIterator.next().first
            val adapter =
                AdsServices.mediationRegistry.findAdapter(unit.network)
                    ?: continue
            if (adapter.state == ADAPTER_DISABLED) {
                // Skip disabled mediation adapters
                continue
            }
            if (adapter.supportBidding() == 0) {
                // Adapter does not support bidding
                continue
            }
            try {
                var newAgent: BiddingAgent? = null
                val mediationName = unit.extras.optString("mediation").lowercase()
                // A non-empty mediation name other than "cas" makes a cross-mediation agent. It is
                // used only when its target network differs from the unit's own. Failures in
                // migrating or connecting are logged as warnings and the agent is kept.
                if (mediationName.isNotEmpty() && mediationName != "cas") {
                    val crossAgent = CrossMediationUnit(bidFlags, unit, mediationName)
                    // Check mediation upgrade
                    if (crossAgent.targetNetwork != unit.network) {
                        newAgent = crossAgent
                        try {
                            adapter.log("Migrate to '${crossAgent.crossMediationName.uppercase()}' mediation")
                            adapter.migrateToMediation(crossAgent.targetNetwork, bidFlags, unit)
                        } catch (e: Throwable) {
                            adapter.warning("Migrate to mediation: $e")
                        }

                        try {
                            val ownMediationAdapter = AdsServices
                                .mediationRegistry
                                .findAdapter(crossAgent.targetNetwork)
                            ownMediationAdapter?.connectToOwnMediation(crossAgent)

                        } catch (e: Throwable) {
                            adapter.warning("Connect to mediation: $e")
                        }
                    }
                }
                if (newAgent == null) {
                    AdsServices.mediationRegistry.registerInitialUnit(unit)
                    newAgent = adapter.initBidding(bidFlags, unit, placement)
                    // For flags value 1, a second agent is built with flag 8 added and no
                    // placement. It stands in when the first is null, and is added beside it
                    // otherwise.
                    if (bidFlags == 1) {
                        val optionalAgent = adapter.initBidding(
                            bidFlags or 8,
                            unit,
                            null
                        )
                        if (newAgent == null)
                            newAgent = optionalAgent
                        else if (optionalAgent != null)
                            activeAgents.add(optionalAgent)
                    }
                }
                if (newAgent != null) {
                    activeAgents.add(newAgent)
                    // The floor is marked only after an agent exists. A unit whose setup throws
                    // keeps its floor and can still enter the waterfall.
                    unitIterator.set(unit to -1f)
                }
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", "$tag [${unit.network}] $e")
            }
        }

        val readyToIterateUnits = ArrayList<AdUnit>()
        var maxAttempts = 0
        var hasPsv = false
        readyToUseUnits.forEach { unit ->
            if (unit.second < 0f) return@forEach
            val config = unit.first
            val adapter =
                AdsServices.mediationRegistry.findAdapter(config.network)
                    ?: return@forEach
            if (adapter.state == ADAPTER_DISABLED) {
                // Skip disabled mediation adapters
                return@forEach
            }
            // A network already bidding is left out of the waterfall unless its adapter allows
            // both. Cross-mediation agents count here even though they never reach the bidding
            // controller.
            if (!adapter.isWaterfallAllowedWithBidding() && hasNetwork(activeAgents, config.network)) {
                return@forEach
            }
            // The attempt limit is the highest unit priority. For example, priorities 2, 5 and 3
            // give 5.
            if (config.priority > maxAttempts) {
                maxAttempts = config.priority
            }
            if (!hasPsv && config.network == "PSVTarget") {
                hasPsv = true
            }
            readyToIterateUnits.add(WaterfallUnit(config, unit.second.toDouble()))
        }
        // One extra "PSVTarget" unit with floor 0 goes last, and only when such a unit is already
        // present.
        if (hasPsv && remoteData.psvEndless != 0) {
            val endlessUnit = UnitConfig("PSVTarget", "Endless", 12)
            readyToIterateUnits.add(WaterfallUnit(endlessUnit, .0))
        }

        // For example, five waterfall units give a limit of 0, as do rewarded ads of any length.
        if (type == AdFormat.Rewarded
            || readyToIterateUnits.size < 6
        ) {
            // No attempts limit for rewarded ads or short waterfalls
            maxAttempts = 0
        }
        val nativeUnits = ArrayList<BiddingAgent>()
        for (unit in activeAgents) {
            // Cross-mediation agents are left out, so the bidding controller holds only agents
            // created by the adapters here.
            if (unit is CrossMediationUnit) continue
            nativeUnits.add(unit)
        }
        biddingManager = BiddingController(type, nativeUnits.toTypedArray(), this)
        waterfallManager = MediationWaterfall(
            type, readyToIterateUnits.toTypedArray(), maxAttempts, this
        )

        // Each unit is pointed back at its controller once both controllers exist.
        biddingManager.units.forEach {
            it.manager = biddingManager
        }
        waterfallManager.units.forEach {
            it.manager = waterfallManager
        }

        // Logging
        if ((nativeUnits.isNotEmpty() || readyToIterateUnits.isNotEmpty())
            && AdsServices.debugMode
        ) {
            Log.println(
                Log.DEBUG, "CAS.AI",
                "$tag: Init Bidding[${nativeUnits.size}] and Waterfall[${readyToIterateUnits.size}] networks"
            )
        }
    }

    /**
     * Holds the request weakly, so a pending retry does not keep a released or dropped request
     * alive. It does nothing once the request is gone.
     */
    private class RequestRunnable(
        val requestRef: WeakReference<MediationRequest>
    ) : Runnable {
        override fun run() {
            val request = requestRef.get() ?: return
            if (AdsServices.debugMode) {
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    "${request.name}: Automatic request retry ${request.retryCount}"
                )
            }
            request.autoRequest()
        }
    }

    /**
     * Fires the delayed loaded callback. notifyLoaded ignores it if the state is already loaded.
     */
    private class LoadedNotifyRunnable(
        val requestRef: WeakReference<MediationRequest>
    ) : Runnable {
        override fun run() {
            val request = requestRef.get() ?: return
            request.notifyLoaded()
        }
    }

    companion object {
        private const val STATE_NONE = 0
        private const val STATE_LOADED = 1
        private const val STATE_FAILED = 2
        private const val STATE_WAIT_MANUAL = 3
        private const val STATE_PENDING = 4

        private const val LOADING_MODE_MANUAL = 5
        private const val ADAPTER_DISABLED = 52

        /**
         * Compares network names exactly and stops at the first match.
         */
        fun hasNetwork(agents: ArrayList<BiddingAgent>, network: String): Boolean {
            agents.forEach {
                if (it.network == network) return true
            }
            return false
        }
    }
}
