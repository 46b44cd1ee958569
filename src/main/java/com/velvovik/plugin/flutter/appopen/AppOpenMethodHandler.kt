package com.velvovik.plugin.flutter.appopen

import com.velvovik.plugin.flutter.bridge.MethodHandler
import com.velvovik.plugin.flutter.CASFlutterContext
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall

/**
 * The "AppOpenAd" channel of the plugin.
 */
internal class AppOpenMethodHandler(binding: FlutterPlugin.FlutterPluginBinding, @JvmField val context: CASFlutterContext) :
    MethodHandler(binding, "AppOpenAd") {

    override fun onCall(call: MethodCall): Any? = throw NotImplementedError(call.method)
}
