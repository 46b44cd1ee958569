package com.velvovik.internal.bidding

import android.content.Context
import com.velvovik.internal.ReferenceHolder
import com.velvovik.internal.mediation.RequestTimer
import com.velvovik.internal.services.AdsServices
import com.velvovik.mediation.bidding.BidRequest
import com.velvovik.sdk.base.AdExecutor
import com.velvovik.sdk.base.CancelableTask
import java.lang.ref.WeakReference

/**
 * One bidding round: asks every unit of the controller for a bid, and once none is awaited (or
 * after [AdsServices.timeout] seconds) hands the responses to the request. It runs again each time
 * a unit answers.
 */
internal class BiddingRequest(controller: BiddingController, context: Context?) : Runnable {

    /**
     * Weak, so a pending round does not keep its controller alive. Once the controller is
     * collected, run does nothing.
     */
    @JvmField
    val ownerRef = ReferenceHolder(WeakReference(controller))

    /** Times out the unit whose bid is awaited. */
    @JvmField
    val timer = RequestTimer()

    /**
     * Only the first run notifies the units and starts the timeout. Later runs only ask again and
     * check.
     */
    private var started = false
    private var timeoutTask: CancelableTask? = null

    override fun run() {
        val controller = ownerRef.get() ?: return
        // A controller that has moved on to another request ignores this one, and its timeout with
        // it.
        if (controller.request !== this) return
        if (!started) {
            started = true
            controller.units.forEach { controller.onBidRequested(it) }
            // The timeout is in seconds: a timeout of 5 schedules onTimeout after 5000 ms.
            timeoutTask = AdExecutor.schedule(AdsServices.timeout * 1000) { onTimeout(controller) }
        }
        // Units in status 1 are asked: all of them at first, later those whose bid expired.
        val request = BidRequest(controller.format, controller.controller.floorPrice)
        for (unit in controller.units) {
            if (unit.statusCode != 1) continue
            try {
                unit.beginRequest()
                unit.onBidRequest(request)
            } catch (e: Throwable) {
                // A unit that throws is rejected, so one failing unit does not stop the others
                // from being asked.
                unit.rejectRequest(e.toString())
            }
        }
        // While any unit is in status 2 the round stays open, until a later run or the timeout.
        if (controller.units.any { it.statusCode == 2 }) return
        timeoutTask?.cancel()
        // Cleared before processing, so a late run or timeout of this round finds another request
        // and returns.
        controller.request = null
        controller.controller.processResponses()
    }

    private fun onTimeout(controller: BiddingController) {
        if (controller.request !== this) return
        // Units still in status 2 are timed out first, then the round is run again.
        controller.units.forEach { if (it.statusCode == 2) it.onRequestTimeout() }
        run()
    }
}
