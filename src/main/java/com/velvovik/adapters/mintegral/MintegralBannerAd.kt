/*
 * Loads one Mintegral bidding banner and exposes it as the agent's view. requestAd moves work to
 * the main thread, where onRequestMainThread builds and configures an MBBannerView, stores it and
 * then loads it from the bid token; the BannerAdListener callbacks report load, impression and
 * click events. Opening and closing full screen pause and resume the refresh timer, and disposal
 * hands the view to destroyMainThread, whose override releases it.
 */
package com.velvovik.adapters.mintegral

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.velvovik.mediation.BannerAgent
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

internal class MintegralBannerAd(
    ids: MBridgeIds,
    mbSize: BannerSize
) : BannerAgent(ids.unitId), BannerAdListener {

    private val bannerIds = ids
    private val bannerSize = mbSize

    private var bannerView: MBBannerView? = null
    override val view: MBBannerView?
        get() = bannerView

    init {
        isWaitForPayments = true
    }

    override fun onLoadSuccessed(ids: MBridgeIds) {
        // The view is stored before loading starts, so it is available here to read the creative
        // ID.
        creativeIdentifier = view?.creativeIdWithUnitId
        onAdLoaded()
    }

    override fun onLoadFailed(ids: MBridgeIds, cause: String) {
        val error = MintegralErrorParser.parse(cause)
        onAdFailedToLoad(error.message(), error.code())
    }

    override fun onLogImpression(ids: MBridgeIds) {
        onAdRevenuePaid()
    }

    override fun onClick(ids: MBridgeIds) {
        onAdClicked()
    }

    override fun onLeaveApp(ids: MBridgeIds) {}

    override fun showFullScreen(ids: MBridgeIds) {
        setRefreshTimerPause(true)
    }

    override fun closeFullScreen(ids: MBridgeIds) {
        setRefreshTimerPause(false)
    }

    override fun onCloseBanner(ids: MBridgeIds) {}

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val context = context
        val bannerView = MBBannerView(context)
        bannerView.visibility = View.GONE
        bannerView.init(bannerSize, bannerIds.placementId, bannerIds.unitId)
        bannerView.setRefreshTime(0)
        bannerView.setAllowShowCloseBtn(false)
        bannerView.setBannerAdListener(this)
        val density = context.resources.displayMetrics.density
        // BannerSize width and height are multiplied by screen density to get pixels, for example
        // 320 by 50 at density 2.75 gives 880 by 137, the fractional 137.5 being truncated by
        // toInt.
        val width = (bannerSize.width * density).toInt()
        val height = (bannerSize.height * density).toInt()
        bannerView.layoutParams = ViewGroup.LayoutParams(width, height)
        setBannerView(bannerView)
        bannerView.loadFromBid(bannerIds.bidToken)
    }

    override fun disposeAd() {
        super.disposeAd()
        // The view is read before setBannerView(null) clears it, so destroyMainThread still gets
        // the banner to release.
        destroyMainThread(view)
        setBannerView(null)
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is MBBannerView) {
            target.release()
        }
    }

    fun setBannerView(value: MBBannerView?) {
        bannerView = value
    }
}
