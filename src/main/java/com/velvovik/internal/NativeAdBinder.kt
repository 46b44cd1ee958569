package com.velvovik.internal

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ads.AdPlacement
import com.velvovik.mediation.NativeAdContent
import com.velvovik.sdk.nativead.NativeAdView

/**
 * Lays out the assets of a native ad in a [NativeAdView] of a banner size: media (or the icon),
 * title, body and call to action in a column, the view sized as the banner; the asset views become
 * the view's clickable views.
 */
internal object NativeAdBinder {

    @JvmStatic
    fun bind(view: NativeAdView, content: NativeAdContent, size: AdPlacement) {
        val context = view.context
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        // Cleared first, so binding the view again registers only the new asset views.
        view.clickableViews.clear()
        // Missing assets are skipped, so the column holds only what the ad has, in this order.
        fun add(child: View?) {
            if (child != null) {
                column.addView(child)
                view.clickableViews.add(child)
            }
        }
        // The icon is used only when the content creates no media view.
        add(content.createMediaView(context) ?: content.getIcon()?.let { ImageView(context).apply { setImageDrawable(it) } })
        add(text(view, content.getTitle()))
        // A banner-sized view has room for the body only when it is taller than a banner.
        if (size.height > AdPlacement.BANNER.height) add(text(view, content.getBody()))
        add(text(view, content.getCallToAction()))
        view.addView(column)
        // The banner size is turned into pixels for this device's density.
        view.layoutParams = ViewGroup.LayoutParams(size.getWidthPixels(context), size.getHeightPixels(context))
    }

    private fun text(view: NativeAdView, value: String?) =
        value?.let { TextView(view.context).apply { text = it } }
}
