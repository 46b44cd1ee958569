/*
 * Delivers ad lifecycle events to an AdCallback on the AdExecutor dispatcher. schedule records an
 * event code and argument, and run hands them to dispatchCallback, which maps the code to a
 * listener method and expands the two combined codes into their parts.
 */
package com.velvovik.internal.content

import android.util.Log
import com.velvovik.sdk.base.AdExecutor
import ads.Ad
import ads.AdCallback
import ads.AdRevenueListener

internal class CallbackRunnable(private val listener: AdCallback?) : Runnable {
    private var callbackId = -1
    private var argument: Any = Unit

    /**
     * Each call overwrites the stored code and argument, so a second schedule before the post runs
     * delivers only the later event. With no listener, nothing is posted.
     */
    fun schedule(callbackId: Int, argument: Any = Unit) {
        this.callbackId = callbackId
        this.argument = argument
        if (listener != null) {
            AdExecutor.dispatcher.post(this)
        }
    }

    override fun run() {
        listener?.let { dispatchCallback(it, callbackId, argument) }
    }

    companion object {
        // 0 clicked, 1 complete, 2 closed, 3 show failed, 4 show failed and closed,
        // 5 shown, 6 revenue paid, 7 shown and revenue paid
        fun dispatchCallback(listener: AdCallback, callbackId: Int, argument: Any?) {
            // Exceptions from the listener and failed casts of argument are logged rather than
            // thrown, and unknown codes do nothing.
            try {
                when (callbackId) {
                    0 -> listener.onClicked()
                    1 -> listener.onComplete()
                    2 -> listener.onClosed()
                    3 -> listener.onShowFailed(argument as String)
                    4 -> {
                        dispatchCallback(listener, 3, argument)
                        dispatchCallback(listener, 2, argument)
                    }
                    5 -> listener.onShown(argument as Ad)
                    // Revenue is reported only to listeners that also implement AdRevenueListener.
                    6 -> (listener as? AdRevenueListener)?.onAdRevenuePaid(argument as Ad)
                    7 -> {
                        dispatchCallback(listener, 5, argument)
                        dispatchCallback(listener, 6, argument)
                    }
                }
            } catch (e: Throwable) {
                Log.e("CAS.AI", "Callback: $callbackId: ${e.javaClass.name}", e)
            }
        }
    }
}
