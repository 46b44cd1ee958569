package com.velvovik.plugin.flutter.bridge

import com.velvovik.plugin.flutter.CASFlutterContext
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall

/**
 * The "AdSize" channel of the plugin.
 */
internal class AdSizeMethodHandler(binding: FlutterPlugin.FlutterPluginBinding, @JvmField val context: CASFlutterContext) :
    MethodHandler(binding, "AdSize") {

    override fun onCall(call: MethodCall): Any? = throw NotImplementedError(call.method)
}
