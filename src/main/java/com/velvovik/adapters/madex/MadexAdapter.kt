/*
 * Initializes the Madex SDK with the app key, whose outcome comes back through the listener
 * methods, and then creates interstitial and rewarded agents for units named by their identifier.
 * The app key is taken from the placement settings before initialization.
 */
package com.velvovik.adapters.madex

import com.velvovik.internal.mediation.MediationPlacement
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationNetworkAdapter
import com.velvovik.mediation.NetworkInfo
import dortanex.tech.core.DortanexCore
import dortanex.tech.core.InitializationListener
import dortanex.tech.AdException

/**
 * The Madex network over this project's ad SDK ([DortanexCore]): waterfall interstitial and
 * rewarded units. Its settings in the config name the app key as "appId".
 */
class MadexAdapter : MediationNetworkAdapter("Madex"), InitializationListener {

    override fun getRequiredVersion() = ""

    override fun getVersionAndVerify(): String = DortanexCore.getSdkVersion()

    override fun prepareSettings(info: NetworkInfo) {
        // Only a MediationPlacement whose settings hold a non-empty appId changes appID; otherwise
        // appID keeps its previous value.
        val appId = (info as? MediationPlacement)?.readSettings()?.optString("appId").orEmpty()
        if (appId.isNotEmpty()) appID = appId
    }

    override fun initMain() {
        DortanexCore.initialize(appID, this)
    }

    override fun onInitializeSuccess() {
        onInitialized()
    }

    override fun onInitializeFailed(exception: AdException) {
        // The failure reason is the SDK's description and message joined by a space and trimmed,
        // so an empty part leaves no stray space.
        onInitialized("${exception.description} ${exception.message}".trim())
    }

    override fun initInterstitial(info: NetworkInfo): MediationAgent = MadexInterstitialAd(info.identifier)

    override fun initRewarded(info: NetworkInfo): MediationAgent = MadexRewardedAd(info.identifier)
}
