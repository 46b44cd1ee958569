package com.velvovik.internal.consent

import android.app.Activity
import android.app.Dialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvovik.sdk.android.ConsentLayouts
import com.velvovik.sdk.android.R

/**
 * Builds the consent dialog: the consent layout in Material's bottom sheet, opened fully, in the
 * SDK's own theme, that only a choice closes.
 */
internal object ConsentDialogFactory {
    @JvmStatic
    fun create(activity: Activity): Dialog = BottomSheetDialog(activity, R.style.cas_consent_theme).apply {
        setContentView(ConsentLayouts.LARGE)
        // Back and taps outside do not close it, so the user has to make a choice.
        setCancelable(false)
        // The sheet opens expanded and skips the collapsed state on its way down.
        behavior.skipCollapsed = true
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
