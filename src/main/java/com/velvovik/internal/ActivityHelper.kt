/*
 * Returns the manifest ActivityInfo of the activity's own component for the given flags, or throws
 * NameNotFoundException.
 */
package com.velvovik.internal

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager

internal object ActivityHelper {

    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun getActivityInfo(activity: Activity, flags: Int): ActivityInfo =
        activity.packageManager.getActivityInfo(activity.componentName, flags)
}
