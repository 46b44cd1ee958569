/*
 * Implements MediationManager with no effect. Every query answers false or not available, except
 * isDisabled, which answers true. Setters, callback registration and task posts do nothing, and
 * both show calls fail at once through the given callback. Only the ID is kept, returned as both
 * manager ID and app ID. MediationManagerBuilder returns it for a second process, or for a missing
 * ID when an init listener is set.
 */
package com.velvovik.internal.impl

import android.app.Activity
import com.velvovik.internal.AdUtils
import com.velvovik.sdk.base.CallbackList
import ads.AdFormat
import ads.AdListener
import ads.AdCallback
import ads.MediationManager

class EmptyMediationManager(@JvmField val managerID: String) : MediationManager {
    /**
     * Exposed for callers, but addCallback does not add to it.
     */
    @JvmField
    val callbacks = CallbackList<AdCallback>()

    /**
     * Ignores the callback, so it will never be called.
     */
    fun addCallback(callback: AdCallback) {}

    fun removeAllCallbacks() {}

    fun getCallbacks(): CallbackList<AdCallback> = callbacks

    fun getManagerID(): String = managerID

    fun isReady(): Boolean = false

    override fun isAvailable(type: AdFormat): Boolean = false

    fun isLoading(): Boolean = false

    fun load() {}

    fun release() {}

    fun reset() {}

    fun setAutoload(type: AdFormat, enabled: Boolean) {}

    fun isDisabled(): Boolean = true

    fun onActivityResumed(activity: Activity, callback: AdCallback?) {}

    fun onActivityPaused(activity: Activity, callback: AdCallback?) {}

    override fun isPaused(): Boolean {
        return false
    }

    /**
     * Returned by getListeners; nothing in this class adds to it.
     */
    private val listeners = CallbackList<AdListener>()

    override fun getAppId(): String = managerID

    override fun isTestMode() = false

    override fun isEnabled(type: AdFormat) = false

    override fun setEnabled(type: AdFormat, value: Boolean) {}

    override fun getListeners() = listeners

    override fun postTask2() {}

    override fun postTask3() {}

    override fun postTask17() {}

    override fun postTask18() {}

    override fun handleInterstitialLoaded() = false

    override fun handleRewardedAdVideoLoaded() = false

    override fun hasOpenedAd() = false

    /** Fails at once, as a manager whose formats are all disabled does. */
    override fun showInterstitial(activity: Activity, callback: AdCallback?) {
        callback?.onShowFailed(AdUtils.errorMessage(1002))
    }

    /**
     * Same immediate failure as showInterstitial, with a null callback ignored.
     */
    override fun showRewardedAd(activity: Activity, callback: AdCallback?) {
        callback?.onShowFailed(AdUtils.errorMessage(1002))
    }

    override fun addInitCallback(callback: AdCallback) {}
}
