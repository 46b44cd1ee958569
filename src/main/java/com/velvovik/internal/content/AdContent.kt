/*
 * Base class for a displayed ad unit. It tracks its lifecycle in a bitmask and sends show,
 * impression and analytics events. Subclasses and agents call onAgentShown(), logImpression() and
 * sendAnalytics(). The state bits keep the show and impression work from running more than once
 * per instance.
 */
package com.velvovik.internal.content

import android.os.Bundle
import com.velvovik.internal.ExceptionLogger
import com.velvovik.internal.mediation.MediationRequest
import com.velvovik.internal.services.AdsServices
import com.velvovik.mediation.BannerAgent
import com.velvovik.mediation.MediationAgent
import com.velvovik.sdk.base.AnalyticsEvents
import ads.AdCallback

abstract class AdContent(
    @JvmField
    val controller: MediationRequest,
    @JvmField
    var listener: AdCallback?
) {
    /**
     * Bitmask: 1 means shown, 2 means impression logged, and 4 means complete.
     */
    @JvmField
    var state = 0

    fun setListener(listener: AdCallback?) {
        this.listener = listener
    }

    open fun markComplete() {
        // Sets the complete bit only once; later calls do nothing.
        if ((state and 4) == 4) return
        state = state or 4
    }

    internal fun logImpression(agent: MediationAgent, info: AdInfo) {
        // Sets the impression bit, so onAgentShown() will not log a second impression.
        state = state or 2
        agent.log("Impression: ${AdsServices.priceFormat.format(info.cpm)}")
        AdsServices.trackImpression(info, controller.type.name)
    }

    open fun onAgentClosed(agent: MediationAgent) {
    }

    open fun onError(agent: MediationAgent, error: Throwable) {
        // Overwrites all bits with 3 (shown plus impression) and clears the complete bit. After
        // this, onAgentShown() returns at once.
        state = 3
    }

    fun sendAnalytics(eventName: String, agent: MediationAgent) {
        if (AdsServices.isAnalyticsDisabled() || agent.network.isEmpty()) return
        val manager = controller.manager ?: return
        val waterfall = manager.config.waterfall
        // Each agent kind maps to one mask bit: 4 for the "LastPage" network, 2 for banners and 1
        // for everything else. An event is sent only if the analytics mask has that bit set.
        val bit = if (agent.network == "LastPage") {
            4
        } else if (agent is BannerAgent) {
            2
        } else {
            1
        }
        val analytics = AdsServices.analytics
        if ((analytics.mask and bit) == bit) {
            val extras = Bundle()
            extras.putString("ad", agent.adType.name)
            extras.putString("action", eventName)
            extras.putString("adapter", agent.networkInfo.identifier)
            if (eventName == "TryShow") {
                try {
                    if (agent.priceAccuracy == 2) {
                        extras.putLong("price", 0L)
                    } else {
                        // The price is sent in thousandths of the cpm, so a cpm of 1.25 is sent as
                        // 1250. A priceAccuracy of 2 sends 0 instead.
                        extras.putLong("price", Math.round(agent.cpm * 1000.0))
                    }
                } catch (t: Throwable) {
                    ExceptionLogger.log(t, "Analytics cpm failed: ", "Mediation.SDK", t)
                }
            }
            if (!waterfall.isNullOrEmpty()) {
                extras.putString("waterfall", waterfall)
            }
            analytics.logEvent(AnalyticsEvents.AD_EVENT, extras)
        }
    }

    fun onAgentShown(agent: MediationAgent) {
        // Only the first show is handled.
        if ((state and 1) == 1) return
        state = state or 1
        val info = AdInfo(agent)
        info.creativeIdentifier?.let { creative ->
            agent.log("Shown creative: $creative")
        } ?: agent.log("Shown")
        val callback = CallbackRunnable(listener)
        // If the agent waits for payments, or an impression was already logged, the listener gets
        // code 5 and no impression is tracked. Otherwise the impression is logged first and code 7
        // is scheduled.
        if (agent.isWaitForPayments || (state and 2) == 2) {
            callback.schedule(5, info)
        } else {
            logImpression(agent, info)
            callback.schedule(7, info)
        }
    }
}
