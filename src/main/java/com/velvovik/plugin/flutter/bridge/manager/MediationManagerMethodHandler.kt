package com.velvovik.plugin.flutter.bridge.manager

import com.velvovik.plugin.flutter.bridge.MethodHandler
import com.velvovik.plugin.flutter.CASFlutterContext
import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * The "MediationManager" channel of the plugin.
 */
internal class MediationManagerMethodHandler(binding: FlutterPlugin.FlutterPluginBinding, @JvmField val context: CASFlutterContext) :
    MethodHandler(binding, "MediationManager")
