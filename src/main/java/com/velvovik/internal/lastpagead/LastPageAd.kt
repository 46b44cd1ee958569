package com.velvovik.internal.lastpagead

import android.app.Activity
import ads.LastPageAdContent
import com.velvovik.internal.mediation.MediationWaterfall
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.NetworkInfo

/**
 * The last-page ad shown full screen: the app's own [content], when no network has an ad.
 */
internal open class LastPageAd(
    private val content: LastPageAdContent,
    waterfall: MediationWaterfall,
    info: NetworkInfo
) : MediationAgent("LastPage") {

    init {
        // initManager runs first, so the manager is set before the success is reported.
        initManager(waterfall, 0.0, info)
        // The content is at hand: the ad counts as loaded at once.
        onRequestSuccess()
    }

    override fun requestAd() {
        // There is nothing to fetch, so each request reports loaded at once.
        onAdLoaded()
    }

    override fun showAd(activity: Activity) {
        // Only the headline, the text and the address are shown.
        LastPageAdHelper.showPage(activity, this, content.headline, content.adText, content.getDestinationUrl())
    }
}
