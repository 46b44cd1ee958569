package com.velvovik.sdk.nativead

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.velvovik.internal.impl.NativeView
import com.velvovik.mediation.NativeAdContent

/**
 * The view of a native ad; [clickableViews] are the asset views that open the ad on a click.
 */
class NativeAdView(context: Context) : NativeView(context, null, 0, 0) {

    /**
     * The list is changed in place and is never replaced.
     */
    val clickableViews = ArrayList<View>()

    /** Registers the views of this ad with the network of [ad]. */
    fun setNativeAd(ad: NativeAdContent) {
        ad.bindView(this)
    }

    fun attach(container: ViewGroup) {
        attachContainer(container)
    }
}
