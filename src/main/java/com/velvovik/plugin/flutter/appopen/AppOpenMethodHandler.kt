/*
 * Dart drives the app-open ad over this channel. "createAdapter" must come first, and each later
 * call to it replaces the held ad with a fresh one for the given manager id. "initialize" passes
 * the ad this handler as its AdRequest, so onAdLoaded and onAdFailedToLoad send the load outcome
 * back over the same channel. Events of showing the ad go through the ShowCallback attached at
 * creation.
 */
package com.velvovik.plugin.flutter.appopen

import ads.AdError
import ads.AdNetworkAdapter
import ads.AdRequest
import com.velvovik.plugin.flutter.CASFlutterContext
import com.velvovik.plugin.flutter.bridge.MethodHandler
import com.velvovik.plugin.flutter.bridge.ShowCallback
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall

/**
 * The "AppOpenAd" channel of the plugin: the app-open ad that "createAdapter" made for a manager
 * id; its load result and the events of its impression go back as calls.
 */
internal class AppOpenMethodHandler(binding: FlutterPlugin.FlutterPluginBinding, @JvmField val context: CASFlutterContext) :
    MethodHandler(binding, "AppOpenAd"), AdRequest {

    @Volatile
    private var ad: AdNetworkAdapter? = null

    override fun onCall(call: MethodCall): Any? {
        if (call.method == "createAdapter") {
            ad = AdNetworkAdapter.createAdapter(call.require("managerId")).also {
                // Show events of every new ad are routed to this channel.
                it.setEventListener(ShowCallback(this, emptyMap()))
            }
            return null
        }
        // The volatile field is read once into a local, so one call always works on a single ad
        // even if createAdapter runs at the same time. Any call before createAdapter throws
        // IllegalStateException.
        val ad = checkNotNull(ad) { "No app-open ad is created" }
        return when (call.method) {
            "initialize" -> ad.initialize(context.lastActivity ?: context.application, this)
            "isReady" -> ad.isReady
            "show" -> ad.show(context.requireActivity())
            else -> throw NotImplementedError(call.method)
        }
    }

    override fun onAdLoaded() = send("onAdLoaded")

    /**
     * Only the error's code and message cross to Dart.
     */
    override fun onAdFailedToLoad(error: AdError) =
        send("onAdFailedToLoad", mapOf("code" to error.code, "message" to error.message))
}
