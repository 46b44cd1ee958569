package com.velvovik.internal.integration

import android.app.Activity
import com.velvovik.internal.lastpagead.LastPageAdHelper
import com.velvovik.internal.mediation.MediationWaterfall
import com.velvovik.internal.services.MediationRegistry
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.NetworkInfo

/**
 * The integration check shown in place of an ad: the state of each network of the manager's
 * units.
 */
internal class IntegrationAgent(
    private val integration: IntegrationContext,
    waterfall: MediationWaterfall,
    info: NetworkInfo
) : MediationAgent("Integration") {

    init {
        initManager(waterfall, 0.0, info)
        onRequestSuccess()
    }

    override fun requestAd() {
        onAdLoaded()
    }

    override fun showAd(activity: Activity) {
        val text = integration.manager.config.units.map { it.network }.distinct().joinToString("\n") { network ->
            val adapter = MediationRegistry.findAdapter(network)
            "$network: " + when {
                adapter == null -> "not integrated"
                adapter.isInitialized -> "ready"
                else -> adapter.errorMessage ?: "initializing"
            }
        }
        LastPageAdHelper.showPage(activity, this, "Integration of ${integration.manager.getAppId()}", text, null)
    }
}
