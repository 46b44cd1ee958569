package com.velvovik.internal.mediation

import android.content.Context
import ads.AdFormat
import ads.AdPlacement
import com.velvovik.mediation.AdUnit
import com.velvovik.mediation.MediationAgent

/**
 * The owner of a request's units: its waterfall or its bidding.
 */
internal interface MediationManager {
    val format: AdFormat

    val logTag: String

    val context: Context?

    fun bannerSize(): AdPlacement?

    /** A unit's request ended: loaded, failed or timed out. */
    fun onRequestFinished(unit: AdUnit)

    /**
     * Unlike onRequestFinished, this is about a unit's state changing, not only the end of its
     * request.
     */
    fun onUnitStateChanged(unit: AdUnit)

    /** An agent was shown and released: the unit gets a new agent on its next request. */
    fun removeAgent(agent: MediationAgent)

    /**
     * Does nothing unless the manager overrides it, so a manager without bidding needs no code
     * here.
     */
    fun onBidRequested(unit: AdUnit) {}
}

/**
 * Receives the load result of an agent.
 */
internal interface AgentLoadListener {
    fun onAgentLoaded(agent: MediationAgent)

    fun onAgentFailed(agent: MediationAgent)
}
