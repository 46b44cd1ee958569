/*
 * Runs the consent flow. applyRemoteConfig may set the mode and present the pending flow
 * automatically, once. showFlow chooses a platform: the messaging-platform one in mode 2 when its
 * class exists and it can be created, otherwise ConsentDialog. finishFlow and applyStatus then
 * record the resolved status and notify the listener through AdExecutor. `flow` is consumed once,
 * `platform` marks the single active presentation, and `presenting` follows it. platform must be
 * assigned before the platform is posted, because ConsentPlatform.run exits unless it is the
 * active platform.
 */
package com.velvovik.internal.consent

import ads.ConsentFlow
import android.app.Activity
import android.util.Log
import com.velvovik.internal.AdRequestOwner
import com.velvovik.internal.AdUtils
import com.velvovik.internal.AdsConfig
import com.velvovik.internal.findClass
import com.velvovik.internal.services.AdsServices
import com.velvovik.sdk.base.AdExecutor

internal class ConsentController : AdRequestOwner {

    override val name get() = "Consent Flow"

    /**
     * The pending flow. The first call to applyRemoteConfig or showFlow clears it, so the
     * automatic presentation happens at most once.
     */
    var flow: ConsentFlow? = ConsentFlow()

    /**
     * Starts at 3, which notifyResult labels "obtained". Each resolved status overwrites it.
     */
    var lastStatus = 3

    var consentMode: Int = 2 // 0 = Disabled, 1 = Simple forced, 2 = Google UMP

    var presenting = false

    /**
     * Non-null while a platform is active. A further showFlow call then reports 13 to the new
     * flow's listener.
     */
    var platform: ConsentPlatform? = null

    fun applyStatus(
        consentStatus: Int,
        controller: ConsentController,
        listener: ConsentFlow.Listener?
    ) {
        // The raw status is passed through the privacy service before it is stored and reported.
        val status = AdsServices.privacy.resolveConsentStatus(consentStatus)
        lastStatus = status
        controller.presenting = false
        notifyResult(status, listener)
        // Actions queued before initialization are run here once the consent result is known.
        if (!AdsServices.isInitialized()) {
            AdUtils.runPending(AdsServices.pendingActions)
        }
    }

    /**
     * The listener is called later, on an AdExecutor post, through invokeDismissListener, so
     * exceptions it throws are logged and not propagated.
     */
    fun notifyResult(status: Int, listener: ConsentFlow.Listener?) {
        if (AdsServices.debugMode) {
            val str = when (status) {
                3 -> "obtained"
                4 -> "not required"
                5 -> "unavailable"
                11 -> "no internet connection"
                12 -> "failed without UI Context"
                13 -> "failed due to another dialog already shown"
                else -> "failed internal"
            }
            Log.println(Log.DEBUG, "CAS.AI", "Consent Flow: Status: $str")
        }
        if (listener != null) {
            AdExecutor.post {
                invokeDismissListener(listener, status, this@ConsentController)
            }
        }
    }

    fun applyRemoteConfig(data: AdsConfig) {
        // Values of -1 or below keep the current mode.
        if (data.consentFlowMode > -1) {
            consentMode = data.consentFlowMode
        }
        val currentFlow = flow ?: return
        flow = null
        // A disabled flow has already been taken out of `flow`, so it is dropped for good.
        if (!currentFlow.isEnabled()) {
            return
        }

        if (consentMode == 0) {
            val listener = currentFlow.listener

            // Mode 0 shows nothing. It reports 5 ("unavailable") when consent is required and 4
            // ("not required") otherwise.
            val status = if (AdsServices.privacy.isConsentRequired()) 5 else 4
            lastStatus = status
            notifyResult(status, listener)
            return
        }
        if (AdsServices.isTestMode()) {
            currentFlow.setTestMode(true)
        }
        if (AdsServices.debugMode) Log.println(Log.DEBUG, "CAS.AI", "Consent Flow: Presented automatically")
        presenting = true
        // Deferred through showFlowDeferred, which shows with debugMode false and forced true.
        AdExecutor.post {
            showFlowDeferred(this, currentFlow)
        }
    }

    fun showFlow(
        flow: ConsentFlow,
        debugMode: Boolean,
        forced: Boolean
    ) {
        // Cleared first, so applyRemoteConfig will not auto-present once a flow has been shown
        // explicitly.
        this.flow = null

        if (platform != null) {
            notifyResult(13, flow.listener)
            return
        }

        if (consentMode == 0) {
            val listener = flow.listener

            val status = if (AdsServices.privacy.isConsentRequired()) 5 else 4
            // finishFlow gets a null listener so its applyStatus does not call the listener again;
            // the listener is notified exactly once, just below.
            finishFlow(status, null)
            lastStatus = status
            notifyResult(status, listener)
            return
        }

        // Bit 1 of initState is clear, so no context has been applied yet. A flow that carries an
        // activity re-enters through showFlowWithActivity, which builds a context service from
        // that activity first.
        if (AdsServices.initState and 1 != 1) {
            val activity = flow.activity
            if (activity != null) {
                AdExecutor.execute {
                    showFlowWithActivity(activity, flow, debugMode, forced)
                }
                return
            }
        }

        val context = AdsServices.contextService.getContextOrNull()
        if (context == null) {
            // Without a context the flow ends with 12, "failed without UI Context".
            finishFlow(12, null)
            notifyResult(12, flow.listener)
            return
        }

        var newPlatform: ConsentPlatform? = null
        if (consentMode == 2) {
            if (findClass("com.google.android.ump.UserMessagingPlatform") != null) {
                if (AdsServices.debugMode) {
                    Log.println(Log.DEBUG, "CAS.AI", "Consent Flow: Create Google User Messaging platform")
                }
                // A creation failure is only logged, and the code falls through to ConsentDialog.
                try {
                    newPlatform = UmpPlatformFactory.create(context)
                } catch (e: Exception) {
                    Log.println(Log.ERROR, "CAS.AI", "Consent Flow: Failed: $e")
                }
            }
            if (newPlatform == null && AdsServices.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "Consent Flow: Google User Messaging platform not included in build")
            }
        }
        if (newPlatform == null) {
            if (AdsServices.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "Consent Flow: Create Simple GDPR platform")
            }
            newPlatform = ConsentDialog()
        }

        newPlatform.testMode = debugMode
        newPlatform.activity = flow.activity
        newPlatform.listener = flow.listener
        newPlatform.location = flow.location
        newPlatform.priority = flow.priority
        newPlatform.retainActivity = flow.retainActivity
        // A forced flow gets three retries on status 11, each rerun 1000 ms later by
        // finishWithStatus. A non-forced flow is cancelable only when it brings no activity.
        if (forced) {
            newPlatform.retryCount = 3
        } else {
            newPlatform.cancelable = flow.activity == null
        }

        // Assigned before posting so the platform's run passes its active-platform check.
        platform = newPlatform
        presenting = true
        AdExecutor.post(newPlatform)
    }

    fun finishFlow(status: Int, listener: ConsentFlow.Listener?) {
        // Cleared first, so later callbacks from this platform fail their active-platform checks
        // and are ignored.
        platform = null
        presenting = false
        AdExecutor.execute {
            applyStatus(status, this, listener)
        }
    }

    companion object {

        @JvmStatic
        fun invokeDismissListener(
            listener: ConsentFlow.Listener,
            status: Int,
            controller: ConsentController
        ) {
            try {
                listener.onDismissed(status)
            } catch (e: Throwable) {
                Log.e("CAS.AI", "Consent Flow on dismiss listener error: ${e::class.java.name}", e)
            }
        }

        @JvmStatic
        fun showFlowWithActivity(
            activity: Activity,
            flow: ConsentFlow,
            debugMode: Boolean,
            forced: Boolean
        ) {
            if (AdsServices.initState and 1 != 1) {
                // Only while no context has been applied yet; after that the existing context
                // service is kept.
                AdsServices.applyContext(AdsServices.createContextService(activity))
            }
            // Dispatches through the shared AdsServices.consent instance.
            AdsServices.consent.showFlow(flow, debugMode, forced)
        }

        @JvmStatic
        fun showFlowDeferred(
            controller: ConsentController,
            flow: ConsentFlow
        ) {
            controller.showFlow(flow, false, true)
        }
    }

}
