package com.velvovik.internal.consent

import android.app.Activity
import android.app.Dialog
import android.view.Window
import com.velvovik.sdk.android.ConsentLayouts

/**
 * Builds the consent dialog: the consent layout in a dialog without a title that only a choice
 * closes.
 */
internal object ConsentDialogFactory {
    @JvmStatic
    fun create(activity: Activity): Dialog = Dialog(activity).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ConsentLayouts.LARGE)
        setCancelable(false)
    }
}
