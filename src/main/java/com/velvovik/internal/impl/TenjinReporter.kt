/*
 * Sends ad impression revenue to the Tenjin SDK through reflection. The first call finds the SDK
 * instance and the impression method and caches both; each later call builds one JSON event and
 * invokes that cached method.
 */
package com.velvovik.internal.impl

import android.content.Context
import android.util.Log
import com.velvovik.internal.services.AdsServices
import com.tenjin.android.TenjinSDK
import org.json.JSONObject
import java.lang.reflect.Method

internal class TenjinReporter {

    var tenjinInstance: Any? = null
    var apiKey: String? = null
    var impressionMethod: Method? = null

    fun reportImpression(
            source: String,
            format: String,
            unitName: String,
            creativeId: String?,
            precision: Int,
            revenue: Double
    ) {
        // Lookup runs only while no instance is cached; with an API key it calls getInstance with
        // the app context, otherwise it reads the static tenjinSDK field, turning access on only
        // for that read.
        if (tenjinInstance == null) {
            val sdkClass = TenjinSDK::class.java
            if (apiKey != null) {
                tenjinInstance = sdkClass.getMethod(
                        "getInstance",
                        Context::class.java,
                        String::class.java
                ).invoke(null, AdsServices.contextService.getContext(), apiKey)!!
            } else {
                tenjinInstance = sdkClass.getDeclaredField("tenjinSDK").run {
                    isAccessible = true
                    val instance = get(null)
                    isAccessible = false
                    instance
                }
            }
            // No instance is cached in this case, so the next impression tries the lookup again.
            if (tenjinInstance == null) {
                Log.w("CAS.AI", "Tenjin SDK instance not available")
                return
            }
            sdkClass.getMethod(
                "eventWithNameAndValue",
                String::class.java,
                String::class.java
            )

            // getMethod throws NoSuchMethodException when the SDK lacks this method.
            impressionMethod = sdkClass.getMethod(
                "eventAdImpressionCAS",
                JSONObject::class.java
            )

            try {
                if (AdsServices.debugMode) {
                    // Debug only; the key is logged as "***" or "null", never its value, and a
                    // failed read is logged at verbose level only.
                    val key = sdkClass.getDeclaredField("apiKey").run {
                        isAccessible = true
                        get(tenjinInstance)
                    }
                    Log.d("CAS.AI", "Tenjin analytics linked with API key: "
                            + (if (key != null) "***" else "null"))
                }
            } catch (ignored: Throwable) {
                if (AdsServices.debugMode) {
                    Log.v("CAS.AI", "Tenjin API key read failed: $ignored")
                }
            }
        }

        val instance = tenjinInstance ?: return
        val method = impressionMethod ?: return
        // Precision codes map to names, so 1 gives "bid" and any value outside 0 to 2, such as 5,
        // gives "none".
        val precisionName = when (precision) {
            0 -> "floor"
            1 -> "bid"
            2 -> "undisclosed"
            else -> "none"
        }
        // JSONObject.put with a null value leaves the key out, so a null creativeId omits
        // creative_id; the format is lowercased, so "Banner" is sent as "banner".
        method.invoke(instance, JSONObject()
            .put("ad_unit_id", unitName) // adUnitId of the impression
            .put("creative_id", creativeId) // creativeId of the impression
            .put("network_name", source) // source that fired the impression
            .put("revenue", revenue)
            .put("revenue_precision", precisionName)
            .put("format", format.lowercase())
            .put("ad_revenue_currency", "USD"))

        if (AdsServices.debugMode) {
            Log.d("CAS.AI", "Analytics impression log to Tenjin")
        }
    }
}
