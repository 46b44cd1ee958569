package com.velvovik.plugin.flutter

import android.app.Activity
import android.content.Context

/**
 * What the plugin's handlers share: the app's context and the activity the engine is attached to.
 */
internal class CASFlutterContext(@JvmField val application: Context) {
    @Volatile
    var lastActivity: Activity? = null
}
