package com.velvovik.adapters.admob

import ads.AdNetworkAdapter
import ads.NetworkRegistry
import com.velvovik.mediation.MediationAdapterAd
import com.velvovik.mediation.MediationNetworkAdapter

/**
 * The AdMob network over the Google Mobile Ads SDK: the app-open ad ([AdMobAppOpenAd]) that the
 * app-open ad of the mediation loads for the unit of its config.
 */
class AdMobAdapter : MediationNetworkAdapter("AdMob") {

    /**
     * Empty: no minimum SDK version is required.
     */
    override fun getRequiredVersion() = ""

    override fun getVersionAndVerify() = NetworkRegistry.getSdkVersions()[net]

    override fun initMain() {
        // Reports ready at once; the Google Mobile Ads SDK is not started here.
        onInitialized()
    }

    override fun initAppOpenAd(settings: String, manager: AdNetworkAdapter): MediationAdapterAd = AdMobAppOpenAd(settings)
}
