package com.velvovik.internal.consent

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup

/**
 * The consent dialog as a sheet at the bottom of the screen, built on the platform's dialog. The
 * sheet opens collapsed to [Sheet.peekRatio] of the screen's height unless it is told to expand.
 */
internal class FallbackDialog(activity: Activity) : Dialog(activity) {

    /** The sheet's state: 3 expanded, 4 collapsed, as the bottom sheets of Material name them. */
    class Sheet {
        var skipCollapsed = true
        var state = 4
        val peekRatio = 0.4f
    }

    var waterfall: Sheet? = null
        private set

    var canceledOnTouchOutside = false
        @JvmName("setCancelOnTouchOutside")
        set(value) {
            field = value
            setCanceledOnTouchOutside(value)
        }

    fun initWaterfall() {
        waterfall = Sheet()
    }

    override fun onStart() {
        super.onStart()
        val window = window ?: return
        val sheet = waterfall
        val height = if (sheet != null && sheet.state == 4 && !sheet.skipCollapsed) {
            (context.resources.displayMetrics.heightPixels * sheet.peekRatio).toInt()
        } else ViewGroup.LayoutParams.WRAP_CONTENT
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
        window.setGravity(Gravity.BOTTOM)
    }
}
