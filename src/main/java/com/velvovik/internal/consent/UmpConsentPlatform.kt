/*
 * Drives the messaging-platform consent library. startLoad requests a consent information update.
 * On success, show either finishes at once with 4, 5 or 3, or loads and presents a form. The
 * form's dismissal decides the final status. Every error goes through handleError, which maps it
 * to a status or falls back to the simple dialog. `requesting` blocks a second update request
 * while one is pending. `form` holds a loaded form that could not be shown, so show can present it
 * later.
 */
package com.velvovik.internal.consent

import android.content.Context
import android.util.Log
import com.velvovik.internal.services.AdsServices
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import ads.android.Ads

internal class UmpConsentPlatform(context: Context) : ConsentPlatform(),
    UserMessagingPlatform.OnConsentFormLoadSuccessListener,
    UserMessagingPlatform.OnConsentFormLoadFailureListener,
    ConsentInformation.OnConsentInfoUpdateSuccessListener,
    ConsentInformation.OnConsentInfoUpdateFailureListener,
    ConsentForm.OnConsentFormDismissedListener {

    val consentInfo: ConsentInformation = UserMessagingPlatform.getConsentInformation(context)

    var requesting = false

    var form: ConsentForm? = null

    override fun startLoad() {
        if (requesting) return
        val activity = resolveActivity() ?: return

        // Marked under age of consent when the privacy audience value is 1.
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(AdsServices.privacy.audience == 1)
        val testDeviceIds = Ads.settings.testDeviceIds
        // Debug settings are attached only when retainActivity is set or test device ids exist.
        // priority becomes the debug geography and retainActivity forces testing.
        if (retainActivity || testDeviceIds.isNotEmpty()) {
            val builder = ConsentDebugSettings.Builder(activity)
                .setDebugGeography(priority)
                .setForceTesting(retainActivity)
            for (id in testDeviceIds) {
                builder.addTestDeviceHashedId(id)
            }
            params.setConsentDebugSettings(builder.build())
        }
        requesting = true
        consentInfo.requestConsentInfoUpdate(activity, params.build(), this, this)
    }

    override fun onConsentFormDismissed(formError: FormError?) {
        // An obtained consent counts as success even if the form reported an error, which is only
        // logged. testMode is cleared so a later show will not present the form again.
        if (consentInfo.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
            if (formError != null) {
                Log.println(Log.ERROR, "CAS.AI", "Consent Flow: Dismissed with error: ${formError.message}")
            }
            testMode = false
            finishWithStatus(3)
            return
        }

        if (formError == null) finishWithStatus(4) else handleError(formError)
    }

    override fun onConsentInfoUpdateSuccess() {
        requesting = false
        // Marks the platform loaded so reruns skip the update request.
        loaded = true
        show()
    }

    override fun onConsentFormLoadSuccess(form: ConsentForm) {
        // The form is kept when no activity is usable, so a later show can present it without
        // loading it again.
        this.form = form
        val activity = resolveActivity() ?: return

        // Cleared before showing so the same form instance is shown only once.
        this.form = null
        if (AdsServices.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "Consent Flow: Show Google UMP form")
        }
        form.show(activity, this)
    }

    override fun onConsentInfoUpdateFailure(error: FormError) {
        requesting = false
        handleError(error)
    }

    override fun show() {
        // The checks run in order: not required gives 4, no form available gives 5, and an
        // obtained consent gives 3 unless testMode forces the form to show.
        val status = consentInfo.consentStatus
        if (status == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            finishWithStatus(4)
            return
        }
        if (!consentInfo.isConsentFormAvailable) {
            finishWithStatus(5)
            return
        }
        if (!testMode && status == ConsentInformation.ConsentStatus.OBTAINED) {
            finishWithStatus(3)
            return
        }
        val form = form
        if (form != null) {
            val activity = resolveActivity() ?: return

            this.form = null
            if (AdsServices.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "Consent Flow: Show Google UMP form")
            }
            form.show(activity, this)
            return
        }
        // Loaded with the service's context. The result comes back through
        // onConsentFormLoadSuccess or onConsentFormLoadFailure.
        UserMessagingPlatform.loadConsentForm(
            AdsServices.contextService.getContext(),
            this,
            this
        )
    }

    fun handleError(formError: FormError) {
        Log.println(Log.ERROR, "CAS.AI", "Consent Flow: ${formError.message}")
        // Codes 2 and 4 map to 11, which can be retried. Code 3 with "Activity is destroyed." maps
        // to 12. A code 1 message starting "Invalid response from server" falls back to the simple
        // dialog, and so does a code 3 message starting "Publisher misconfiguration: ". Everything
        // else maps to 10.
        val status = when (formError.errorCode) {
            1 -> if (formError.message.startsWith("Invalid response from server")) {
                fallbackToSimple()
                return
            } else 10
            2 -> 11
            3 -> when {
                formError.message == "Activity is destroyed." -> 12
                formError.message.startsWith("Publisher misconfiguration: ") -> {
                    fallbackToSimple()
                    return
                }
                else -> 10
            }
            4 -> 11
            else -> 10
        }
        finishWithStatus(status)
    }

    override fun onConsentFormLoadFailure(error: FormError) {
        handleError(error)
    }
}
