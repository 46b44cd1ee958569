package com.velvovik.internal.services

import android.util.Log
import com.velvovik.internal.AdsConfig
import com.velvovik.internal.findClass
import com.velvovik.internal.mediation.MediationPlacement
import com.velvovik.internal.mediation.UnitConfig
import com.velvovik.mediation.MediationNetworkAdapter
import ads.android.Ads

/**
 * The network adapters of the app. The adapter of a network "Name" is the class
 * com.velvovik.adapters.name.NameAdapter, created on the first lookup; a network without one is
 * remembered as missing.
 */
internal object MediationRegistry {

    @JvmField
    val adapters = HashMap<String, MediationNetworkAdapter?>()

    /** Networks whose initialization waits until they are unlocked. */
    @JvmField
    var lockedNetworks: MutableList<String>? = null

    /** The first unit of each network in the config. */
    private val initialUnits = HashMap<String, UnitConfig>()

    @JvmStatic
    @Synchronized
    fun findAdapter(network: String): MediationNetworkAdapter? {
        // containsKey also finds networks cached as missing, so no class lookup is retried for
        // them.
        if (adapters.containsKey(network)) return adapters[network]
        val adapter = if (network.isEmpty()) null else try {
            val type = findClass("com.velvovik.adapters.${network.lowercase()}.${network}Adapter")
            // A class that is not a MediationNetworkAdapter gives null like a missing one.
            type?.getDeclaredConstructor()?.newInstance() as? MediationNetworkAdapter
        } catch (e: Throwable) {
            Log.w("CAS.AI", "Create adapter $network failed: $e")
            null
        }
        // Missing adapters are cached as null too.
        adapters[network] = adapter
        return adapter
    }

    /**
     * Never creates an adapter; a network not yet looked up gives null.
     */
    @JvmStatic
    @Synchronized
    fun getAdapter(network: String): MediationNetworkAdapter? = adapters[network]

    /**
     * Creates the adapter on its first check.
     */
    @JvmStatic
    fun isAvailable(network: String) = findAdapter(network) != null

    @JvmStatic
    fun registerInitialUnit(unit: UnitConfig) {
        synchronized(initialUnits) {
            // The first unit of a network is kept; later ones do not replace it.
            if (!initialUnits.containsKey(unit.network)) initialUnits[unit.network] = unit
        }
    }

    @JvmStatic
    fun onMuteChanged(muted: Boolean) {
        synchronized(this) { adapters.values.toList() }.forEach { it?.onMuteAdSoundsChanged(muted) }
    }

    /** Hands the network's settings and the user's privacy and debug state to its adapter. */
    @JvmStatic
    fun configureAdapter(placement: MediationPlacement, config: AdsConfig, adapter: MediationNetworkAdapter) {
        // A failing step skips the steps after it; the failure goes to the adapter's warning.
        try {
            adapter.prepareSettings(placement)
            adapter.onUserPrivacyChanged(AdsServices.privacy)
            adapter.onDebugModeChanged(AdsServices.debugMode)
            adapter.onMuteAdSoundsChanged(Ads.settings.isMuted)
        } catch (e: Throwable) {
            adapter.warning("Configure with ${config.units.size} units failed: $e")
        }
    }
}
