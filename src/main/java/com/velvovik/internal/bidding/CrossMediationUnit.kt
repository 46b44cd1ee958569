/*
 * A bidding unit that never bids. Every bid request is rejected with the placement id, isAdCached
 * is always false, and createAgent throws. targetNetwork maps a few short placement ids to display
 * names and returns any other id unchanged.
 */
package com.velvovik.internal.bidding

import com.velvovik.internal.mediation.UnitConfig
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.bidding.BidRequest
import com.velvovik.mediation.bidding.BiddingAgent

class CrossMediationUnit(
    type: Int,
    data: UnitConfig,
    mediation: String
) : BiddingAgent(type, data, mediation) {

    val targetNetwork: String = when (placementId) {
        "is" -> "IronSource"
        "max" -> "AppLovin"
        "admob" -> "AdMob"
        else -> placementId
    }

    val crossMediationName: String get() = placementId

    override fun onBidRequest(request: BidRequest) {
        rejectRequest("Cross mediation: $placementId")
    }

    override fun isAdCached(): Boolean = false

    override fun createAgent(): MediationAgent {
        throw NotImplementedError()
    }
}
