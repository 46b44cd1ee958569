package com.velvovik.mediation.bidding

import ads.AdFormat

/**
 * A request for a bid of at least [floor] for an ad of [format].
 */
class BidRequest internal constructor(
    @JvmField val format: AdFormat,
    @JvmField val floor: Double
)
