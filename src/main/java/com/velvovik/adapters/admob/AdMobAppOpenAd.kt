/*
 * Loads a single AdMob app-open ad for the unit and keeps it until it is shown. Load results and
 * AdMob error codes are passed to the mediation request. Showing hands the ad over exactly once:
 * it wires the full-screen and paid-event callbacks to the revenue listener, then displays the ad.
 */
package com.velvovik.adapters.admob

import android.app.Activity
import android.content.Context
import ads.AdError
import ads.AdFormat
import ads.AdRequest
import ads.AdRevenueListener
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.velvovik.internal.content.AdInfo
import com.velvovik.mediation.MediationAdapterAd
import com.velvovik.sdk.base.AdExecutor
import com.google.android.gms.ads.AdError as GoogleAdError
import com.google.android.gms.ads.AdRequest as GoogleAdRequest

/**
 * The app-open ad of the AdMob unit [unitId]: it loads on the main thread and is shown once.
 */
internal class AdMobAppOpenAd(private val unitId: String) : MediationAdapterAd {

    private var ad: AppOpenAd? = null

    override fun loadAd(context: Context, muted: Boolean, request: AdRequest?) {
        // The load is always posted to the main thread, whichever thread calls loadAd.
        AdExecutor.postOnMainThread {
            AppOpenAd.load(context, unitId, GoogleAdRequest.Builder().build(), object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    // A successful load replaces any ad loaded earlier that has not been shown.
                    this@AdMobAppOpenAd.ad = ad
                    request?.onAdLoaded()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    // AdMob codes are mapped to mediation codes: invalid request becomes 6,
                    // network error 2 and no fill 3; every other code, such as an internal error,
                    // becomes 0.
                    request?.onAdFailedToLoad(AdError(when (error.code) {
                        GoogleAdRequest.ERROR_CODE_INVALID_REQUEST -> 6
                        GoogleAdRequest.ERROR_CODE_NETWORK_ERROR -> 2
                        GoogleAdRequest.ERROR_CODE_NO_FILL -> 3
                        else -> 0
                    }))
                }
            })
        }
    }

    override fun isAdReady() = ad != null

    override fun showAd(activity: Activity, listener: AdRevenueListener, muted: Boolean) {
        // If no ad is loaded, the listener gets the message for code 1001 and nothing is shown.
        val ad = ad ?: return listener.onShowFailed(AdError(1001).message)
        // The field is cleared before showing, so isAdReady turns false and the same ad cannot be
        // shown twice; another loadAd is needed.
        this.ad = null
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            // The shown event reports accuracy 2 and zero revenue, since the value arrives later
            // through the paid event.
            override fun onAdShowedFullScreenContent() = listener.onShown(info(2, 0))

            override fun onAdClicked() = listener.onClicked()

            // Dismissal reports completion first and closing second.
            override fun onAdDismissedFullScreenContent() {
                listener.onComplete()
                listener.onClosed()
            }

            override fun onAdFailedToShowFullScreenContent(error: GoogleAdError) = listener.onShowFailed(error.message)
        })
        // Precise values count as a bid's price, estimates as a floor's.
        ad.setOnPaidEventListener { value ->
            listener.onAdRevenuePaid(info(when (value.precisionType) {
                // Precise maps to 1 and unknown to 2; estimated and publisher-provided values fall
                // through to 0.
                AdValue.PRECISION_PRECISE -> 1
                AdValue.PRECISION_UNKNOWN -> 2
                else -> 0
            }, value.valueMicros))
        }
        // Both callbacks are attached before show, so the events that the show raises reach the
        // listener.
        ad.show(activity)
    }

    /**
     * Micros become currency units: for example, 1500000 micros gives 1.5.
     */
    private fun info(accuracy: Int, valueMicros: Long) =
        AdInfo(AdFormat.None, "AdMob", unitId, null, accuracy, valueMicros / 1_000_000.0)
}
