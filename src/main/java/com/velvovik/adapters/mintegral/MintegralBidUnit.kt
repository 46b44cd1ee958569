package com.velvovik.adapters.mintegral

import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBridgeIds
import ads.AdPlacement
import com.velvovik.internal.mediation.UnitConfig
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.bidding.BidRequest
import com.velvovik.mediation.bidding.BiddingAgent

/**
 * A Mintegral unit in bidding: its bid comes from the Mintegral SDK, and the winning bid's token
 * loads the ad of the agent it creates.
 */
internal class MintegralBidUnit(type: Int, data: UnitConfig, private val size: AdPlacement?) :
    BiddingAgent(type, data, data.id), BidListennning {

    private val placement = data.extras.optString("placementId")
    private var bidToken: String? = null

    override fun onBidRequest(request: BidRequest) {
        // Cleared first, so a failed bid never leaves an earlier token for createAgent.
        bidToken = null
        BidManager(placement, placementId).apply {
            setBidListener(this@MintegralBidUnit)
            bid()
        }
    }

    override fun onSuccessed(response: BidResponsed) {
        bidToken = response.bidToken
        // The token is stored before acceptBid, so it is there if acceptance leads straight to
        // createAgent.
        acceptBid(response.price.toDouble())
    }

    override fun onFailed(message: String) {
        rejectRequest(message)
    }

    /** The agent of the format bid for: a banner of [size], a native ad or an interstitial. */
    override fun createAgent(): MediationAgent {
        // Carries the winning token; null when no bid succeeded since the last request.
        val ids = MBridgeIds(placement, placementId).also { it.bidToken = bidToken }
        return when {
            // Size is checked first: a unit with a size always makes a banner, whatever its type.
            size != null -> MintegralBannerAd(ids, BannerSize(BannerSize.DEV_SET_TYPE, size.width, size.height))
            type == 9 -> MintegralNativeLoader(ids)
            else -> MintegralInterstitialAd(ids)
        }
    }
}
