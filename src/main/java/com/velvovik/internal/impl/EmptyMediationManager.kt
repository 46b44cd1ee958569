package com.velvovik.internal.impl

import android.app.Activity
import com.velvovik.sdk.base.CallbackList
import ads.AdCallback
import ads.AdFormat
import ads.MediationManager

/**
 * A manager that does nothing: it is never ready, loading or available, and always reports
 * disabled. addCallback discards callbacks, so getCallbacks never gains entries through it.
 */
class EmptyMediationManager(@JvmField val managerID: String) : MediationManager {
    @JvmField
    val callbacks = CallbackList<AdCallback>()

    override fun addCallback(callback: AdCallback) {}

    override fun removeAllCallbacks() {}

    override fun getCallbacks(): CallbackList<AdCallback> = callbacks

    override fun getManagerID(): String = managerID

    override fun isReady(): Boolean = false

    override fun isAvailable(type: AdFormat): Boolean = false

    override fun isLoading(): Boolean = false

    override fun load() {}

    override fun release() {}

    override fun reset() {}

    override fun setAutoload(type: AdFormat, enabled: Boolean) {}

    override fun isDisabled(): Boolean = true

    override fun onActivityResumed(activity: Activity, callback: AdCallback?) {}

    override fun onActivityPaused(activity: Activity, callback: AdCallback?) {}

    override fun isPaused(): Boolean {
        return false
    }
}
