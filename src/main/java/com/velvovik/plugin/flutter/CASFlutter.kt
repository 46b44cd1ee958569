/*
 * Flutter plugin entry point that wires the native side when attached to an engine.
 * onAttachedToEngine creates one shared context and builds each method-channel handler on the same
 * binding. The consent and mediation manager handlers are passed to the builder handler, so they
 * must be built first. Activity callbacks only keep the context's lastActivity in step with the
 * current activity.
 */
package com.velvovik.plugin.flutter

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import com.velvovik.plugin.flutter.appopen.AppOpenMethodHandler
import com.velvovik.plugin.flutter.bannerview.BannerViewFactory
import com.velvovik.plugin.flutter.bridge.AdSizeMethodHandler
import com.velvovik.plugin.flutter.bridge.AdsSettingsMethodHandler
import com.velvovik.plugin.flutter.bridge.CASMethodHandler
import com.velvovik.plugin.flutter.bridge.ConsentFlowMethodHandler
import com.velvovik.plugin.flutter.bridge.TargetingOptionsMethodHandler
import com.velvovik.plugin.flutter.bridge.manager.ManagerBuilderMethodHandler
import com.velvovik.plugin.flutter.bridge.manager.MediationManagerMethodHandler

internal class CASFlutter : FlutterPlugin, ActivityAware {

    private var context: CASFlutterContext? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Stored in a field so later activity callbacks can update it; before engine attach they
        // do nothing because of the safe call.
        val context = CASFlutterContext(binding.applicationContext).also { this.context = it }
        val consentFlowHandler = ConsentFlowMethodHandler(binding, context)
        val mediationManagerHandler = MediationManagerMethodHandler(binding, context)
        AdSizeMethodHandler(binding, context)
        AdsSettingsMethodHandler(binding)
        AppOpenMethodHandler(binding, context)
        CASMethodHandler(binding, context)
        ManagerBuilderMethodHandler(binding, consentFlowHandler, mediationManagerHandler, context)
        TargetingOptionsMethodHandler(binding)
        // The banner factory shares the same mediation manager handler instance.
        binding.platformViewRegistry.registerViewFactory(
            "<cas-banner-view>", BannerViewFactory(binding, mediationManagerHandler)
        )
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        context?.lastActivity = binding.activity
    }

    override fun onDetachedFromActivity() {
        context?.lastActivity = null
    }

    /**
     * Reattach after a config change reuses the normal attach, so lastActivity points at the
     * recreated activity.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) =
        onAttachedToActivity(binding)

    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    /**
     * Engine detach does nothing, and the context field is kept.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) = Unit
}
