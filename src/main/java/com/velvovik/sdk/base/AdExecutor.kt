package com.velvovik.sdk.base

import android.os.HandlerThread
import android.os.Looper
import com.velvovik.internal.impl.CallHandler

/**
 * The threads of the SDK: [dispatcher], a background thread where the mediation state changes,
 * and [main], the main thread for views and network SDK calls.
 */
internal object AdExecutor {

    /**
     * The thread is created on first use.
     */
    @JvmStatic
    val dispatcher: CallHandler by lazy {
        val thread = HandlerThread("CAS.AI dispatcher")
        // The thread is started before its looper is read, since a HandlerThread that is not
        // running returns no looper.
        thread.start()
        CallHandler(thread.looper)
    }

    @JvmStatic
    val main: CallHandler by lazy { CallHandler(Looper.getMainLooper()) }

    /** Posts [action] to the main thread: the consent UI, its listeners, views. */
    @JvmStatic
    fun post(action: Runnable) {
        main.post(action)
    }

    @JvmStatic
    fun post(delay: Int, action: Runnable) = main.scheduleAction(delay, action)

    /** Runs [action] at once when called on the dispatcher thread, otherwise posts it. */
    @JvmStatic
    fun execute(action: Runnable) = dispatcher.execute(action)

    @JvmStatic
    fun schedule(delay: Int, action: Runnable) = dispatcher.scheduleAction(delay, action)

    @JvmStatic
    fun postDelayed(delay: Int, action: Runnable) = main.scheduleAction(delay, action)

    @JvmStatic
    fun runDelayed(delay: Int, action: Runnable) = dispatcher.scheduleAction(delay, action)

    @JvmStatic
    fun postOnBackground(action: Runnable) {
        dispatcher.post(action)
    }

    @JvmStatic
    fun postOnUpdate(action: Runnable) {
        // This uses the same thread as postOnBackground.
        dispatcher.post(action)
    }

    @JvmStatic
    fun postOnMainThread(action: Runnable) {
        main.post(action)
    }

    /**
     * The delay is narrowed to the Int that scheduleAction takes.
     */
    @JvmStatic
    fun postOnMainThreadDelayed(delay: Long, action: Runnable) = main.scheduleAction(delay.toInt(), action)
}
