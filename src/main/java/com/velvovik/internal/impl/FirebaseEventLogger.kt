/*
 * Sends analytics events to Firebase Analytics through reflection. The first call looks up the
 * instance through getInstance(Context) with the SDK's context, plus the logEvent(String, Bundle)
 * method, and caches both in the fields. Later calls reuse them. Reflection errors are thrown to
 * the caller.
 */
package com.velvovik.internal.impl

import android.content.Context
import android.os.Bundle
import com.velvovik.internal.services.AdsServices
import com.velvovik.sdk.base.AnalyticsEvents
import com.google.firebase.analytics.FirebaseAnalytics
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class FirebaseEventLogger : AnalyticsEvents.EventSink {

    @JvmField
    var firebaseInstance: Any? = null
    @JvmField
    var logEventMethod: Method? = null

    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    override fun logEvent(eventName: String, content: Bundle) {
        // A failed getInstance leaves the field null, so the lookup is tried again on the next
        // event.
        if (firebaseInstance == null) {
            firebaseInstance = FirebaseAnalytics::class.java
                .getMethod("getInstance", Context::class.java)
                .invoke(null, AdsServices.contextService.getContext())!!

            logEventMethod = FirebaseAnalytics::class.java
                .getMethod("logEvent", String::class.java, Bundle::class.java)
        }

        val instance = this.firebaseInstance
        if (instance != null) {
            logEventMethod?.invoke(instance, eventName, content)
        }
    }
}
