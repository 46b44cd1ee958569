package com.velvovik.adapters.mintegral

import ads.AdPlacement
import ads.NetworkRegistry
import com.velvovik.internal.mediation.UnitConfig
import com.velvovik.mediation.MediationNetworkAdapter
import com.velvovik.mediation.NetworkInfo
import com.velvovik.mediation.bidding.BiddingAgent

/**
 * The Mintegral network: its ads load from bids only ([MintegralBidUnit]). A unit's config names
 * its Mintegral placement in the extras as "placementId"; a banner unit with "native": true in its
 * extras bids native ads shown in the banner instead of banners.
 */
class MintegralAdapter : MediationNetworkAdapter("Mintegral") {

    override fun getRequiredVersion() = ""

    override fun getVersionAndVerify() = NetworkRegistry.getSdkVersions()[net]

    override fun initMain() {
        onInitialized()
    }

    /** Interstitial (2), banner (1, of [size]) and native (9) bids; other formats have no bidder here. */
    override fun initBidding(type: Int, info: NetworkInfo, size: AdPlacement?): BiddingAgent? {
        // Bids need the unit's extras, which only UnitConfig carries; other infos get no bidder.
        if (info !is UnitConfig) return null
        val native = info.extras.optBoolean("native")
        return when {
            // && binds tighter than ||: every interstitial bids, a native request only with native
            // set.
            type == 2 || type == 9 && native -> MintegralBidUnit(type, info, null)
            // A banner bids only without native and with a known size; otherwise it gets no
            // bidder.
            type == 1 && !native && size != null -> MintegralBidUnit(type, info, size)
            else -> null
        }
    }
}
