/*
 * Keeps one TargetingConfig that the app's side fills through the "TargetingOptions" channel, one
 * field per call, with each setter replying null.
 */
package com.velvovik.plugin.flutter.bridge

import ads.TargetingConfig
import android.location.Location
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall

/**
 * The "TargetingOptions" channel of the plugin: fills [targeting]; a setter takes its "value",
 * the location its "latitude" and "longitude" (none removes it).
 */
internal class TargetingOptionsMethodHandler(binding: FlutterPlugin.FlutterPluginBinding) :
    MethodHandler(binding, "TargetingOptions") {

    /**
     * One config lives for the handler's lifetime, and calls change its fields in place.
     */
    @JvmField
    val targeting = TargetingConfig()

    override fun onCall(call: MethodCall): Any? {
        // An unknown method throws NotImplementedError, and a missing required argument throws
        // from require. The base handler turns each into a reply.
        when (call.method) {
            "setAge" -> targeting.age = call.int("value")
            "setGender" -> targeting.gender = call.int("value")
            "setLocation" -> targeting.location = call.argument<Number>("latitude")?.let {
                // Without "latitude" the location is cleared. With it, "longitude" is required, so
                // latitude 52.5 alone fails the call.
                Location("flutter").apply {
                    latitude = it.toDouble()
                    longitude = call.require<Number>("longitude").toDouble()
                }
            }
            "setCoppa" -> targeting.coppa = call.require("value")
            "setKeywords" -> targeting.keywords = call.argument<List<String>>("value")?.toSet()
            "setUserId" -> targeting.userId = call.argument("value")
            else -> throw NotImplementedError(call.method)
        }
        // Setters have no result; null is sent back as success.
        return null
    }
}
