/*
 * Helpers for interstitial timing and recovery, built on the static state in
 * InterstitialShowController. getRefreshDelay() stretches the base refresh interval to cover the
 * time left on the interstitial cap. scheduleLaunchRestart() arms a 2-second task that reports a
 * failed show if the interstitial is still current when the task fires.
 */
package com.velvovik.internal.content

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.util.Log
import com.velvovik.internal.ActivityHelper
import com.velvovik.internal.bidding.BidLogger
import com.velvovik.internal.services.AdsServices
import com.velvovik.mediation.MediationAgent
import com.velvovik.sdk.base.AdExecutor
import ads.android.Ads
import kotlin.math.max

object ContentUtils {

    @JvmStatic
    fun getRefreshDelay(): Int {
        // With no interstitial cap, the base interval is returned unchanged.
        val base = AdsServices.getBaseInterval()
        val lockCap = Ads.settings.interstitialInterval
        if (lockCap <= 0) {
            return base
        }

        // Time left on the cap, in ms. Example: a 30 s cap shown 10 s ago leaves 20000; with a
        // base of 15000 the result is 20000.
        val remainTime =
            InterstitialShowController.lastShownTime.get() + lockCap * 1000L - System.currentTimeMillis()
        return if (remainTime > 0L) {
            max(base, remainTime.toInt())
        } else {
            base
        }
    }

    @JvmStatic
    fun getCurrentAgent(): MediationAgent? {
        return InterstitialShowController.current?.agent
    }

    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun scheduleLaunchRestart(activity: Activity) {
        // Any earlier pending task is cancelled before checking whether a new one is needed.
        InterstitialShowController.restartTask?.cancel()
        InterstitialShowController.restartTask = null

        // A task is armed only when an interstitial is current, the app is paused, and the
        // activity was started with the launcher category in singleTask mode. getActivityInfo may
        // throw NameNotFoundException.
        val interstitial = InterstitialShowController.current ?: return

        if (!AdsServices.isAppPaused()) return

        val launchIntent = activity.intent ?: return

        val categories = launchIntent.categories ?: return
        if (!categories.contains(Intent.CATEGORY_LAUNCHER)) return

        val activityInfo = ActivityHelper.getActivityInfo(activity, 0)
        if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) return

        InterstitialShowController.restartTask = AdExecutor.main.scheduleAction(2000) {
            restartLauncher(interstitial)
        }
    }

    private fun restartLauncher(ad: InterstitialShowController) {
        // Check that the interstitial ad has not changed.
        if (ad == InterstitialShowController.current) {
            InterstitialShowController.restartTask = null
            BidLogger.log(ad.controller.name, ": Restart launcher activity so impression failed", Log.ERROR, "Mediation.SDK")
            // The agent is read before reset() so the release uses the agent that was being shown.
            val agent = ad.agent
            ad.reset()
            ad.reportShowFailure(0, null)
            ad.releaseAgent(agent)
        }
    }
}
