/*
 * Writes SDK log lines straight to Android's Log at whatever priority the caller gives.
 */
package com.velvovik.internal.consent

import android.util.Log

/**
 * Logs "[prefix][separator][message]" at [level].
 */
internal object AdLogger {
    @JvmStatic
    fun log(prefix: String, separator: String, message: String, level: Int, tag: String) {
        // An empty tag falls back to "CAS.AI".
        Log.println(level, tag.ifEmpty { "CAS.AI" }, prefix + separator + message)
    }
}
