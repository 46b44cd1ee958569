package com.velvovik.plugin.flutter

import android.app.Activity
import android.content.Context
import com.velvovik.mediation.ContextService

/**
 * What the plugin's handlers share: the app's context and the activity the engine is attached to.
 */
internal class CASFlutterContext(@JvmField val application: Context) {
    /**
     * Read from the channel handlers while set elsewhere, so it is volatile. It is null while no
     * activity is attached.
     */
    @Volatile
    var lastActivity: Activity? = null

    /** The activity an ad shows in; a call that needs one fails while none is attached. */
    fun requireActivity(): Activity = checkNotNull(lastActivity) { "No activity is attached to the plugin" }

    /** The app's context for the SDK, from the attached activity when there is one. */
    fun contextService() = ContextService(lastActivity ?: application)
}
