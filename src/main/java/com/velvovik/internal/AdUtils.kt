package com.velvovik.internal

import android.view.View
import android.view.ViewGroup
import ads.AdError
import ads.AdPlacement
import ads.MediationManager
import ads.SettingsReader
import com.velvovik.mediation.MediationAgent
import com.velvovik.sdk.base.CallbackList

/**
 * Returns the class of [name], or null when the app does not have it.
 */
internal fun findClass(name: String): Class<*>? = try {
    // Also null when the class exists but cannot link or initialize; a found class is initialized.
    Class.forName(name)
} catch (e: ClassNotFoundException) {
    null
} catch (e: LinkageError) {
    null
}

internal object AdUtils {

    @JvmStatic
    fun errorMessage(code: Int) = AdError(code).message

    /**
     * Turns a unit status (30 to 39, see AdUnit.status) back into the error code it came from.
     */
    @JvmStatic
    fun toErrorCode(status: Int) = when (status) {
        // 35 is checked before the range, so it gives 1004, not 5; 31 gives 1, 40 gives 4, and 30
        // or anything else 0.
        35 -> 1004
        in 31..39 -> status - 30
        40 -> 4
        else -> 0
    }

    /** The key under which the config of [manager] is stored. */
    @JvmStatic
    fun managerId(manager: MediationManager) = manager.getAppId()

    @JvmStatic
    fun clearCallbacks(callbacks: CallbackList<*>) {
        callbacks.clear()
    }

    @JvmStatic
    fun runPending(actions: MutableList<Runnable>) {
        // Copied and cleared under the lock, then run outside it, so an action may add new ones;
        // those wait for the next call.
        val pending = synchronized(actions) {
            ArrayList(actions).also { actions.clear() }
        }
        pending.forEach { it.run() }
    }

    /** The bit of a banner size in the saved formats: banner, leaderboard, rectangle, other. */
    @JvmStatic
    fun getFormatFlag(size: AdPlacement) = when (size) {
        // Powers of two, so sizes can be OR-ed into one saved value: banner and rectangle give 5.
        AdPlacement.BANNER -> 1
        AdPlacement.LEADERBOARD -> 2
        AdPlacement.MEDIUM_RECTANGLE -> 4
        else -> 8
    }

    /**
     * Example: 320 by 50 gives "320x50".
     */
    @JvmStatic
    fun sizeKey(size: AdPlacement) = "${size.width}x${size.height}"

    /** The base delay in ms between automatic requests, by loading mode. */
    @JvmStatic
    fun getRetryDelay(settings: SettingsReader) = when (settings.loadingMode) {
        // Mode 2 and any unknown mode use 10000.
        0 -> 5000
        1 -> 7500
        3 -> 15000
        4 -> 20000
        else -> 10000
    }

    /** The first delay in ms after a unit fails; it grows with each further failure. */
    @JvmStatic
    fun initialRetryDelay(settings: SettingsReader) = getRetryDelay(settings) - 1000

    @JvmStatic
    fun notifyLoadFailed(agent: MediationAgent) {
        agent.log("Load failed: ${agent.error}")
    }

    @JvmStatic
    fun destroyAgent(agent: MediationAgent) {
        // Catches every Throwable, so one agent's failing dispose does not stop the caller's
        // cleanup.
        try {
            agent.disposeAd()
        } catch (e: Throwable) {
            agent.warning("Dispose failed: $e")
        }
    }

    @JvmStatic
    fun removeFromParent(view: View?) {
        (view?.parent as? ViewGroup)?.removeView(view)
    }
}
