package com.velvovik.plugin.flutter.bridge

import ads.AdPlacement
import com.velvovik.plugin.flutter.CASFlutterContext
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall

/**
 * The "AdSize" channel of the plugin: the banner sizes that depend on the screen, as
 * {width, height, isAdaptive} in dp, the form in which a banner view takes its "size".
 */
internal class AdSizeMethodHandler(binding: FlutterPlugin.FlutterPluginBinding, @JvmField val context: CASFlutterContext) :
    MethodHandler(binding, "AdSize") {

    /**
     * An unknown method throws NotImplementedError, which the channel answers as not implemented.
     */
    override fun onCall(call: MethodCall): Any? {
        // The sizes depend on the screen, so the attached activity is preferred, with the app's
        // context when none is attached.
        val screen = context.lastActivity ?: context.application
        return when (call.method) {
            "getAdaptiveBanner" -> AdPlacement.getAdaptiveBanner(screen).toMap()
            "getSmartBanner" -> AdPlacement.getSmartBanner(screen).toMap()
            else -> throw NotImplementedError(call.method)
        }
    }
}

/**
 * These keys are the ones sizeOf reads, so a size sent out can be set back unchanged. When read
 * back, isAdaptive counts only as boolean true, and a width of 320.7 becomes 320.
 */
internal fun AdPlacement.toMap() = mapOf("width" to width, "height" to height, "isAdaptive" to isAdaptive)

/** The size that [map] gives in the form of [toMap]. */
internal fun sizeOf(map: Map<*, *>) = AdPlacement(
    requireNotNull(map["width"] as? Number) { "size: missing width" }.toInt(),
    requireNotNull(map["height"] as? Number) { "size: missing height" }.toInt(),
    map["isAdaptive"] == true
)
