package com.velvovik.internal

import android.util.Log
import com.velvovik.internal.services.AdsServices

/**
 * Logs the exceptions the SDK catches; [report] also sends them to the analytics.
 */
internal object ExceptionLogger {

    @JvmStatic
    fun log(error: Throwable, message: String, tag: String, cause: Throwable?) {
        // The log line ends with the exception's class name, not its message. The stack trace is
        // that of cause, which may be null.
        Log.e(tag.ifEmpty { "CAS.AI" }, message + error.javaClass.name, cause)
    }

    @JvmStatic
    fun report(error: Throwable, message: String, tag: String, cause: Throwable?) {
        log(error, message, tag, cause)
        AdsServices.analytics.reportException(error, message)
    }
}
