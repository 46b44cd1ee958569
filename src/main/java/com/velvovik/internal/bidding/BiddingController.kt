/*
 * Coordinates a bidding round for one ad format on behalf of a MediationRequest, and drives the
 * load of the winning bid's ad. Units are ranked by descending sortValue, and status changes are
 * reported back to the parent controller. startWinnerLoad gets or creates the winner's agent,
 * makes this object its load listener, and then does one of three things: waits, reports the ad as
 * loaded at once, or starts the load timer. onAgentLoaded and onAgentFailed cancel that timer,
 * detach the listener and notify the controller. The shared `loader` timer and the current
 * `request` are touched by most callbacks. The request is re-run on AdExecutor whenever a bid
 * finishes or expires.
 */
package com.velvovik.internal.bidding

import android.content.Context
import android.util.Log
import ads.AdFormat
import com.velvovik.internal.AdUtils
import com.velvovik.internal.mediation.AgentLoadListener
import com.velvovik.internal.mediation.MediationManager
import com.velvovik.internal.mediation.MediationRequest
import com.velvovik.internal.mediation.RequestTimer
import com.velvovik.internal.services.AdsServices
import com.velvovik.mediation.AdUnit
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.bidding.BiddingAgent
import com.velvovik.sdk.base.AdExecutor
import java.util.Comparator

/**
 * Serves as the MediationManager and the load listener for all units, and as the Comparator that
 * ranks them. The parent MediationRequest supplies the name, settings, context and placement.
 */
internal class BiddingController(
    override val format: AdFormat,
    val units: Array<BiddingAgent>,
    val controller: MediationRequest
) : MediationManager, AgentLoadListener, Comparator<BiddingAgent> {

    /**
     * Derived on every read, so a controller named "Interstitial" logs as "Interstitial Bidding".
     */
    override val logTag get() = controller.name + " Bidding"

    fun getSettings() = controller.settings

    /**
     * Times the winner's content load. It is started only in startWinnerLoad and cancelled on
     * load, failure, thrown error, release, or when the watched unit finishes.
     */
    val loader = RequestTimer()
    /**
     * The round in progress. It is handed to AdExecutor.execute to be re-evaluated, and release
     * sets it to null.
     */
    var request: BiddingRequest? = null

    /**
     * The operands are swapped to give descending order: a unit with sortValue 2.5 ranks before
     * one with 1.0.
     */
    override fun compare(
        o1: BiddingAgent,
        o2: BiddingAgent
    ) = o2.sortValue().compareTo(o1.sortValue())

    /**
     * Null when either the reference holder or its target is gone.
     */
    override val context: Context? get() = controller.contextRef.ref?.get()

    override fun onBidRequested(unit: AdUnit) =
        controller.updateUnitStatus(unit, 1)

    /**
     * An expired bid returns the unit to status 1, the same status onBidRequested sets, and then
     * re-runs the round. The round's timer is cancelled only if it was waiting on this unit;
     * otherwise a debug note just says the response no longer counts.
     */
    fun onBidExpired(unit: BiddingAgent) {
        controller.updateUnitStatus(unit, 1)
        request?.let {
            AdExecutor.execute(it)
            if (it.timer.isWaitingFor(unit)) {
                it.timer.cancel()
            } else {
                val owner = it.ownerRef.ref?.get()
                if (owner != null && AdsServices.debugMode) {
                    Log.println(
                        Log.VERBOSE,
                        "CAS.AI",
                        "${owner.logTag} [${unit.networkInfo.identifier}] Bid response is not actual"
                    )
                }
            }
        }
    }

    /**
     * Picks the cached agent with the highest cpm, or null. A unit is skipped only when its cpm is
     * strictly below the current best, so ties go to the later unit: cpm values 3.0, 2.0, 3.0
     * select the third unit. While offline, agents that may not show without a network are passed
     * over.
     */
    fun findBestCachedAgent(): MediationAgent? {
        val isConnected = AdsServices.networkState.isConnected
        var topAgent: MediationAgent? = null

        for (unit in units) {
            if (unit.isAdCached()) {
                if (topAgent != null && topAgent.cpm > unit.cpm) {
                    continue
                }

                // A unit can report a cached ad without holding an agent instance. Such units are
                // skipped.
                val agent = unit.agentOrNull() ?: continue
                if (agent.isAdCached()) {
                    if (!isConnected && !agent.isShowWithoutNetwork) {
                        if (AdsServices.debugMode) {
                            Log.println(
                                Log.DEBUG,
                                "CAS.AI",
                                "${logTag} [${unit.networkInfo.identifier}] Ready but show are not allowed without network connection"
                            )
                        }
                        continue
                    }
                    topAgent = agent
                }
            }
        }
        return topAgent
    }

    fun startWinnerLoad(winner: BiddingAgent) {
        try {
            // Reuses the unit's existing agent. A unit that cannot create one throws here;
            // CrossMediationUnit, for example, throws NotImplementedError, which lands in the
            // catch below.
            val agent = winner.agentOrNull() ?: winner.createAgent()
            // Set before branching so that callbacks from every path, including the synchronous
            // onAgentLoaded below, reach this controller.
            agent.loadListener = this
            when {
                // Status 2 means the agent's load is already under way, so nothing is started
                // again.
                agent.statusCode == 2 -> if (AdsServices.debugMode) {
                    Log.println(
                        Log.VERBOSE,
                        "CAS.AI",
                        "${logTag} [${winner.networkInfo.identifier}] Wait of Ad content loaded"
                    )
                }
                agent.isAdCached() -> {
                    if (AdsServices.debugMode) {
                        Log.println(
                            Log.VERBOSE,
                            "CAS.AI",
                            "${logTag} [${winner.networkInfo.identifier}] Ready to present Ad content"
                        )
                    }
                    // Reported synchronously, so the winner's load finishes before startWinnerLoad
                    // returns.
                    onAgentLoaded(agent)
                }
                else -> {
                    winner.prepareAgent(agent, this)
                    if (AdsServices.debugMode) {
                        Log.println(
                            Log.VERBOSE,
                            "CAS.AI",
                            "${logTag} [${winner.networkInfo.identifier}] Begin load Ad content"
                        )
                    }
                    // The timer starts only after prepareAgent has attached this controller, so a
                    // timeout can always be routed back here.
                    loader.start(agent)
                }
            }
        } catch (e: Throwable) {
            // Any Throwable from creating, preparing or starting the agent marks the unit failed
            // and ends the winner's attempt.
            loader.cancel()
            controller.onUnitFailed(winner, e)
            controller.onWinnerFailed()
        }
    }

    override fun onAgentLoaded(agent: MediationAgent) {
        if (AdsServices.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "${logTag} [${agent.networkInfo.identifier}] Winner content loaded")
        }
        // The timer is cancelled and the listener detached before anything is reported, so this
        // agent stops reporting to the controller.
        loader.cancel()
        agent.loadListener = null
        // If no unit owns the agent, no win notice is sent, but the controller is still told the
        // winner loaded.
        units.firstOrNull {
            it.agentOrNull() == agent
        }?.let {
            WinNotice(this, it, 102, it.cpm, it.network).send(units)
        }
        controller.onWinnerLoaded()
    }

    override fun onAgentFailed(agent: MediationAgent) {
        if (AdsServices.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "${logTag} [${agent.networkInfo.identifier}] Winner content failed to load: ${agent.error}")
        }
        // Reached from the agent's own failure callback. The controller is told the winner failed
        // even when no unit matches the agent.
        loader.cancel()
        agent.loadListener = null
        units.firstOrNull {
            it.agentOrNull() == agent
        }?.let { unit ->
            if (agent.statusCode == 40) {
                agent.loadListener = unit.lateListener
                unit.onRequestTimeout()
            } else {
                unit.onRequestFailed(
                    agent.error,
                    AdUtils.toErrorCode(agent.statusCode),
                    360000
                )
            }
        }
        controller.onWinnerFailed()
    }

    override fun bannerSize() = controller.placement

    override fun onRequestFinished(unit: AdUnit) {
        // detach reports whether the timer was watching this unit. Only then is the timer
        // cancelled.
        if (loader.detach(unit)) loader.cancel()
        // A unit answered: the round in progress sees whether any bid is still awaited.
        request?.let { AdExecutor.execute(it) }
    }

    override fun onUnitStateChanged(unit: AdUnit) {
        if (AdsServices.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "$logTag [${unit.networkInfo.identifier}] Status: ${unit.status}")
        }
    }

    /** A winner that needs no win notice: its ad loads at once. */
    fun presentWinner(winner: BiddingAgent) {
        startWinnerLoad(winner)
    }

    /** The agent is about to be shown: the controller stops tracking its load. */
    fun prepareToPresent(agent: MediationAgent) {
        onRequestFinished(agent)
    }

    override fun removeAgent(agent: MediationAgent) {
        // Matches by identity (===), while the load callbacks match by equality (==).
        units.firstOrNull { it.agentOrNull() === agent }?.releaseAgent()
    }

    /**
     * Each agent is destroyed before its unit lets go of it, so the agent is still reachable when
     * destroyed.
     */
    fun release() {
        loader.cancel()
        request = null
        for (unit in units) {
            unit.agentOrNull()?.let { AdUtils.destroyAgent(it) }
            unit.releaseAgent()
        }
    }
}
