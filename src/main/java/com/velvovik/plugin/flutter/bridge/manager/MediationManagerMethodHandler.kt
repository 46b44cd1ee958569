/*
 * Forwards the "MediationManager" channel's calls to the current manager and sends its events back
 * to the app's side. Setting manager moves this handler's listener from the old manager to the new
 * one, so load results come from the latest manager built. Before any manager is set, every call
 * fails with IllegalStateException. Show calls pass a ShowCallback tagged with the format's name,
 * so show events carry a "type" just as load events do.
 */
package com.velvovik.plugin.flutter.bridge.manager

import ads.AdFormat
import ads.AdListener
import ads.MediationManager
import com.velvovik.plugin.flutter.CASFlutterContext
import com.velvovik.plugin.flutter.bridge.MethodHandler
import com.velvovik.plugin.flutter.bridge.ShowCallback
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall

/**
 * The "MediationManager" channel of the plugin: the calls go to the last [manager] that the builder
 * built; its load results and the events of the ads it shows (the return-to-app ad among the
 * interstitials) go back as calls with their "type".
 */
internal class MediationManagerMethodHandler(binding: FlutterPlugin.FlutterPluginBinding, @JvmField val context: CASFlutterContext) :
    MethodHandler(binding, "MediationManager"), AdListener {

    /**
     * Volatile, so a manager set on one thread is seen by reads on any other.
     */
    @Volatile
    var manager: MediationManager? = null
        set(value) {
            // Unregisters from the replaced manager so that it stops reporting loads here.
            field?.getListeners()?.remove(this)
            field = value
            // A null value clears the manager without registering anything.
            value?.getListeners()?.add(this)
        }

    override fun onCall(call: MethodCall): Any? {
        // Read once into a local so one call uses one manager even if the field changes meanwhile.
        val manager = checkNotNull(manager) { "No manager is built" }
        return when (call.method) {
            "getAppId" -> manager.getAppId()
            "isTestMode" -> manager.isTestMode()
            "isEnabled" -> manager.isEnabled(call.format())
            "setEnabled" -> manager.setEnabled(call.format(), call.require("value"))
            "isAvailable" -> manager.isAvailable(call.format())
            "postTask2" -> manager.postTask2()
            "postTask3" -> manager.postTask3()
            "showInterstitial" -> manager.showInterstitial(context.requireActivity(), callback(AdFormat.Interstitial))
            "showRewardedAd" -> manager.showRewardedAd(context.requireActivity(), callback(AdFormat.Rewarded))
            "addInitCallback" -> manager.addInitCallback(callback(AdFormat.Interstitial))
            "postTask17" -> manager.postTask17()
            "postTask18" -> manager.postTask18()
            else -> throw NotImplementedError(call.method)
        }
    }

    /**
     * For example, Rewarded gives {"type": "Rewarded"}, and its onShown sends that map plus "ad".
     */
    private fun callback(type: AdFormat) = ShowCallback(this, mapOf("type" to type.name))

    override fun onAdLoaded(type: AdFormat) = send("onAdLoaded", mapOf("type" to type.name))

    /**
     * The error text is passed on unchanged next to the format name.
     */
    override fun onAdFailedToLoad(type: AdFormat, error: String) =
        send("onAdFailedToLoad", mapOf("type" to type.name, "error" to error))
}
