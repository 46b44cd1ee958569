package com.velvovik.internal.consent

import android.app.Activity
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The consent dialog as Material's bottom sheet, in the activity's bottom-sheet theme.
 * [sheetBehavior] is the sheet's behavior once [initSheetBehavior] has taken it.
 */
internal class FallbackDialog(activity: Activity) : BottomSheetDialog(activity) {

    /**
     * Null until initSheetBehavior runs.
     */
    var sheetBehavior: BottomSheetBehavior<FrameLayout>? = null
        private set

    /**
     * Stays in step with the dialog only when set through this property. The field starts false
     * whatever the dialog's own setting is.
     */
    var canceledOnTouchOutside = false
        /**
         * The JVM name keeps this setter from clashing with Dialog.setCanceledOnTouchOutside,
         * which takes the same Boolean.
         */
        @JvmName("setCancelOnTouchOutside")
        set(value) {
            field = value
            setCanceledOnTouchOutside(value)
        }

    fun initSheetBehavior() {
        sheetBehavior = behavior
    }
}
