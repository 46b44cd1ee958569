package com.velvovik.mediation.bidding

import com.velvovik.internal.bidding.BiddingController
import com.velvovik.internal.mediation.AgentLoadListener
import com.velvovik.internal.mediation.UnitConfig
import com.velvovik.mediation.AdUnit
import com.velvovik.mediation.MediationAgent
import com.velvovik.sdk.base.AdExecutor

/**
 * A unit that bids for the request: [onBidRequest] answers with a price ([cpm]); the winner
 * creates the agent that loads its ad.
 *
 * @param type the format flags of the request.
 */
abstract class BiddingAgent(
    @JvmField val type: Int,
    data: UnitConfig,
    placementId: String
) : AdUnit(placementId, data) {

    /**
     * Stays 0 until acceptBid sets a price on the dispatcher thread, so a unit that never bid
     * ranks lowest in sortValue.
     */
    override var cpm = 0.0

    private var agent: MediationAgent? = null

    /** True when the network decides the winner itself, with no win notice. */
    open val isDirectWin: Boolean get() = false

    abstract fun onBidRequest(request: BidRequest)

    abstract fun createAgent(): MediationAgent

    /** True while the unit holds a bid (status 3); the agent's ad may not be loaded yet. */
    open fun isAdCached(): Boolean = statusCode == 3

    fun agentOrNull() = agent

    /** The agent was shown or released: its bid is used up, and a new agent comes with the next win. */
    internal fun releaseAgent() {
        agent = null
        disposeAd()
    }

    fun sortValue() = cpm

    /**
     * The agent receives the price as it is now, so a later bid does not change the price of an
     * agent already created.
     */
    internal open fun prepareAgent(agent: MediationAgent, controller: BiddingController) {
        this.agent = agent
        agent.initManager(controller, cpm, networkInfo)
    }

    /** Answers the bid request with a bid of [price] (USD eCPM). */
    fun acceptBid(price: Double) {
        // The state is changed on the dispatcher thread, whatever thread the network answered on.
        // The price is set before the success is recorded, and the manager is told last, so it
        // reads a finished result.
        AdExecutor.postOnUpdate {
            cpm = price
            onRequestSuccess()
            manager?.onRequestFinished(this)
        }
    }

    /** Answers the bid request with no bid. */
    fun rejectRequest(message: String) {
        // Goes through the same thread and order as acceptBid, so a refusal reaches the manager
        // the same way a bid does.
        AdExecutor.postOnUpdate {
            onRequestFailed(message, 3, -1)
            manager?.onRequestFinished(this)
        }
    }

    /** Waits for the late result of the winner's agent after a timeout. */
    internal val lateListener = object : AgentLoadListener {
        override fun onAgentLoaded(agent: MediationAgent) = onRequestSuccess()

        override fun onAgentFailed(agent: MediationAgent) = onRequestFailed(agent.error, 0, -1)
    }
}
