package com.velvovik.plugin.flutter.bridge

import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * The "AdsSettings" channel of the plugin.
 */
internal class AdsSettingsMethodHandler(binding: FlutterPlugin.FlutterPluginBinding) :
    MethodHandler(binding, "AdsSettings")
