/*
 * Base for a consent UI that runs on AdExecutor as a Runnable. run does nothing unless this object
 * is the controller's active platform; otherwise it shows the UI if already loaded and starts
 * loading if not. Subclasses use resolveActivity to get a usable activity and finishWithStatus to
 * end the flow. finishWithStatus retries status 11 and keeps a cancelable flow open on status 12.
 * fallbackToSimple replaces the active platform with a ConsentDialog that carries the same
 * settings.
 */
package com.velvovik.internal.consent

import ads.ConsentFlow
import android.app.Activity
import android.util.Log
import com.velvovik.internal.content.InterstitialShowController
import com.velvovik.internal.services.AdsServices
import com.velvovik.sdk.base.AdExecutor

internal abstract class ConsentPlatform : Runnable {

    var activity: Activity? = null

    /**
     * Once true, a rerun of run goes straight to show.
     */
    var loaded = false

    var listener: ConsentFlow.Listener? = null

    var location: String? = null

    var retainActivity = false

    var cancelable = true

    /** The app's privacy policy, linked from the consent dialog. */
    var privacyPolicyUrl: String? = null

    var testMode = false

    /**
     * The messaging-platform subclass passes this value as its debug geography.
     */
    var priority = 1

    /**
     * How many more times status 11 reruns this platform instead of finishing.
     */
    var retryCount = 0

    override fun run() {
        if (AdsServices.consent.platform != this) return

        if (loaded) show()
        else startLoad()
    }

    abstract fun startLoad()

    abstract fun show()

    /**
     * Uses the assigned activity first, then the context service's activity. A missing, windowless
     * or destroyed activity ends the flow with 12, and so does a visible fullscreen ad. An
     * accepted activity is stored for later calls.
     */
    fun resolveActivity(): Activity? {
        val activity = activity
            ?: AdsServices.contextService.getActivityOrNull()

        if (activity == null) {
            Log.println(Log.ERROR, "CAS.AI", "Consent Flow: Activity is null")
            finishWithStatus(12)
            return null
        }
        if (activity.window == null) {
            Log.println(
                Log.ERROR,
                "CAS.AI",
                "Consent Flow: Activity with null windows is passed in."
            )
            finishWithStatus(12)
            return null
        }
        if (activity.isDestroyed) {
            Log.println(Log.ERROR, "CAS.AI", "Consent Flow: Activity is destroyed")
            finishWithStatus(12)
            return null
        }
        if (
            InterstitialShowController.current != null ||
            activity.javaClass.name == "com.google.android.gms.ads.AdActivity"
        ) {
            Log.println(Log.WARN, "CAS.AI", "Consent Flow: Fullscreen Ad is visible")
            finishWithStatus(12)
            return null
        }
        this.activity = activity
        return activity
    }

    open fun finishWithStatus(status: Int) {
        val controller = AdsServices.consent
        if (controller.platform != this) {
            return
        }
        when (status) {
            // With retryCount 3, the first three reports of 11 each schedule a rerun after 1000
            // ms, and a fourth report finishes the flow.
            11 -> if (retryCount > 0) {
                retryCount--
                AdExecutor.postDelayed(1000, this)
                return
            }
            // A cancelable flow drops its activity but stays the active platform, so a later run
            // can try again.
            12 -> if (cancelable) {
                activity = null
                return
            }
        }
        controller.finishFlow(status, listener)
        activity = null
        listener = null
    }

    fun fallbackToSimple() {
        val controller = AdsServices.consent
        if (controller.platform != this) return

        // The simple dialog has nothing to fall back to, so it finishes with 10, which
        // notifyResult labels "failed internal".
        if (this is ConsentDialog) {
            controller.finishFlow(10, listener)
            return
        }

        // showFlow tries the messaging platform only in mode 2, so mode 1 keeps later flows on the
        // simple dialog.
        controller.consentMode = 1

        if (AdsServices.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "Consent Flow: Create Simple GDPR platform")
        }
        val dialog = ConsentDialog()
        dialog.listener = listener
        dialog.activity = activity
        dialog.location = location
        dialog.retainActivity = retainActivity
        dialog.cancelable = cancelable
        dialog.testMode = testMode
        dialog.priority = priority
        dialog.retryCount = retryCount
        // Installed before running so the dialog passes its own active-platform check.
        controller.platform = dialog
        dialog.run()
    }

}
