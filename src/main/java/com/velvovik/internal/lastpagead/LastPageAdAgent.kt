/*
 * Shows the headline as a clickable text view and reports the ad loaded as soon as the view
 * exists. A click reports itself to the agent and then opens the destination address in a viewer.
 */
package com.velvovik.internal.lastpagead

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import ads.LastPageAdContent
import com.velvovik.mediation.BannerAgent

/**
 * The last-page ad in a banner: the title of the app's own [content]; a click opens its address.
 */
internal class LastPageAdAgent(private val content: LastPageAdContent) : BannerAgent("LastPage") {

    private var adView: View? = null

    override val view: View? get() = adView

    override fun requestAd() {
        val context = context
        adView = TextView(context).apply {
            text = content.headline
            setOnClickListener {
                onAdClicked()
                try {
                    // NEW_TASK lets the start work from a context that is not an activity.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(content.getDestinationUrl()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (e: Exception) {
                    // A bad address or a missing viewer is only logged as a warning, after the
                    // click has already been counted.
                    warning("Open failed: $e")
                }
            }
        }
        onAdLoaded()
    }
}
