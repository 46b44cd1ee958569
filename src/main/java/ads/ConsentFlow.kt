package ads

import android.app.Activity

/**
 * The consent flow to show to the user, with its [listener].
 */
class ConsentFlow @JvmOverloads constructor(private val enabled: Boolean = true) {

    interface Listener {
        /** [status]: 1 accepted, 2 declined, 3 obtained, 4 not required, 5 unavailable, 10 internal error,
         * 11 no internet, 12 no UI context, 13 another flow is shown. */
        fun onDismissed(status: Int)
    }

    @JvmField
    var listener: Listener? = null
    @JvmField
    var activity: Activity? = null
    @JvmField
    var location: String? = null
    @JvmField
    var priority = 1
    @JvmField
    var retainActivity = false
    @JvmField
    var testMode = false

    /**
     * Fixed at construction, unlike the public fields, which callers may change at any time.
     */
    fun isEnabled() = enabled

    /**
     * Same effect as assigning testMode directly.
     */
    fun setTestMode(value: Boolean) {
        testMode = value
    }
}
