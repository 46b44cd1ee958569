package com.velvovik.internal.impl

import com.velvovik.mediation.MediationNetworkAdapter

/**
 * Stands for a network that has no adapter in the app: it has failed initialization with
 * [message].
 */
class UnknownNetworkAdapter(net: String, message: String) : MediationNetworkAdapter(net) {
    init {
        // State 52 and the message are set at construction, before any initialization runs.
        state = 52
        errorMessage = message
    }

    override fun getRequiredVersion() = ""

    override fun getVersionAndVerify(): String? = null

    override fun initMain() {
        // Initializing only reports the stored message again.
        onInitialized(errorMessage)
    }
}
