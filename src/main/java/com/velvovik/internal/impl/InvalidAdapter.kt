/*
 * Stands in the adapter list for a network that cannot be used: the constructor sets state 52 and
 * keeps the message. Version queries answer "Invalid" or an empty string, and initMain always
 * throws UnsupportedFormatException.
 */
package com.velvovik.internal.impl

import com.velvovik.mediation.MediationNetworkAdapter
import com.velvovik.mediation.NetworkInfo
import ads.UnsupportedFormatException

class InvalidAdapter(net: String, message: String?) : MediationNetworkAdapter(net) {
    init {
        state = 52
        errorMessage = message
    }

    override fun getAdapterVersion() = "Invalid"

    override fun getRequiredVersion() = ""

    override fun getVerifyError() = "Invalid"

    override fun getVersionAndVerify() = "Invalid"

    override fun initMain() {
        throw UnsupportedFormatException("Invalid")
    }

    override fun prepareSettings(info: NetworkInfo) {}
}
