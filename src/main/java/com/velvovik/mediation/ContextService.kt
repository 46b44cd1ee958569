package com.velvovik.mediation

import android.app.Activity
import android.app.Application
import android.content.Context
import java.lang.ref.WeakReference

/**
 * The app's context for the SDK: the application and, while one is shown, the activity.
 */
class ContextService private constructor(private val app: Application?, activity: Activity?) {

    /** A service from the app's context or an activity of it. */
    constructor(context: Context) : this(
        context.applicationContext as? Application ?: context as? Application,
        context as? Activity
    )

    /**
     * An empty service: getContextOrNull gives null until a real one is applied.
     */
    internal constructor() : this(null, null)

    /**
     * A weak reference, so the service does not keep a finished activity.
     */
    @Volatile
    private var activityRef = WeakReference(activity)

    /**
     * Throws when the service was made without an application.
     */
    val application: Application
        get() = app ?: throw IllegalStateException("Application context is not ready")

    /** The activity shown, or null when it finished. */
    val activity: Activity?
        get() = activityRef.get()?.takeUnless { it.isFinishing }

    /** The activity shown, else the application. */
    @get:JvmName("requireContext")
    val context: Context
        get() = activity ?: application

    fun getContext(): Context = context

    /**
     * Unlike getContext this never throws.
     */
    fun getContextOrNull(): Context? = activity ?: app

    fun getActivityOrNull(): Activity? = activity

    internal fun onActivityShown(activity: Activity) {
        // The new activity replaces the old one, still held weakly.
        activityRef = WeakReference(activity)
    }
}
