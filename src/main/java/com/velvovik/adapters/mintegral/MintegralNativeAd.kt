/*
 * Wraps one Mintegral Campaign as native ad content. The constructor copies the campaign's text,
 * rating, icon and cover into the content, and the other methods use the campaign with the bid
 * handler: bindView registers clickable views, createAdChoicesView and createMediaView build
 * Mintegral views, and destroy unregisters and releases everything. After destroy the campaign and
 * handler are null, so bindView throws and the view factories return null.
 */
package com.velvovik.adapters.mintegral

import android.content.Context
import android.net.Uri
import android.view.View
import com.velvovik.mediation.NativeAdContent
import com.velvovik.sdk.nativead.NativeAdView
import com.mbridge.msdk.foundation.entity.CampaignEx
import com.mbridge.msdk.nativex.view.MBMediaView
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.OnMBMediaViewListener
import com.mbridge.msdk.widget.MBAdChoice

internal class MintegralNativeAd(
    ad: Campaign,
    binder: MBBidNativeHandler?,
    listener: OnMBMediaViewListener,
) : NativeAdContent() {

    private val mediaListener = listener
    private var campaign: Campaign? = ad
    private var bidHandler: MBBidNativeHandler? = binder
    private var clickableViews: List<View>? = null
    private var mediaView: MBMediaView? = null

    init {
        setTitle(ad.appName)
        setBody(ad.appDesc)
        setCallToAction(ad.adCall)
        setRating(ad.rating)
        setFormattedCount(ad.numberRating)
        setAdLabel(null)
        setIcon(ad.iconDrawable)
        if (ad.iconUrl.isUsableUrl()) setIconUri(Uri.parse(ad.iconUrl))
        setCover(ad.bigDrawable)
        if (ad.imageUrl?.isNotEmpty() == true) setCoverUri(Uri.parse(ad.imageUrl))
        // For a CampaignEx, video is enabled only when its encoded video URL is usable; other
        // Campaign types are assumed to have video.
        setVideoEnabled(if (ad is CampaignEx) ad.videoUrlEncode.isUsableUrl() else true)
        if (ad.packageName?.isNotEmpty() == true) setStore("Google Play")
        setMediaHeight(0)
    }

    private fun String?.isUsableUrl(): Boolean {
        // Rejects null, empty and whitespace-only strings and the literal text "null", so "  " and
        // "null" give false while any other non-blank text gives true.
        return !this.isNullOrEmpty() && this.trim().isNotEmpty() && this != "null"
    }

    override fun bindView(view: NativeAdView) {
        val campaign = campaign
        val binder = bidHandler
        if (campaign != null && binder != null) {
            val clickableViews = view.clickableViews
            this.clickableViews = clickableViews
            // The clickable views are kept so destroy can unregister exactly the same list.
            binder.registerView(view, clickableViews, campaign)
        } else {
            throw UnsupportedOperationException()
        }
    }

    override fun createAdChoicesView(context: Context): View? {
        val campaign = campaign ?: return null
        return MBAdChoice(context).apply {
            setCampaign(campaign)
        }
    }

    override fun createMediaView(context: Context): View? {
        val campaign = campaign
        // Only one media view is built per content; later calls return the cached view.
        if (mediaView == null && campaign != null) {
            mediaView = MBMediaView(context).apply {
                setVideoSoundOnOff(false)
                setNativeAd(campaign)
                setOnMediaViewListener(mediaListener)
            }
        }
        return mediaView
    }

    override fun destroy() {
        bidHandler?.run {
            val views = clickableViews
            val campaign = campaign
            if (views != null && campaign != null) {
                // Unregistering uses the campaign and views before they are nulled below.
                unregisterView(null, views, campaign)
            }
            bidRelease()
            setAdListener(null)
        }
        bidHandler = null
        mediaView?.destory()
        mediaView = null
        clickableViews = null
        campaign = null
    }
}
