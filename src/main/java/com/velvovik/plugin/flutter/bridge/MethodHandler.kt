package com.velvovik.plugin.flutter.bridge

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Takes the method calls of the channel [name] of the plugin; a method that the handler does not
 * know is answered as not implemented.
 */
internal abstract class MethodHandler(binding: FlutterPlugin.FlutterPluginBinding, name: String) :
    MethodChannel.MethodCallHandler {

    init {
        MethodChannel(binding.binaryMessenger, "$CHANNEL_PREFIX$name").setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        result.notImplemented()
    }

    companion object {
        const val CHANNEL_PREFIX = "com.velvovik.plugin.flutter/"
    }
}
