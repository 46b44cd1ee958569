package com.velvovik.sdk.base

import android.os.Handler

/**
 * A task posted to a handler that can be cancelled; while [isActive] after a delayed run, the
 * handler runs it again.
 */
interface CancelableTask : Runnable {
    fun cancel()

    fun isActive(): Boolean

    fun attachHandler(handler: Handler?)
}
