package com.velvovik.plugin.flutter.bridge

import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * The "TargetingOptions" channel of the plugin.
 */
internal class TargetingOptionsMethodHandler(binding: FlutterPlugin.FlutterPluginBinding) :
    MethodHandler(binding, "TargetingOptions")
