/*
 * Base for banner ad agents. It keeps the chosen banner size and a numeric sizeId in step, and
 * builds layout params from them. A request is confirmed at once, and failures to show are turned
 * into load failures. initManager replaces the size with the manager's banner size after the
 * shared setup, so sizes read before that call may differ. A banner counts as cached only when the
 * base status check passes and the subclass supplies a view.
 */
package com.velvovik.mediation

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import ads.AdPlacement
import com.velvovik.internal.mediation.MediationManager
import com.yandex.mobile.ads.nativeads.NativeAdException
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException

abstract class BannerAgent(placementId: String, showWithoutNetwork: Boolean)
    : MediationAgent(placementId) {

    constructor(placementId: String) : this(placementId, true)

    init {
        this.isShowWithoutNetwork = true
    }

    /**
     * A value of -1 means no standard size, and createLayoutParams then falls back to size itself.
     */
    var sizeId = -1
    /**
     * An AtomicBoolean, so setRefreshTimerPause and readers on other threads see each write
     * atomically.
     */
    internal var refreshPaused = AtomicBoolean(false)

    var size: AdPlacement = AdPlacement.BANNER
        set(value) {
            field = value
            // Matching is on value.normalized(), so a placement that normalizes to a standard size
            // still gets its id. For example, LEADERBOARD gives 1, and an unlisted size gives -1.
            sizeId = when (value.normalized()) {
                AdPlacement.BANNER -> 0
                AdPlacement.LEADERBOARD -> 1
                AdPlacement.MEDIUM_RECTANGLE -> 2
                else -> -1
            }
        }

    val refreshable: Boolean
        get() = true

    fun setRefreshable(refreshable: Boolean) {
    }

    @Throws(NativeAdException::class)
    open fun create() {
    }

    open fun pause() {
    }

    open fun resume() {
    }

    open fun impressionComplete() {
    }

    abstract val view: View?

    override fun isAdCached(): Boolean {
        // A status that passes the base check without a view is not cached, so onRequestSuccess
        // turns it into a "Loaded but not cached" failure.
        return super.isAdCached() && view != null
    }

    fun setRefreshTimerPause(pause: Boolean) {
        refreshPaused.set(pause)
    }

    fun createWrapContentParams(): ViewGroup.LayoutParams = createLayoutParams()

    fun createAdaptiveLayout(): ViewGroup.LayoutParams {
        val context = context
        val width = size.getWidthPixels(context)
        // Heights above the medium rectangle's are clamped to it, while the width is never
        // clamped.
        val height = if (size.heightDp() > AdPlacement.MEDIUM_RECTANGLE.height)
            AdPlacement.MEDIUM_RECTANGLE.getHeightPixels(context)
            else size.getHeightPixels(context)
        return ViewGroup.LayoutParams(width, height)
    }

    fun createLayoutParams(): ViewGroup.LayoutParams {
        val context = context
        // Ids 0 to 2 rebuild the size from its enum constant, and -1 uses the current size as it
        // is.
        val size = when(sizeId) {
            0 -> AdPlacement.BANNER
            1 -> AdPlacement.LEADERBOARD
            2 -> AdPlacement.MEDIUM_RECTANGLE
            else -> this.size
        }
        return ViewGroup.LayoutParams(size.getWidthPixels(context), size.getHeightPixels(context))
    }

    final override fun initManager(manager: MediationManager, cpm: Double, netInfo: NetworkInfo) {
        super.initManager(manager, cpm, netInfo)
        // A null size from the manager keeps the current size; any other value also updates sizeId
        // through the setter.
        manager.bannerSize()?.let { size = it }
    }

    override fun onAdShown() {}

    override fun onAdClosed() {}

    override fun showAd(activity: Activity) {}

    override fun onDestroyMainThread(target: Any) {
        if (target is View) {
            (target.parent as? ViewGroup)?.let {
                it.removeView(view)
                log("View removed from parent on Destroy")
            }
        }
    }

    @Throws(JSONException::class)
    override fun requestAd() {
        // Without an override, the request is confirmed at once through onAdLoaded, with no
        // network work.
        onAdLoaded()
    }

    final override fun showFailed(error: String) {
        // Show failures become load failures with code 0 and delay -1, which onAdFailedToLoad
        // sends through the update executor.
        onAdFailedToLoad(error, 0, -1)
    }
}
