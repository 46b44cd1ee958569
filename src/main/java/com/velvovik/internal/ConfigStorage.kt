package com.velvovik.internal

import android.content.Context
import com.velvovik.internal.services.PrefsEditor
import org.json.JSONObject

/**
 * Where the config of a manager is kept: the last config the server sent, cached in the SDK's
 * preferences, and a default config that the app may ship as the asset "mediation_<id>.json".
 */
internal object ConfigStorage {

    /**
     * Null when nothing is cached or the cached text no longer parses. A parse failure is logged,
     * not thrown.
     */
    @JvmStatic
    fun loadCachedConfig(context: Context, managerId: String): AdsConfig? {
        val data = PrefsEditor.open(context).getString(key(managerId), null) ?: return null
        return try {
            AdsConfig(JSONObject(data))
        } catch (e: Throwable) {
            ExceptionLogger.log(e, "Read cached config: ", "CAS.AI", e)
            null
        }
    }

    /**
     * Null when the app ships no such asset. Only IOException is caught, so a malformed asset
     * still throws.
     */
    @JvmStatic
    fun loadDefaultConfig(context: Context, managerId: String): AdsConfig? = try {
        context.assets.open("mediation_$managerId.json").bufferedReader().use { AdsConfig(JSONObject(it.readText())) }
    } catch (e: java.io.IOException) {
        null
    }

    @JvmStatic
    fun saveConfig(context: Context, managerId: String, config: AdsConfig) {
        PrefsEditor.open(context).edit().putString(key(managerId), config.toJson().toString()).apply()
    }

    /**
     * One key per manager id, shared by save and load.
     */
    private fun key(managerId: String) = "config_$managerId"
}
