/*
 * Each banner that Flutter lays out gets a BannerAdView bound to the manager that managers holds
 * at creation time. The view is wrapped in a PlatformView that is also its method handler and its
 * ad listener. The creation arguments set autoload and size before any call arrives. After that,
 * Dart drives loading, the refresh interval and the size over the view's own channel, and ad
 * events come back on it. When Flutter drops the view, dispose releases the channel and destroys
 * the banner.
 */
package com.velvovik.plugin.flutter.bannerview

import android.content.Context
import android.view.View
import ads.Ad
import ads.AdError
import ads.AdViewListener
import ads.android.BannerAdView
import com.velvovik.internal.impl.BannerView
import com.velvovik.plugin.flutter.bridge.MethodHandler
import com.velvovik.plugin.flutter.bridge.manager.MediationManagerMethodHandler
import com.velvovik.plugin.flutter.bridge.sizeOf
import com.velvovik.plugin.flutter.bridge.toMap
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Creates the banner views that the Flutter app lays out, with the manager of [managers]. Each view
 * has its own channel, "BannerView/<view id>", for its calls and the events of its ads; the
 * creation arguments may give its "size" (see AdSizeMethodHandler) and "isAutoloadEnabled".
 */
internal class BannerViewFactory(
    private val binding: FlutterPlugin.FlutterPluginBinding,
    @JvmField val managers: MediationManagerMethodHandler
) : PlatformViewFactory() {

    /**
     * Arguments that are not a map count as empty, so the banner keeps the size and autoload
     * setting BannerAdView starts with.
     */
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
        BannerPlatformView(BannerAdView(context, managers.manager), args as? Map<*, *> ?: emptyMap<Any, Any>(), viewId)

    private inner class BannerPlatformView(private val view: BannerAdView, args: Map<*, *>, viewId: Int) :
        MethodHandler(binding, "BannerView/$viewId"), PlatformView, AdViewListener {

        init {
            // The listener is set first, so any ad event raised by the setters below already goes
            // to this view's channel.
            view.adListener = this
            (args["isAutoloadEnabled"] as? Boolean)?.let { view.isAutoloadEnabled = it }
            (args["size"] as? Map<*, *>)?.let { view.size = sizeOf(it) }
        }

        override fun onCall(call: MethodCall): Any? {
            // Getters return their value to Dart, and setters fall through to the null at the end.
            // A size map without a numeric width or height fails inside sizeOf with
            // IllegalArgumentException.
            when (call.method) {
                "loadAd" -> return view.loadAd()
                "isAutoloadEnabled" -> return view.isAutoloadEnabled
                "setAutoloadEnabled" -> view.isAutoloadEnabled = call.require("value")
                "getRefreshInterval" -> return view.refreshInterval
                "setRefreshInterval" -> view.refreshInterval = call.int("value")
                "getSize" -> return view.size.toMap()
                "setSize" -> view.size = sizeOf(call.require("value"))
                else -> throw NotImplementedError(call.method)
            }
            return null
        }

        override fun getView(): View = view

        // Flutter calls this when it removes the view. The channel for this view id is released
        // before the banner itself is destroyed.
        override fun dispose() {
            release()
            view.destroy()
        }

        override fun onAdViewLoaded(view: BannerView) = send("onAdViewLoaded")

        override fun onAdViewFailed(view: BannerView, error: AdError) =
            send("onAdViewFailed", mapOf("code" to error.code, "message" to error.message))

        // The presented ad's details reach Dart as the map from its toMap extension, unlike the
        // other events, which carry no data or only code and message.
        override fun onAdViewPresented(view: BannerView, ad: Ad) = send("onAdViewPresented", ad.toMap())

        override fun onAdViewClicked(view: BannerView) = send("onAdViewClicked")
    }
}
