/*
 * Answers the "CAS" channel: "sdkVersion" replies with what Ads.sdkVersion() returns, and every
 * other method is answered as not implemented.
 */
package com.velvovik.plugin.flutter.bridge

import ads.android.Ads
import com.velvovik.plugin.flutter.CASFlutterContext
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall

/**
 * The "CAS" channel of the plugin: the SDK's entry, [Ads].
 */
internal class CASMethodHandler(binding: FlutterPlugin.FlutterPluginBinding, @JvmField val context: CASFlutterContext) :
    MethodHandler(binding, "CAS") {

    /**
     * The value returned here is the reply that the base handler sends back as the call's success
     * result.
     */
    override fun onCall(call: MethodCall): Any? = when (call.method) {
        "sdkVersion" -> Ads.sdkVersion()
        else -> throw NotImplementedError(call.method)
    }
}
