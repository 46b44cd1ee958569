package com.velvovik.plugin.flutter.bannerview

import android.content.Context
import android.view.View
import ads.android.BannerAdView
import com.velvovik.plugin.flutter.bridge.manager.MediationManagerMethodHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Creates the banner views that the Flutter app lays out.
 */
internal class BannerViewFactory(
    binding: FlutterPlugin.FlutterPluginBinding,
    @JvmField val managers: MediationManagerMethodHandler
) : PlatformViewFactory() {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        val view = BannerAdView(context)
        return object : PlatformView {
            override fun getView(): View = view

            override fun dispose() = view.destroy()
        }
    }
}
