/*
 * Runs one Madex interstitial placement as a mediation agent: requestAd and showAd register this
 * object as the core's interstitial listener and call DortanexCore with the placement, and the
 * listener callbacks turn results into agent events. Every callback first compares
 * payload.placementName with placementId, because the single shared listener can carry events for
 * other placements. Load and show errors go through handleLoadError and handleShowError.
 */
package com.velvovik.adapters.madex

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import dortanex.tech.core.AdManager
import dortanex.tech.core.AdPayload
import dortanex.tech.core.InterstitialListener
import dortanex.tech.core.DortanexCore
import dortanex.tech.AdException

internal class MadexInterstitialAd(adUnit: String) : MediationAgent(adUnit), InterstitialListener {

    override fun onInterstitialLoaded(payload: AdPayload) {
        if (payload.placementName == placementId) {
            onAdLoaded()
        }
    }

    override fun onInterstitialLoadFail(payload: AdPayload, error: AdException?) {
        if (payload.placementName == placementId) {
            handleLoadError(error)
        }
    }

    override fun onInterstitialShown(payload: AdPayload) {
        if (payload.placementName == placementId) {
            onAdShown()
        }
    }

    override fun onInterstitialShowFailed(payload: AdPayload, error: AdException?) {
        if (payload.placementName == placementId) {
            handleShowError(error)
        }
    }

    override fun onInterstitialClosed(payload: AdPayload) {
        if (payload.placementName == placementId) {
            onAdClosed()
        }
    }

    // Madex ad type 1 is interstitial
    override fun requestAd() {
        if (DortanexCore.canLoadAd(DortanexCore.INTERSTITIAL, placementId)) {
            // The listener is set again before loading because the core holds a single
            // interstitial listener and another agent may have replaced it. It is set here, before
            // the load is queued on DortanexCore's task thread.
            AdManager.getInstance().setInterstitialListener(this)
            DortanexCore.loadAd(findActivity(), DortanexCore.INTERSTITIAL, placementId)
        } else {
            // When the core refuses the load, the failure is reported at once with code 0 and no
            // listener is set.
            onAdFailedToLoad("Load rejected", 0)
        }
    }

    override fun showAd(activity: Activity) {
        if (DortanexCore.isAdLoaded(DortanexCore.INTERSTITIAL, placementId)) {
            // The listener is taken again before showing, since an interstitial load for another
            // placement in between would leave the shown and closed events going to that other
            // agent.
            AdManager.getInstance().setInterstitialListener(this)
            DortanexCore.showAd(activity, DortanexCore.INTERSTITIAL, placementId)
        } else {
            onAdNotReadyToShow()
        }
    }

    override fun disposeAd() {
        super.disposeAd()
        DortanexCore.destroyAd(DortanexCore.INTERSTITIAL, placementId)
    }
}
