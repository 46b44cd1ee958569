/*
 * Loads one Mintegral bidding native ad and shows it as a banner-style view. requestAd reaches
 * onRequestMainThread, which configures an MBBidNativeHandler for a single ad with video support
 * and starts bidLoad; onAdLoaded then posts a task that wraps the first campaign in
 * MintegralNativeAd, hands it the handler and builds the native view. Impressions report revenue,
 * load errors go through MintegralErrorParser, and the media and redirection callbacks are
 * ignored.
 */
package com.velvovik.adapters.mintegral

import android.view.View
import com.velvovik.mediation.BannerAgent
import com.velvovik.sdk.base.AdExecutor
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.NativeListener
import com.mbridge.msdk.out.OnMBMediaViewListener

internal class MintegralNativeLoader(ids: MBridgeIds)
    : BannerAgent(ids.unitId), NativeListener.NativeAdListener, OnMBMediaViewListener {

    private val adIds = ids

    private var bidHandler: MBBidNativeHandler? = null
    private var nativeAd: MintegralNativeAd? = null

    private var adView: View? = null
    override val view: View?
        get() = adView

    init {
        isWaitForPayments = true
    }

    override fun onLoggingImpression(adType: Int) {
        onAdRevenuePaid()
    }

    override fun onAdLoaded(ads: List<Campaign>?, nativeType: Int) {
        // A null or empty campaign list is reported as load failure code 3.
        if (ads.isNullOrEmpty()) {
            onAdFailedToLoad(3)
        } else {
            creativeIdentifier = bidHandler?.creativeIdWithUnitId

            // Native view is built in a posted task
            AdExecutor.post(10) {
                val content = MintegralNativeAd(ads[0], bidHandler, this)
                // The handler now belongs to the content, so the loader forgets it and disposeAd
                // releases it only once, through the content's destroy.
                bidHandler = null
                setAdView(content.createNativeView(this, size))
                // Content is kept only if a view was built; otherwise createNativeView has already
                // destroyed it.
                if (view != null) {
                    nativeAd = content
                }
            }
        }
    }

    override fun onAdLoadError(cause: String) {
        val error = MintegralErrorParser.parse(cause)
        onAdFailedToLoad(error.message(), error.code())
    }

    override fun onAdClick(campaign: Campaign) {
        onAdClicked()
    }

    override fun onAdFramesLoaded(frames: List<*>?) {}

    override fun onExitFullscreen() {}

    override fun onStartRedirection(
        campaign: Campaign,
        url: String
    ) {
    }

    override fun onFinishRedirection(
        campaign: Campaign,
        redirectUrl: String
    ) {
    }

    override fun onRedirectionFailed(
        campaign: Campaign,
        redirectUrl: String
    ) {
    }

    override fun onEnterFullscreen() {}

    override fun onVideoAdClicked(campaign: Campaign) {}

    override fun onVideoStart() {}

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        // The handler is built with the application context, and the properties ask for one ad
        // with video support, matching the use of only ads[0] when it loads.
        val config = MBBidNativeHandler.getNativeProperties(adIds.placementId, adIds.unitId)
        config["ad_num"] = 1
        config["videoSupport"] = true
        val bidHandler = MBBidNativeHandler(config, context.applicationContext)
        bidHandler.setAdListener(this)
        bidHandler.bidLoad(adIds.bidToken)
        this.bidHandler = bidHandler
    }

    override fun disposeAd() {
        super.disposeAd()
        // The content and its handler, and a handler whose load is still pending, are released on
        // the main thread.
        destroyMainThread(nativeAd)
        destroyMainThread(bidHandler)
        nativeAd = null
        bidHandler = null
        setAdView(null)
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        // Dispatches on type: content destroys itself along with its handler, while a bare handler
        // is released and its listener cleared.
        if (target is MintegralNativeAd) {
            target.destroy()
        } else if (target is MBBidNativeHandler) {
            target.bidRelease()
            target.setAdListener(null)
        }
    }

    fun setAdView(value: View?) {
        adView = value
    }
}
