package com.velvovik.mediation

import android.app.Activity
import android.content.Context
import ads.AdRequest
import ads.AdRevenueListener

/**
 * An ad that a network adapter loads and shows by itself, such as the app-open ad.
 */
interface MediationAdapterAd {
    fun loadAd(context: Context, muted: Boolean, request: AdRequest?)

    fun isAdReady(): Boolean

    fun showAd(activity: Activity, listener: AdRevenueListener, muted: Boolean)
}
