package com.velvovik.adapters.mintegral

import ads.AdPlacement
import ads.NetworkRegistry
import com.velvovik.internal.mediation.UnitConfig
import com.velvovik.mediation.MediationNetworkAdapter
import com.velvovik.mediation.NetworkInfo
import com.velvovik.mediation.bidding.BiddingAgent

/**
 * The Mintegral network: its ads load from bids only ([MintegralBidUnit]). A unit's config names
 * its Mintegral placement in the extras as "placementId".
 */
class MintegralAdapter : MediationNetworkAdapter("Mintegral") {

    override fun getRequiredVersion() = ""

    override fun getVersionAndVerify() = NetworkRegistry.getSdkVersions()[net]

    override fun initMain() {
        onInitialized()
    }

    /** Interstitial bids ([type] 2); the other formats have no bidder here. */
    override fun initBidding(type: Int, info: NetworkInfo, size: AdPlacement?): BiddingAgent? =
        if (type == 2 && info is UnitConfig) MintegralBidUnit(type, info) else null
}
