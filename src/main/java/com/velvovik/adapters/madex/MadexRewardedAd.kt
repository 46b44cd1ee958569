/*
 * Runs one Madex rewarded placement as a mediation agent, with the same flow as the interstitial
 * adapter: register as the core's single rewarded listener, then load or show through DortanexCore
 * by placementId. Each callback is dropped unless payload.placementName matches placementId. The
 * reward callback onUserRewarded maps to onAdCompleted, while the video start and completion
 * callbacks are left empty.
 */
package com.velvovik.adapters.madex

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import dortanex.tech.core.AdManager
import dortanex.tech.core.AdPayload
import dortanex.tech.core.RewardedListener
import dortanex.tech.core.DortanexCore
import dortanex.tech.AdException

internal class MadexRewardedAd(adUnit: String) : MediationAgent(adUnit), RewardedListener {

    override fun onRewardedLoaded(payload: AdPayload) {
        if (payload.placementName == placementId) {
            onAdLoaded()
        }
    }

    override fun onRewardedLoadFail(payload: AdPayload, error: AdException?) {
        if (payload.placementName == placementId) {
            handleLoadError(error)
        }
    }

    override fun onRewardedShown(payload: AdPayload) {
        if (payload.placementName == placementId) {
            onAdShown()
        }
    }

    override fun onRewardedShowFailed(payload: AdPayload, error: AdException?) {
        if (payload.placementName == placementId) {
            handleShowError(error)
        }
    }

    override fun onUserRewarded(payload: AdPayload) {
        if (payload.placementName == placementId) {
            onAdCompleted()
        }
    }

    override fun onRewardedClosed(payload: AdPayload) {
        if (payload.placementName == placementId) {
            onAdClosed()
        }
    }

    override fun onRewardedVideoStarted(payload: AdPayload) {}

    override fun onRewardedVideoCompleted(payload: AdPayload) {}

    // Madex ad type 3 is rewarded
    override fun requestAd() {
        if (DortanexCore.canLoadAd(DortanexCore.REWARDED, placementId)) {
            // Re-registering before each load keeps callbacks routed to this agent when several
            // rewarded agents share the core listener. It is set here, before the load is queued on
            // DortanexCore's task thread.
            AdManager.getInstance().setRewardedListener(this)
            DortanexCore.loadAd(findActivity(), DortanexCore.REWARDED, placementId)
        } else {
            onAdFailedToLoad("Load rejected", 0)
        }
    }

    override fun showAd(activity: Activity) {
        if (DortanexCore.isAdLoaded(DortanexCore.REWARDED, placementId)) {
            // Re-registering before show makes this agent receive the shown, reward and closed
            // callbacks even if another rewarded agent loaded after it.
            AdManager.getInstance().setRewardedListener(this)
            DortanexCore.showAd(activity, DortanexCore.REWARDED, placementId)
        } else {
            // Showing is only attempted when the core reports the placement loaded; otherwise the
            // agent reports not ready without touching the listener.
            onAdNotReadyToShow()
        }
    }

    override fun disposeAd() {
        // The agent's own cleanup runs before the core's cached ad for this placement is
        // destroyed.
        super.disposeAd()
        DortanexCore.destroyAd(DortanexCore.REWARDED, placementId)
    }
}
