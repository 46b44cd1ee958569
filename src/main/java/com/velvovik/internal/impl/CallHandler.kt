package com.velvovik.internal.impl

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Log
import com.velvovik.internal.services.AdsServices
import com.velvovik.sdk.base.CancelableTask

@SuppressLint("HandlerLeak")
internal class CallHandler(looper: Looper) : Handler(looper) {

    /**
     * Messages without a callback are dropped; arg1 carries the delay so the task can be repeated,
     * and obj the handle made for a plain Runnable, which is cleared once the Runnable has run.
     */
    override fun dispatchMessage(msg: Message) {
        val action = msg.callback ?: return
        runAction(msg.arg1, action)
        (msg.obj as? RunnableHandle)?.handler = null
    }

    fun runAction(delay: Int, action: Runnable) {
        try {
            action.run()
            // A task scheduled with a delay over 40 ms that is still active after running is
            // queued again with the same delay, making it repeat until cancelled.
            if (delay > 40 && action is CancelableTask && action.isActive()) {
                scheduleAction(delay, action)
            }
        } catch (throwable: Throwable) {
            // In test mode errors are rethrown so they crash. Otherwise they are logged and
            // reported, tagged by whether the handler's looper is the calling thread's.
            if (AdsServices.isTestMode()) throw throwable
            runCatching {
                Log.e("CAS.AI", "CallHandler: ${throwable.javaClass.name}", throwable)
                if (this.looper == Looper.myLooper()) {
                    AdsServices.analytics.reportException(throwable, "main")
                } else {
                    AdsServices.analytics.reportException(throwable, "internal")
                }
            }
        }
    }

    /** Runs [action] at once when called on this handler's thread, otherwise posts it. */
    fun execute(action: Runnable) {
        scheduleAction(0, action)
    }

    /**
     * Schedule the action with the given delay. Time is milliseconds.
     */
    fun scheduleAction(delay: Int, action: Runnable): CancelableTask? {
        // Delays under 50 ms run immediately or are posted, and return no cancel handle.
        if (delay < 50) {
            // Runs inline only when there is no delay and the call is already on this looper.
            if (delay < 1 && looper == Looper.myLooper()) {
                runAction(0, action)
            } else {
                post(action)
            }
            return null
        }

        val message = Message.obtain(this, action)
        val task = if (action is CancelableTask) {
            action.attachHandler(this)
            action
        } else RunnableHandle(action, this).also { message.obj = it }
        message.arg1 = delay
        try {
            // sendMessageAtTime returns false or throws when the looper has quit; null is returned
            // then.
            if (sendMessageAtTime(message, SystemClock.uptimeMillis() + delay)) {
                return task
            }
            Log.e("CAS.AI", "CallHandler send job failed. See warnings for information")
        } catch (e: IllegalStateException) {
            Log.e("CAS.AI", "CallHandler send job failed: ${e.javaClass.name}", e)
        }
        return null
    }
}
