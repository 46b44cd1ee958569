/*
 * Wraps ad content in an inner contentLayout that stays this frame's first child. Any view added
 * afterwards goes into contentLayout, and the constructor's attributes style contentLayout rather
 * than the outer frame. attachContainer moves contentLayout into a caller's container and puts
 * that container in its place; detachContent takes contentLayout out. removeAllViews and
 * removeView keep contentLayout reachable in either arrangement. WRAP_CONTENT layout params log an
 * error but are still applied.
 */
package com.velvovik.internal.impl

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.velvovik.internal.AdUtils
import com.velvovik.sdk.base.AdExecutor
import com.velvovik.mediation.NativeAdContent
import java.lang.ref.WeakReference

abstract class NativeView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) : FrameLayout(context, null, 0) {

    private val contentLayout = FrameLayout(context, attrs, defStyleAttr, defStyleRes)
    internal var pendingAd: WeakReference<NativeAdContent>? = null

    init {
        // Calls super directly so the override below does not handle contentLayout itself.
        super.addView(contentLayout)
    }

    final override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // ViewGroup's shorter addView overloads end here. Only the first child, or contentLayout
        // itself, joins this frame; anything else goes inside contentLayout.
        if (childCount == 0 || contentLayout == child) {
            super.addView(child, index, params)
        } else {
            contentLayout.addView(child, index, params)
        }
    }

    /**
     * detachContent runs first, so this frame is empty when the container is added. The container
     * is added through super and is not redirected into contentLayout.
     */
    fun attachContainer(container: ViewGroup) {
        AdUtils.removeFromParent(container)
        container.addView(
            detachContent(),
            -1,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        super.addView(container, -1, generateDefaultLayoutParams())
    }

    /**
     * Clears this frame and unparents contentLayout. The caller is left to place the returned
     * layout.
     */
    fun detachContent(): ViewGroup {
        setOnClickListener(null)
        super.removeAllViews()
        AdUtils.removeFromParent(contentLayout)
        return contentLayout
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Selects the view after a delay of 2000 on the main executor.
        AdExecutor.main.scheduleAction(2000) { isSelected = true }
    }

    /**
     * Empties contentLayout. If contentLayout sits in a container, that container is dropped and
     * contentLayout re-added. With this frame empty, the addView override passes it straight to
     * super.
     */
    final override fun removeAllViews() {
        setOnClickListener(null)
        contentLayout.removeAllViews()
        // Check if content in container
        if (super.indexOfChild(contentLayout) < 0) {
            super.removeAllViews()
            AdUtils.removeFromParent(contentLayout)
            addView(contentLayout, -1, generateDefaultLayoutParams())
        }
    }

    /**
     * Other views are removed from contentLayout. contentLayout itself is removed from this frame,
     * or from its container, which then leaves this frame too.
     */
    final override fun removeView(child: View) {
        if (child != contentLayout) {
            contentLayout.removeView(child)
            return
        }
        val parent = child.parent as? ViewGroup ?: return
        if (parent == this)
            super.removeView(child)
        else {
            parent.removeView(child)
            super.removeView(parent)
        }
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        if (params != null && (params.height == ViewGroup.LayoutParams.WRAP_CONTENT ||
                params.width == ViewGroup.LayoutParams.WRAP_CONTENT)
        ) {
            val error = Error()
            Log.e(
                "CAS.AI",
                "Native View does not support LayoutParams.WRAP_CONTENT size.: " + error.javaClass.name,
                error
            )
        }
        super.setLayoutParams(params)
    }
}
