package com.velvovik.sdk.base

import android.os.Bundle
import android.util.Log
import com.velvovik.internal.findClass
import com.velvovik.internal.impl.FirebaseEventLogger
import com.velvovik.internal.impl.TenjinReporter

/**
 * The analytics of the SDK: ad events go to the [EventSink] (Firebase Analytics when the app has
 * it) and impressions to the attribution SDK ([tenjin]) when the app has it.
 */
class AnalyticsEvents {

    interface EventSink {
        fun logEvent(eventName: String, content: Bundle)
    }

    /**
     * Bits: 1 fullscreen ad events, 2 banner events, 4 last-page ad events, 8 events off, 16
     * skipped shows. Taken from the config while it still has its default.
     */
    @Volatile
    @JvmField
    var flags = 4

    /**
     * mask and enabledEvents both read flags. The default 4 enables only last-page ad events, and
     * 3 would enable fullscreen and banner events.
     */
    val mask: Int get() = flags

    val enabledEvents: Int get() = flags

    /** The share of impressions sent to the attribution SDK. */
    @Volatile
    @JvmField
    var sampleRate = 1f

    internal var sink: EventSink? = null

    /**
     * Decided once, at construction, by whether the class is on the classpath.
     */
    internal val tenjin: TenjinReporter? =
        if (findClass("com.tenjin.android.TenjinSDK") != null) TenjinReporter() else null

    fun applySettings() {
        // A sink that is already set is kept. Firebase is used only when its class is present.
        if (sink == null && findClass("com.google.firebase.analytics.FirebaseAnalytics") != null) {
            sink = FirebaseEventLogger()
        }
    }

    fun logEvent(eventName: String, content: Bundle) {
        // Without a sink, events are dropped.
        val sink = sink ?: return
        try {
            sink.logEvent(eventName, content)
        } catch (e: Throwable) {
            Log.w("CAS.AI", "Analytics event $eventName failed: $e")
        }
    }

    fun reportException(error: Throwable, thread: String) {
        val content = Bundle()
        content.putString("action", "Exception")
        content.putString("thread", thread)
        content.putString("msg", error.toString())
        logEvent(AD_EVENT, content)
    }

    companion object {
        const val AD_EVENT = "CAS_ad_event"
    }
}
