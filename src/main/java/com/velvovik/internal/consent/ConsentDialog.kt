/*
 * Shows a consent prompt for personalized ads and reports the user's choice as a numeric status to
 * the ConsentPlatform base class. show() first works out a status from the privacy settings, the
 * stored preferences and the debug settings. Only status 0 builds a dialog. setupDialog() fills in
 * the message, the buttons and the info rows, and onClick() turns a tap into status 1 or 2. Every
 * path that ends the flow calls dismissDialog() before it reports through super.finishWithStatus.
 */
package com.velvovik.internal.consent

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.velvovik.internal.services.AdsServices
import com.velvovik.sdk.android.ConsentIds
import com.velvovik.sdk.android.ConsentIcons
import com.velvovik.sdk.android.ConsentLayouts
import com.velvovik.sdk.android.ConsentStrings

internal class ConsentDialog : ConsentPlatform(), View.OnClickListener {

    /**
     * The dialog now on screen, or null when none is shown; dismissDialog() always clears it.
     */
    @JvmField
    var dialog: Dialog? = null

    /**
     * Marks the platform as loaded and opens the flow at once, with no separate load step.
     */
    override fun startLoad() {
        loaded = true
        show()
    }

    override fun show() {
        dismissDialog()
        val privacy = AdsServices.privacy
        // Picks a status in priority order, and the first match wins. Example: mode 0, cancelable
        // false, no stored purpose-consent key, testMode true and priority 2 give status 4, so the
        // flow finishes without a dialog. A cancelable flow always gives 0 and shows the dialog.
        val status = when {
            privacy.mode == 1 -> 5
            cancelable -> 0
            // A stored IAB TCF purpose-consent entry means an earlier consent record exists, so
            // the flow ends with 3.
            ConsentPrefs.getPreferences().contains("IABTCF_PurposeConsents") -> 3
            testMode || privacy.policy == null -> {
                val debugGeography = priority
                Log.println(Log.WARN, TAG, "Consent Flow: Debugging geography $debugGeography")
                // Only a debug geography of 1 defers to the real privacy status; any other value
                // forces 4.
                if (debugGeography != 1) 4 else privacy.status
            }
            privacy.isConsentRequired() || privacy.policy == "ccpa" -> privacy.status
            else -> 4
        }
        // A non-zero status ends the flow here. The call goes to super so that this class's own
        // override, which always reports 12, is skipped.
        if (status != 0) {
            dismissDialog()
            super.finishWithStatus(status)
            return
        }

        try {
            // With no activity available, the method returns without reporting any status.
            val activity = resolveActivity() ?: return

            val dialog = try {
                ConsentDialogFactory.create(activity)
            } catch (ignored: Throwable) {
                // If the factory throws, a bottom-sheet dialog with the large layout is built
                // instead. This branch sets itself up, shows itself and stores itself, then
                // returns early.
                FallbackDialog(activity).apply {
                    setCancelable(false)
                    canceledOnTouchOutside = true
                    setContentView(ConsentLayouts.LARGE)
                    // The sheet behavior is created on demand, because the lines below dereference
                    // it with !!.
                    if (sheetBehavior == null) {
                        initSheetBehavior()
                    }
                    // skipCollapsed is cleared and state set to expanded so the sheet opens fully
                    // instead of collapsed.
                    sheetBehavior!!.skipCollapsed = false
                    sheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
                    setupDialog(this, activity)
                    show()
                    this@ConsentDialog.dialog = this
                }
                return
            }
            setupDialog(dialog, activity)
            dialog.show()
            this.dialog = dialog
        } catch (e: Throwable) {
            // Any failure while building or showing a dialog closes what exists and reports status
            // 10.
            Log.e(TAG, "Create GDPR dialog failed: " + e.javaClass.name, e)
            dismissDialog()
            super.finishWithStatus(10)
        }
    }

    /**
     * Each call adds three more info rows to the ITEMS container, so it is meant to run once per
     * newly created dialog.
     */
    fun setupDialog(dialog: Dialog, activity: Activity) {
        dialog.findViewById<TextView?>(ConsentIds.MESSAGE)?.apply {
            // Builds an HTML sentence that starts with the app's label. An empty or null
            // privacyPolicyUrl falls back to the built-in address.
            val message = StringBuilder()
                .append(activity.packageManager.getApplicationLabel(activity.applicationInfo))
                .append(" personalizes your advertising experience by showing you ads that ")
                .append("our partners believe are more relevant and useful to you. Refer to our <a href=\"")
                .append(
                    privacyPolicyUrl?.takeIf { it.isNotEmpty() }
                        ?: "https://mediation.example/privacy-policy-3/"
                    )
                .append("\">Privacy Policy</a> for details.")
                .toString()
            text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The blockquote flag is passed on API 24 and newer; older versions use the
                // deprecated single-argument overload.
                Html.fromHtml(message, Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(message)
            }
            // Makes the anchor in the message tappable.
            movementMethod = LinkMovementMethod.getInstance()
        }

        dialog.findViewById<Button>(ConsentIds.ACCEPT)?.apply {
            setOnClickListener(this@ConsentDialog)
            // Clearing the tint lets the button's own background show instead of the theme tint.
            backgroundTintList = null
        }

        dialog.findViewById<TextView?>(ConsentIds.DECLINE)?.apply {
            setOnClickListener(this@ConsentDialog)
            // Under the ccpa policy the decline control uses its own label, and the third info row
            // below uses sale-or-sharing wording.
            if (AdsServices.privacy.policy == "ccpa") {
                text = resources.getText(ConsentStrings.DECLINE_CCPA)
            }
        }

        dialog.findViewById<LinearLayout?>(ConsentIds.ITEMS)?.apply {
            addView(createInfoRow(activity, "You would like a personalized ad experience", ConsentIcons.FAVORITES))
            addView(createInfoRow(activity, "You help to keep our content free for everyone", ConsentIcons.THUMB_UP))

            if (AdsServices.privacy.policy == "ccpa") {
                addView(createInfoRow(activity, "You authorize the sale or sharing of device information", ConsentIcons.VERIFIED))
            } else {
                addView(createInfoRow(activity, "You authorize the store or access to device information", ConsentIcons.VERIFIED))
            }
        }
    }

    /**
     * Called from outside this class, this always dismisses the dialog and reports 12, whatever
     * status is passed in.
     */
    override fun finishWithStatus(status: Int) {
        dismissDialog()
        super.finishWithStatus(12)
    }

    fun dismissDialog() {
        // An IllegalArgumentException from dismiss is ignored silently, and other errors are only
        // logged. The field is nulled in every case.
        try {
            dialog?.dismiss()
        } catch (ignored: IllegalArgumentException) {
        } catch (e: Throwable) {
            AdLogger.log("Consent Flow", ": ", "Dismiss dialog failed: $e", Log.WARN, TAG)
        }
        dialog = null
    }

    override fun onClick(v: View?) {
        // Only the accept and decline ids map to statuses 1 and 2. Clicks on any other view are
        // ignored.
        val status = when (v?.id) {
            ConsentIds.ACCEPT -> {
                1
            }
            ConsentIds.DECLINE -> {
                2
            }
            else -> {
                return
            }
        }
        // Disabling the tapped view stops a second tap from reporting the result again before the
        // dialog goes away.
        v!!.isEnabled = false
        dismissDialog()
        super.finishWithStatus(status)
    }

    companion object {
        private const val TAG = "Mediation.SDK"

        @JvmStatic
        fun createInfoRow(activity: Activity, text: String, iconId: Int): TextView {
            return TextView(activity).apply {
                setText(text)
                setTextColor(Color.BLACK)
                val density = activity.resources.displayMetrics
                // Turns 5 dp into pixels and rounds to the nearest pixel. With density 2.75 this
                // is 13.75 + 0.5 = 14.25, which gives 14.
                compoundDrawablePadding = (5 * density.density + 0.5f).toInt()
                // Puts the icon at the start side, so it flips in right-to-left layouts.
                setCompoundDrawablesRelativeWithIntrinsicBounds(iconId, 0, 0, 0)
            }
        }
    }
}
