package com.velvovik.adapters.mintegral

/**
 * A load error of the Mintegral SDK as the mediation codes it: its code() and message().
 */
internal class MintegralError(private val code: Int, private val message: String) {
    fun code() = code

    fun message() = message
}

/**
 * Reads the cause of a Mintegral load failure: no fill (3), no connection (2), timeout (4) or
 * another error (0).
 */
internal object MintegralErrorParser {
    @JvmStatic
    fun parse(cause: String?): MintegralError {
        val text = cause.orEmpty()
        val lower = text.lowercase()
        // Checked in order, so "network timeout" gives 2, not 4; a null cause gives 0 with an
        // empty message.
        val code = when {
            "no fill" in lower || "no ads" in lower || "no campaign" in lower -> 3
            "network" in lower || "connect" in lower -> 2
            "timeout" in lower -> 4
            else -> 0
        }
        return MintegralError(code, text)
    }
}
