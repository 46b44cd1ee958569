/*
 * Runs one attempt to present a full-screen ad for a MediationRequest and relays the outcome to
 * the listener through CallbackRunnable. show picks an activity and rejects overlapping or paused
 * shows. It then tries a ready agent, an integration agent, a rewarded-to-interstitial redirect or
 * a last-page ad, and otherwise reports why nothing could be shown. While this instance is the
 * shared current controller, the agent's close and error callbacks act on it, and both end in
 * reset and releaseAgent.
 */
package com.velvovik.internal.content

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.velvovik.internal.AdUtils
import com.velvovik.internal.bidding.BidLogger
import com.velvovik.internal.consent.AdLogger
import com.velvovik.internal.integration.IntegrationAgent
import com.velvovik.internal.integration.IntegrationContext
import com.velvovik.internal.lastpagead.LastPageAd
import com.velvovik.internal.lastpagead.LastPageAdHelper
import com.velvovik.internal.mediation.MediationRequest
import com.velvovik.internal.services.AdsServices
import com.velvovik.mediation.MediationAgent
import com.velvovik.sdk.base.AdExecutor
import com.velvovik.sdk.base.AnalyticsEvents
import com.velvovik.sdk.base.CallbackList
import com.velvovik.sdk.base.CancelableTask
import ads.AdFormat
import ads.AdCallback
import ads.android.Ads
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicLong

internal class InterstitialShowController(
    val parent: MediationRequest,
    listener: AdCallback?
) : AdContent(parent, listener) {

    /**
     * Callbacks from an agent whose controller has been superseded are ignored.
     */
    override fun onAgentClosed(agent: MediationAgent) {
        if (this !== current) return

        // Blocks the return-to-app ad for 10 seconds after an ad closes, e.g. a close at t=1000 ms
        // keeps it blocked until 11000 ms.
        AdsServices.returnToAppAd?.blockedUntil = System.currentTimeMillis() + 10_000
        if (parent.type == AdFormat.Interstitial) {
            lastShownTime.set(System.currentTimeMillis())
        }
        // This clears the shared current controller before callbacks are posted, so a new show is
        // not rejected as overlapping.
        reset()

        // Interstitials always report completion, while other formats report it only when the 4
        // bit of the inherited state is set.
        if (state and 4 == 4 || parent.type == AdFormat.Interstitial) {
            agent.log("Completed")
            CallbackRunnable(listener).schedule(1)
        }

        agent.log("Closed")
        sendAnalytics("Closed", agent)
        CallbackRunnable(listener).schedule(2)

        releaseAgent(agent)
    }

    override fun onError(agent: MediationAgent, error: Throwable) {
        state = 3
        if (this !== current) return

        agent.warning("Show failed: $error")
        agent.setErrorDelay(error.message.toString(), 30, -1)
        reset()
        sendAnalytics("Fail:$error", agent)
        if (error is Exception) {
            parent.onUnitFailed(agent, error)
        }
        releaseAgent(agent)

        // Try next show if error occurred, one attempt later
        InterstitialShowController(parent, listener).apply {
            attempt = this@InterstitialShowController.attempt + 1
            show(null)
        }
    }

    private var showStartTime = 0L
    internal var agent: MediationAgent? = null
    internal var attempt = 0

    val pendingCallbacks = CallbackList<AdCallback>()

    /**
     * The failure callback with the message for code is always posted. Code 0 skips the debug log,
     * and the ShowSkipped event is sent only when reason is non-null and bit 16 of enabledEvents
     * is set.
     */
    internal fun reportShowFailure(code: Int, reason: String?) {
        val error = AdUtils.errorMessage(code)
        if (code != 0) {
            if (AdsServices.debugMode) {
                AdLogger.log(parent.name, ": ", "Show Failed: $error", Log.DEBUG, "CAS.AI")
            }
        }

        CallbackRunnable(listener).schedule(3, error)

        if (reason != null) {
            val analytics = AdsServices.analytics
            if (analytics.enabledEvents and 16 == 16) {
                val bundle = Bundle()
                bundle.putString("ad", parent.type.name)
                bundle.putString("action", "ShowSkipped")
                bundle.putString("msg", reason)
                analytics.logEvent(AnalyticsEvents.AD_EVENT, bundle)
            }
        }
    }

    fun show(activity: Activity?) {
        // Without a manager, the call returns with no callback at all.
        val manager = parent.manager ?: return
        if (activity != null) {
            parent.contextRef.ref = WeakReference(activity)
        }
        // The activity comes from the argument, then the stored weak reference, then the context
        // service. The argument is also stored for later retries.
        val currentActivity = activity ?: parent.contextRef.ref?.get() as? Activity
            ?: AdsServices.contextService.getActivityOrNull() ?: run {
            BidLogger.log(parent.name, ": Activity to present ads are lost", Log.ERROR, "CAS.AI")
            reportShowFailure(0, "NoContext")
            return
        }
        showStartTime = System.currentTimeMillis()

        // A current controller started within 10 seconds blocks this show. One started at 5000 ms
        // blocks a show at 14000 ms, because 15000 >= 14000. At 16000 ms it counts as stuck, gets
        // a code 0 failure and is replaced.
        current?.let { controller ->
            if (controller.showStartTime + 10_000 >= showStartTime) {
                reportShowFailure(2002, "Displayed:${controller.agent?.network}")
                return
            } else {
                AdLogger.log(parent.name, ": ", "Visible ads skipped after timeout: ${showStartTime - controller.showStartTime}", Log.ERROR, "CAS.AI")
                controller.reportShowFailure(0, null)
            }
        }

        if (AdsServices.isAppPaused()) {
            reportShowFailure(2003, "AppPaused")
            return
        }

        // Fallbacks are tried in this order, and each present path returns immediately.
        val agent = parent.selectAgentToPresent()
        if (agent != null) {
            presentAgent(agent, currentActivity)
            return
        }

        if (AdsServices.isIntegrationEnabled()) {
            val context = IntegrationContext(currentActivity.applicationContext, manager)
            presentAgent(IntegrationAgent(context, parent.waterfallManager,
                LastPageAdHelper.createPlacement()), currentActivity)
            return
        }

        if (parent.type == AdFormat.Rewarded && Ads.settings.allowInterstitialForRewarded()) {
            if (AdsServices.debugMode) {
                BidLogger.log(parent.name, ": Ad not ready. But impression redirected to Interstitial Ad", Log.DEBUG, "CAS.AI")
            }

            // A new controller runs on the manager's interstitial request with the same listener,
            // attempt and activity.
            InterstitialShowController(
                manager.interstitial, listener
            ).apply {
                attempt = this@InterstitialShowController.attempt
                show(currentActivity)
            }
            return
        }

        val units = parent.waterfallManager
        val bidding = parent.biddingManager

        manager.lastPageAd?.also {
            presentAgent(LastPageAd(it, units, LastPageAdHelper.createPlacement()), currentActivity)
            // This return leaves show itself, not just the also block.
            return
        }

        reset()
        // Reasons are checked in order: no internet, then no configured units, then nothing left
        // to load (waterfall index past the end, no bidding request and an idle loader), and
        // otherwise the ad is still loading.
        when {
            !AdsServices.networkState.hasInternet() -> reportShowFailure(2, "NoNet")
            units.units.isEmpty() && bidding.units.isEmpty() -> reportShowFailure(6, "NoConfig")
            !(units.unitIndex < units.units.size || bidding.request != null || bidding.loader.isActive) -> reportShowFailure(1001, "NoFill")
            else -> reportShowFailure(1001, "Loading")
        }
        releaseAgent(null)
    }

    private fun presentAgent(agent: MediationAgent, activity: Activity) {
        // In loading mode 5 the request state is set here, and releaseAgent then skips the
        // automatic reload.
        if (Ads.settings.loadingMode == 5) {
            parent.state = 3
        }
        // This is set before the show is scheduled so that agent callbacks find this controller
        // current. A throw from showAd goes into the agent's own failure path.
        current = this
        this.agent = agent
        sendAnalytics("TryShow", agent)
        agent.log("Try show", true)
        agent.statusCode = 0
        agent.contentListener = this
        AdExecutor.dispatcher.scheduleAction(attempt) {
            try {
                agent.showAd(activity)
            } catch (e: Throwable) {
                agent.onAdFailedToShow(e)
            }
        }
    }

    /**
     * Clears companion state shared by all controllers, including the single timeout task.
     */
    internal fun reset() {
        current = null
        agent = null
        timeoutTask?.cancel()
        timeoutTask = null
        AdUtils.clearCallbacks(pendingCallbacks)
    }

    internal fun releaseAgent(agent: MediationAgent?) {
        if (agent != null) {
            AdUtils.destroyAgent(agent)
            agent.manager?.removeAgent(agent)
        }

        if (Ads.settings.loadingMode != 5) {
            // State 4 is left in place, and any other state returns to 0 before the reload
            // request.
            if (parent.state != 4) {
                parent.state = 0
            }
            parent.requestAds()
        }
    }

    /**
     * These are shared by all instances, so only one controller of any format can be current at a
     * time.
     */
    companion object {
        var current: InterstitialShowController? = null
        private var timeoutTask: CancelableTask? = null
        var restartTask: CancelableTask? = null

        internal val lastShownTime = AtomicLong(0)
    }
}
