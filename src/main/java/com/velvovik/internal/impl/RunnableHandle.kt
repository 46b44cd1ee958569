/*
 * A task handle that holds its Runnable only weakly, runs it at most once, and can remove it from
 * the handler it was posted to.
 */
package com.velvovik.internal.impl

import android.os.Handler
import com.velvovik.internal.ReferenceHolder
import com.velvovik.sdk.base.CancelableTask
import java.lang.ref.WeakReference

internal class RunnableHandle(
    work: Runnable,
    var handler: Handler?
) : CancelableTask {

    val workRef = ReferenceHolder(WeakReference(work))

    override fun attachHandler(handler: Handler?) {
        this.handler = handler
    }

    override fun cancel() {
        workRef.ref?.get()?.let {
            handler?.removeCallbacks(it)
            workRef.ref = null
        }
        handler = null
    }

    override fun isActive(): Boolean {
        // Becomes false after run or cancel, or once the Runnable has been collected.
        return workRef.ref?.get() != null && handler != null
    }

    override fun run() {
        workRef.ref?.get()?.run()
        workRef.ref = null
        handler = null
    }
}
