package com.velvovik.internal.mediation

import com.velvovik.internal.services.AdsServices
import com.velvovik.mediation.AdUnit
import com.velvovik.mediation.MediationAgent
import com.velvovik.sdk.base.AdExecutor
import com.velvovik.sdk.base.CancelableTask

/**
 * Starts the request of one agent and times it out after [AdsServices.timeout] seconds.
 */
internal class RequestTimer : Runnable {

    @Volatile
    private var unit: AdUnit? = null
    private var task: CancelableTask? = null

    val isActive: Boolean get() = unit != null

    fun isWaitingFor(unit: AdUnit) = this.unit === unit

    fun start(agent: MediationAgent) {
        // Cancelling first keeps the timeout of an earlier request from firing for this one.
        cancel()
        // The unit is set before beginRequest, so a result that arrives during that call is
        // already matched by isWaitingFor.
        unit = agent
        // The timeout is in seconds: 30 schedules the task after 30000 ms.
        task = AdExecutor.schedule(AdsServices.timeout * 1000, this)
        agent.beginRequest()
    }

    /** Stops tracking [unit]; true when it was the one tracked. */
    fun detach(unit: AdUnit): Boolean {
        if (this.unit !== unit) return false
        this.unit = null
        return true
    }

    fun cancel() {
        task?.cancel()
        task = null
        unit = null
    }

    override fun run() {
        // After detach or cancel a timeout that still fires does nothing.
        val unit = unit ?: return
        // The unit is cleared before it is told, so it is timed out at most once.
        this.unit = null
        task = null
        unit.onRequestTimeout()
    }
}
