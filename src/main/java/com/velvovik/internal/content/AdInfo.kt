/*
 * Describes a loaded ad as an Ad. It keeps a rounded per-impression price, which cpm scales by
 * 1000, and reads impression depth and lifetime revenue from AdsServices on each access.
 */
package com.velvovik.internal.content

import com.velvovik.internal.services.AdsServices
import ads.AdFormat
import ads.Ad

internal class AdInfo(
    override val adType: AdFormat,
    network: String,
    override val identifier: String,
    override val creativeIdentifier: String?,
    override val priceAccuracy: Int,
    price: Double
) : Ad {

    /**
     * An AdMob identifier containing '/' is reported under the network name DSPExchange instead.
     */
    override val network = if (network == "AdMob" && identifier.contains('/')) "DSPExchange" else network

    override val cpm get() = impressionPrice * 1000.0
    override val impressionDepth get() = AdsServices.impressionDepth
    override val lifetimeRevenue get() = AdsServices.lifetimeRevenue / 1_000_000.0
    val label = ""
    val tag = ""

    /**
     * Accuracy 2 forces a zero price. Otherwise the price is scaled by the revenue multiplier and
     * rounded to six decimals, so 0.0012345678 at multiplier 1 gives 0.001235 and a cpm of 1.235.
     */
    private val impressionPrice = if (priceAccuracy == 2) 0.0 else {
        Math.rint(price * AdsServices.revenueSettings().multiplier() * 1_000_000) / 1_000_000
    }

    constructor(ad: Ad, price: Double = ad.cpm / 1000.0, accuracy: Int = ad.priceAccuracy) : this(ad.adType, ad.network, ad.identifier, ad.creativeIdentifier, accuracy, price)

    /**
     * The adapter lookup uses the network after renaming, and any throwable yields an empty
     * string.
     */
    override val versionInfo get() = try {
        AdsServices.mediationRegistry.getAdapter(network)?.getVersionAndVerify().orEmpty()
    } catch (e: Throwable) { "" }
}
