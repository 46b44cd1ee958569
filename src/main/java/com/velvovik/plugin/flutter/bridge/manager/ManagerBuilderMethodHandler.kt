package com.velvovik.plugin.flutter.bridge.manager

import com.velvovik.plugin.flutter.CASFlutterContext
import com.velvovik.plugin.flutter.bridge.ConsentFlowMethodHandler
import com.velvovik.plugin.flutter.bridge.MethodHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * The "ManagerBuilder" channel of the plugin: builds managers with the consent flow of
 * [consentFlow] and hands them to [managers].
 */
internal class ManagerBuilderMethodHandler(
    binding: FlutterPlugin.FlutterPluginBinding,
    @JvmField val consentFlow: ConsentFlowMethodHandler,
    @JvmField val managers: MediationManagerMethodHandler,
    @JvmField val context: CASFlutterContext
) : MethodHandler(binding, "ManagerBuilder")
