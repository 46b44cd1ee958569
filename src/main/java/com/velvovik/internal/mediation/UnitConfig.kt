package com.velvovik.internal.mediation

import com.velvovik.mediation.NetworkInfo
import org.json.JSONObject

/**
 * One unit of the config: the [id] of an ad unit of [network], its [priority] level in the
 * waterfall and its [extras].
 */
class UnitConfig(
    @JvmField val network: String,
    @JvmField val id: String,
    override val priority: Int
) : NetworkInfo {

    @JvmField
    var extras = JSONObject()

    override val name: String get() = network

    override val identifier: String get() = id

    companion object {
        /**
         * Only "network" is required: getString throws without it, while a missing id is "" and a
         * missing priority 0.
         */
        internal fun fromJson(json: JSONObject) =
            UnitConfig(json.getString("network"), json.optString("id"), json.optInt("priority")).apply {
                // Without "extras" the unit keeps an empty JSON object, never null.
                json.optJSONObject("extras")?.let { extras = it }
            }
    }
}
