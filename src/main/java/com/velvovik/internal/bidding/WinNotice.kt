package com.velvovik.internal.bidding

import android.util.Log
import com.velvovik.internal.services.AdsServices
import com.velvovik.mediation.bidding.BiddingAgent

/**
 * The result of a bidding round: the [winner], or the [reason] the bids lost, at the clearing
 * [price] of [network].
 */
internal class WinNotice(
    private val controller: BiddingController,
    private val winner: BiddingAgent?,
    private val reason: Int,
    private val price: Double,
    private val network: String
) {

    /** The winner loads its ad. */
    fun notifyWinner(winner: BiddingAgent) {
        // Win and loss messages both format the price with AdsServices.priceFormat.
        log(winner, "Win at ${AdsServices.priceFormat.format(price)}")
        controller.startWinnerLoad(winner)
    }

    fun notifyLosers(units: Array<BiddingAgent>) {
        for (unit in units) {
            // Only the winner, matched by identity, is skipped. Every other unit is logged as
            // lost, with the reason code and the winning network.
            if (unit !== winner) log(unit, "Loss ($reason) to $network at ${AdsServices.priceFormat.format(price)}")
        }
    }

    /** Sent once the winner's ad has loaded: the others have lost to it. */
    fun send(units: Array<BiddingAgent>) {
        notifyLosers(units)
    }

    private fun log(unit: BiddingAgent, message: String) {
        // Logged only in debug mode, at VERBOSE, tagged with the controller's log tag and the
        // unit's network.
        if (AdsServices.debugMode) {
            Log.println(Log.VERBOSE, "CAS.AI", "${controller.logTag} [${unit.networkInfo.identifier}] $message")
        }
    }
}
