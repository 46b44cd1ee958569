package com.velvovik.internal.bidding

import android.content.Context
import com.velvovik.internal.ReferenceHolder
import com.velvovik.internal.mediation.RequestTimer
import com.velvovik.mediation.bidding.BidRequest
import java.lang.ref.WeakReference

/**
 * One bidding round: asks every unit of the controller for a bid, then hands the responses to
 * the request.
 */
internal class BiddingRequest(controller: BiddingController, context: Context?) : Runnable {

    @JvmField
    val ownerRef = ReferenceHolder(WeakReference(controller))

    @JvmField
    val contextRef = ReferenceHolder(WeakReference(context))

    /** Times out the unit whose bid is awaited. */
    @JvmField
    val timer = RequestTimer()

    override fun run() {
        val controller = ownerRef.get() ?: return
        if (controller.request !== this) return
        val request = BidRequest(controller.format, controller.controller.floorPrice)
        for (unit in controller.units) {
            try {
                controller.onBidRequested(unit)
                unit.onBidRequest(request)
            } catch (e: Throwable) {
                unit.rejectRequest(e.toString())
            }
        }
        timer.cancel()
        controller.request = null
        controller.controller.processResponses()
    }
}
