package ads

import android.location.Location

/**
 * The config the user used to describe themselves for ad targeting.
 */
class TargetingConfig {

    /**
     * The current users age to ad targeting.
     */
    var age: Int = 0

    /**
     * The current users gender to ad targeting.
     */
    var gender: Int = 0

    /**
     * Current user location for ad targeting.
     * To remove location just set a null value.
     */
    var location: Location? = null

    /**
     * Flag indicating that mark ad requests as COPPA and users content should be declared as kids.
     * By default "false".
     */
    var coppa: Boolean = false

    /**
     * The list of current user interests to ad targeting.
     */
    var keywords: Set<String>? = null

    /**
     * An unique id of current user.
     */
    var userId: String? = null


    /**
     * Has no members. TargetingConfig.Companion still exists as a named object, so extension
     * functions can be declared on it.
     */
    companion object {

    }

}
