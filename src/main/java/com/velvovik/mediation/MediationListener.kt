package com.velvovik.mediation

/**
 * Waits for the initialization of a network adapter.
 */
interface MediationListener {
    /**
     * wrapper is the adapter whose initialization ended.
     */
    fun onMediationInitialized(wrapper: MediationNetworkAdapter)

    /** The price of a unit in the request was set or changed. */
    fun onUnitPrice(unit: AdUnit, cpm: Int) {}
}
