/*
 * Turns a mediation error code into readable text for logs and listeners; message is worked out
 * again on each read, and toString returns it.
 */
package ads

/**
 * An error of the mediation with its [code].
 */
class AdError(@JvmField val code: Int) {

    val message: String
        get() = when (code) {
            0 -> "Internal error"
            2 -> "No internet connection detected"
            3 -> "No Fill"
            4 -> "Timeout"
            6 -> "Invalid configuration"
            1001 -> "Ad are not ready"
            1002 -> "Manager is disabled"
            1004 -> "Reached cap for user"
            2001 -> "Interval between impressions has not yet passed"
            2002 -> "Another ad is already shown on screen"
            2003 -> "Application is paused"
            else -> "Error code $code"
        }

    override fun toString() = message
}
