package com.velvovik.internal.mediation

import ads.AdPlacement
import com.velvovik.mediation.NetworkInfo
import org.json.JSONObject

/**
 * A network's entry in the config: its [id] is the network name and [cachedData] its settings
 * (JSON) until the adapter has been configured with them.
 */
class MediationPlacement @JvmOverloads constructor(
    network: String? = null,
    id: String? = null,
    override val priority: Int = 0
) : NetworkInfo {

    override val name: String = network.orEmpty()

    /**
     * Without an id the network name is the id, so an entry that names only a network still has an
     * identifier.
     */
    @JvmField
    val id: String = id ?: name

    override val identifier: String get() = id

    @JvmField
    var cachedData: String? = null

    /** The settings of the network, read from [cachedData]. */
    fun readSettings(): JSONObject = cachedData?.let { JSONObject(it) } ?: JSONObject()

    /**
     * Reads the [field] setting of the format [id] and [size], such as "rtb_2_320x50", with the
     * suffixes "_lu" for large units and "_auto" for automatic loading.
     */
    fun getRemoteField(field: String, id: Int, size: AdPlacement, isLU: Boolean, isAuto: Boolean): String {
        // For field "rtb", id 2, size 320x50 and isLU this is "rtb_2_320x50_lu"; with isAuto as
        // well it is "rtb_2_320x50_lu_auto".
        val key = buildString {
            append(field).append('_').append(id).append('_').append(size.width).append('x').append(size.height)
            if (isLU) append("_lu")
            if (isAuto) append("_auto")
        }
        // A key that is missing from the settings gives an empty string, not null.
        return readSettings().optString(key)
    }

    companion object {
        internal fun fromJson(json: JSONObject) = MediationPlacement(json.getString("id")).apply {
            // A JSON null "data" stays null here instead of becoming the text "null".
            cachedData = json.opt("data")?.takeIf { it != JSONObject.NULL }?.toString()
        }
    }
}
