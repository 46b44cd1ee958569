package com.velvovik.sdk

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

/**
 * Tells the app's main process from the others that services may start.
 */
object ProcessChecker {

    @JvmStatic
    fun isMainProcess(application: Application): Boolean {
        // From API 28 the name is read directly. Earlier, the own pid is looked up among the
        // running processes.
        val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            val manager = application.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            // A missing service or no matching process gives null.
            manager?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        }
        // An unknown name counts as the main process.
        return name.isNullOrEmpty() || name == application.packageName
    }
}
