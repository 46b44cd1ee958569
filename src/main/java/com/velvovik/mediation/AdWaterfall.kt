package com.velvovik.mediation

import ads.AdPlacement

/**
 * The waterfall of a request, as its agents see it.
 */
interface AdWaterfall : MediationListener {
    /** The banner size of the request, or null for other formats. */
    val adSize: AdPlacement?

    /** The agent stopped loading on its own; the waterfall goes on. */
    fun onAgentCancelled(agent: MediationAgent)

    /** The unit changed and its price is reported again. */
    fun reloadUnit(unit: AdUnit)
}
