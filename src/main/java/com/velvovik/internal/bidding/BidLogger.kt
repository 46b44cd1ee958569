/*
 * Forwards bidding log lines to AdLogger.
 */
package com.velvovik.internal.bidding

import com.velvovik.internal.consent.AdLogger

/**
 * Logs "[prefix][message]" at [level].
 */
internal object BidLogger {
    @JvmStatic
    fun log(prefix: String, message: String, level: Int, tag: String) {
        // An empty separator joins prefix and message directly.
        AdLogger.log(prefix, "", message, level, tag)
    }
}
