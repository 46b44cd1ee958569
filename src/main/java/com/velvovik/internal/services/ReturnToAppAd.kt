package com.velvovik.internal.services

import android.app.Activity
import android.util.Log
import ads.AdCallback
import com.velvovik.internal.ReferenceHolder
import com.velvovik.internal.impl.AdsManager
import java.lang.ref.WeakReference

/**
 * The return-to-app ad of [manager]: an interstitial shown when the user comes back to the app,
 * unless [skipNext] is set or it is blocked until [blockedUntil] (ms).
 */
internal class ReturnToAppAd(manager: AdsManager, @JvmField val callback: AdCallback) {

    /**
     * A weak reference: the ad does not keep the manager, and after it is gone returns show
     * nothing.
     */
    @JvmField
    val owner = ReferenceHolder(WeakReference(manager))

    @Volatile
    @JvmField
    var skipNext = false

    @Volatile
    @JvmField
    var blockedUntil = 0L

    /** The user came back to the app in [activity]: the manager's interstitial shows, unless skipped or blocked. */
    fun onAppReturned(activity: Activity) {
        val manager = owner.ref?.get() ?: return
        when {
            skipNext -> {
                // Skips a single return; the next one shows again.
                skipNext = false
                if (AdsServices.debugMode) Log.d("CAS.AI", "Return to App Ad skipped")
            }
            // A block does not clear itself: it only ends when the time passes.
            blockedUntil > System.currentTimeMillis() -> {
                if (AdsServices.debugMode) Log.d("CAS.AI", "Return to App Ad blocked after an ad closed")
            }
            else -> manager.showInterstitial(activity, callback)
        }
    }
}
