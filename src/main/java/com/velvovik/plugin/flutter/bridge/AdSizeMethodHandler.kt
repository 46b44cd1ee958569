package com.velvovik.plugin.flutter.bridge

import com.velvovik.plugin.flutter.CASFlutterContext
import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * The "AdSize" channel of the plugin.
 */
internal class AdSizeMethodHandler(binding: FlutterPlugin.FlutterPluginBinding, @JvmField val context: CASFlutterContext) :
    MethodHandler(binding, "AdSize")
