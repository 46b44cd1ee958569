package com.velvovik.internal.impl

import android.os.Handler
import com.velvovik.internal.ReferenceHolder
import com.velvovik.sdk.base.CancelableTask
import java.lang.ref.WeakReference

internal class CancellableTask(
    work: Runnable,
    var handler: Handler?
) : CancelableTask {

    /**
     * Holds the work weakly, so a pending task does not keep its Runnable alive.
     */
    val weakHolder = ReferenceHolder(WeakReference(work))

    override fun attachHandler(handler: Handler?) {
        this.handler = handler
    }

    override fun cancel() {
        weakHolder.ref?.get()?.let {
            handler?.removeCallbacks(it)
            weakHolder.ref = null
        }
        handler = null
    }

    override fun isActive(): Boolean {
        // Active only while the work is still reachable and a handler is attached; run and cancel
        // clear both.
        return weakHolder.ref?.get() != null && handler != null
    }

    override fun run() {
        weakHolder.ref?.get()?.run()
        weakHolder.ref = null
        handler = null
    }
}
