package com.velvovik.internal.integration

import ads.LastPageAdContent
import com.velvovik.internal.lastpagead.LastPageAd
import com.velvovik.internal.mediation.MediationWaterfall
import com.velvovik.internal.services.MediationRegistry
import com.velvovik.mediation.NetworkInfo

/**
 * The integration check shown in place of an ad, as a last-page ad: the state of each network of
 * the manager's units.
 */
internal class IntegrationAgent(
    integration: IntegrationContext,
    waterfall: MediationWaterfall,
    info: NetworkInfo
) : LastPageAd(LastPageAdContent("Integration of ${integration.manager.getAppId()}",
    integration.manager.config.units.map { it.network }.distinct().joinToString("\n") { network ->
        val adapter = MediationRegistry.findAdapter(network)
        "$network: " + when {
            // Each network is listed once, in unit order. A network without an adapter shows "not
            // integrated". One that is not initialized shows its error message, or "initializing"
            // when it has none.
            adapter == null -> "not integrated"
            adapter.isInitialized -> "ready"
            else -> adapter.errorMessage ?: "initializing"
        }
    }, "", null, null), waterfall, info)
