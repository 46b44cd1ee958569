package com.velvovik.plugin.flutter.bridge

import com.velvovik.plugin.flutter.CASFlutterContext
import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * The "ConsentFlow" channel of the plugin.
 */
internal class ConsentFlowMethodHandler(binding: FlutterPlugin.FlutterPluginBinding, @JvmField val context: CASFlutterContext) :
    MethodHandler(binding, "ConsentFlow")
