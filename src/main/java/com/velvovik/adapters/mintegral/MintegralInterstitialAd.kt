/*
 * Loads and shows one Mintegral bidding interstitial. requestAd defers to onRequestMainThread,
 * which builds an MBBidNewInterstitialHandler with this agent as listener, mutes it if the ad
 * settings ask, starts loadFromBid and keeps the handler. The listener callbacks report load,
 * show, click and close, with load failures parsed by MintegralErrorParser. The stored handler is
 * what isAdCached, showAd and disposeAd depend on.
 */
package com.velvovik.adapters.mintegral

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class MintegralInterstitialAd(ids: MBridgeIds) : MediationAgent(ids.unitId),
    NewInterstitialListener {

    private val adIds = ids

    private var interstitialHandler: MBBidNewInterstitialHandler? = null

    /**
     * An ad only counts as cached while a handler exists, so after disposeAd clears it this is
     * false even if the base state says cached.
     */
    override fun isAdCached(): Boolean =
        super.isAdCached() && interstitialHandler != null

    override fun onResourceLoadSuccess(ids: MBridgeIds) {
        creativeIdentifier = interstitialHandler?.creativeIdWithUnitId
        onAdLoaded()
    }

    override fun onResourceLoadFail(ids: MBridgeIds, cause: String) {
        val error = MintegralErrorParser.parse(cause)
        onAdFailedToLoad(error.message(), error.code())
    }

    override fun onAdShow(ids: MBridgeIds) {
        onAdShown()
    }

    override fun onVideoComplete(ids: MBridgeIds) {}

    override fun onAdClicked(ids: MBridgeIds) {
        onAdClicked()
    }

    override fun onEndcardShow(ids: MBridgeIds) {}

    override fun onLoadCampaignSuccess(ids: MBridgeIds) {}

    override fun onAdClose(ids: MBridgeIds, rewardInfo: RewardInfo) {
        onAdClosed()
    }

    override fun onShowFail(ids: MBridgeIds, cause: String) {
        onAdFailedToShow(Exception(cause))
    }

    override fun onAdCloseWithNIReward(
        ids: MBridgeIds,
        rewardInfo: RewardInfo
    ) {
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val interstitialHandler =
            MBBidNewInterstitialHandler(context, adIds.placementId, adIds.unitId)
        interstitialHandler.setInterstitialVideoListener(this)
        if (adSettings.isMuted) {
            interstitialHandler.playVideoMute(1)
        }
        interstitialHandler.loadFromBid(adIds.bidToken)
        this.interstitialHandler = interstitialHandler
    }

    override fun showAd(activity: Activity) {
        val handler = interstitialHandler
        // Only a handler with a ready bid is shown; a successful showFromBid returns, and a
        // missing or not-ready handler falls through to onAdNotReadyToShow.
        if (handler != null && handler.isBidReady) {
            try {
                handler.showFromBid()
                return
            } catch (e: Throwable) {
                // A "network exception" failure is reported as not ready
                if (e.message != "network exception") {
                    onAdFailedToShow(e)
                    return
                }
            }
        }
        onAdNotReadyToShow()
    }

    override fun disposeAd() {
        super.disposeAd()
        // The listener is cleared so the handler no longer holds this agent as its listener, and
        // dropping the handler makes isAdCached false.
        interstitialHandler?.setInterstitialVideoListener(null)
        interstitialHandler = null
    }
}
