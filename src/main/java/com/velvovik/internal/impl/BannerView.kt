/*
 * Hosts a single banner ad as the only child of this ViewGroup. It sizes itself from an
 * AdPlacement and places that child according to gravity. loadAd posts a manager task on the
 * dispatcher executor. Results come back through onAdLoaded or onLoadFailed, which post
 * BannerLoadRunnable on the main executor, and onBannerLoaded then installs the controller as
 * currentAd. Every visibility change goes through updateLoadState, which shows the current ad
 * while the view and its window are visible, hides it otherwise, and requests a load under
 * autoload. inLoadedState (set by loadAd) and loadInProgress (set by onAdLoaded) keep duplicate
 * loads and deliveries out.
 */
package com.velvovik.internal.impl

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velvovik.internal.ExceptionLogger
import com.velvovik.internal.bidding.BidLogger
import com.velvovik.internal.content.BannerController
import com.velvovik.internal.lastpagead.LastPageAdAgent
import com.velvovik.internal.mediation.MediationRequest
import com.velvovik.internal.services.AdsServices
import com.velvovik.mediation.BannerAgent
import com.velvovik.mediation.MediationAgent
import com.velvovik.sdk.android.R
import com.velvovik.sdk.base.AdExecutor
import ads.AdError
import ads.AdFormat
import ads.AdPlacement
import ads.AdViewListener
import ads.MediationManager
import ads.android.Ads
import ads.android.BannerAdView
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

abstract class BannerView : ViewGroup {

    /**
     * Passes no attributes to the other constructor, so no size is read from XML. A manager that
     * is not an AdsManager is stored as null, and the manager getter then falls back to
     * Ads.manager.
     */
    @Suppress("LeakingThis")
    constructor(context: Context, manager: MediationManager?) : this(context, null, 0) {
        currentManager = manager as? AdsManager
    }

    /**
     * Codes 1 to 5 of the size attribute pick a placement. Code 0, or any other value, leaves
     * customSize null, so size reads as BANNER. In edit mode the smart size is replaced by BANNER.
     */
    @Suppress("LeakingThis")
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(
                attrs, R.styleable.CASBannerView, defStyle, 0
            )
            val sizeCode = a.getInt(R.styleable.CASBannerView_casBannerSizeType, 0)
            // Recycled as soon as the one value is read, because the when below needs only the
            // Int.
            a.recycle()
            when (sizeCode) {
                1 -> customSize = AdPlacement.getAdaptiveBanner(context)
                2 -> customSize = AdPlacement.BANNER
                3 -> customSize = if (isInEditMode) AdPlacement.BANNER
                else AdPlacement.getSmartBanner(context)
                4 -> customSize = AdPlacement.LEADERBOARD
                5 -> customSize = AdPlacement.MEDIUM_RECTANGLE
            }
        }

        // In the layout editor a coloured label is added as the child, so the preview shows the
        // banner's footprint.
        if (isInEditMode) {
            val size = customSize ?: AdPlacement.BANNER
            val title = TextView(context).apply {
                setBackgroundColor(Color.rgb(0, 196, 147))
                setTextColor(Color.BLACK)
                text = "CAS Banner View"
                gravity = Gravity.CENTER
            }
            // Adaptive sizes take the full display width; the others use the placement's own pixel
            // width.
            val width = if (size.isAdaptive)
                context.resources.displayMetrics.widthPixels
            else size.getWidthPixels(context)
            addView(
                title,
                width,
                size.getHeightPixels(context)
            )
        }
    }

    /**
     * True from loadAd until onBannerLoaded, onLoadFailed or destroy. While it is true,
     * requestLoad does nothing.
     */
    internal var inLoadedState = false
        private set
    private var currentAd: BannerController? = null
    open var adListener: AdViewListener? = null

    /**
     * Updated only by onWindowVisibilityChanged. updateLoadState combines it with isShown.
     */
    private var windowVisible: Boolean = true
    /**
     * Set by the first onAdLoaded and cleared by onBannerLoaded. It also makes hasAdOrLoading
     * report true between the two.
     */
    private val loadInProgress: AtomicBoolean = AtomicBoolean(false)

    open var isAutoloadEnabled = Ads.settings.loadingMode != 5

    /**
     * A negative stored value means unset, and the getter then returns the global interval. The
     * setter stores 0 for anything below 5: set(3) gives 0 and set(30) gives 30. Even set(-1)
     * gives 0, so the -1 default is seen only before the first assignment.
     */
    @Volatile
    open var refreshInterval: Int = -1
        get() {
            val pref = field
            return if (pref < 0) Ads.settings.bannerRefreshInterval else pref
        }
        set(value) {
            field = if (value < 5) 0 else value
        }

    private var customSize: AdPlacement? = null

    /**
     * The setter compares against the effective size before storing the new one. Setting BANNER on
     * an unset view therefore counts as no change.
     */
    open var size: AdPlacement
        get() = customSize ?: AdPlacement.BANNER
        set(value) {
            val isResized = size != value
            customSize = value
            if (isResized) {
                // A real change drops the current ad and reloads only when autoload is on.
                destroyAd(1001, isAutoloadEnabled)
            } else if (!hasAdOrLoading() && isAutoloadEnabled) {
                if (AdsServices.debugMode) {
                    BidLogger.log("BannerView" + size, ": Try load ad after Size changed", Log.VERBOSE, "CAS.AI")
                }
                requestLoad()
            }
        }

    /**
     * Changing gravity requests a layout so onLayout places the child again.
     */
    var gravity: Int = Gravity.CENTER
        set(value) {
            field = value
            requestLayout()
        }

    private var currentManager: AdsManager? = null

    /**
     * Places only the first child, at its measured size. With no padding, CENTER_VERTICAL in a 100
     * px tall view with a 50 px child gives top 25. CENTER_HORIZONTAL in 400 px with a 320 px
     * child gives left 40. TOP and LEFT keep the padding offsets.
     */
    final override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val child = getChildAt(0)
        if (child != null && child.visibility != GONE) {
            val width = child.measuredWidth
            val height = child.measuredHeight
            var childLeft = paddingLeft
            var childTop = paddingTop
            when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.CENTER_VERTICAL ->
                    childTop += Math.max(
                        0,
                        bottom - top - height
                    ) / 2
                Gravity.BOTTOM ->
                    childTop = bottom - top - paddingBottom - height
            }
            when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
                Gravity.CENTER_HORIZONTAL ->
                    childLeft += Math.max(
                        0,
                        right - left - childLeft - paddingRight - width
                    ) / 2
                Gravity.RIGHT ->
                    childLeft = right - left - width
            }
            child.layout(childLeft, childTop, childLeft + width, childTop + height)
        }
    }

    /**
     * With no visible child, the view measures to the placement's pixel size, so space is reserved
     * before an ad arrives. Either way the result is raised to the suggested minimums and resolved
     * against the parent's specs.
     */
    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val child: View? = getChildAt(0)
        var measuredWidth: Int
        var measuredHeight: Int
        if (child != null && child.visibility != GONE) {
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            measuredWidth = child.measuredWidth
            measuredHeight = child.measuredHeight
        } else {
            val placement = size
            val context = context
            measuredHeight = placement.getHeightPixels(context)
            measuredWidth = placement.getWidthPixels(context)
        }
        measuredWidth = measuredWidth.coerceAtLeast(suggestedMinimumWidth)
        measuredHeight = measuredHeight.coerceAtLeast(suggestedMinimumHeight)
        setMeasuredDimension(
            resolveSize(measuredWidth, widthMeasureSpec),
            resolveSize(measuredHeight, heightMeasureSpec)
        )
    }

    final override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateLoadState()
    }

    final override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        windowVisible = visibility == VISIBLE
        updateLoadState()
    }

    /**
     * Only logs a warning. super is not called, so alpha stays unchanged.
     */
    override fun setAlpha(alpha: Float) {
        Log.w("CAS.AI", "The Banner Ad View does not support changing alpha")
    }

    private fun requestLoad() {
        if (inLoadedState) {
            if (AdsServices.debugMode) {
                BidLogger.log("BannerView" + size, ": Already loading", Log.VERBOSE, "CAS.AI")
            }
        } else loadAd()
    }

    /**
     * Checks run in order. When the view is shown and the manager reports banners unavailable, it
     * may only request a load and returns without showing. Otherwise an existing ad is shown, or
     * autoload requests one. When the view is hidden, the ad is hidden but kept.
     */
    private fun updateLoadState() {
        val ad = currentAd
        if (windowVisible && isShown) {
            val manager = manager
            // A null manager skips this check.
            if (manager != null && !manager.isAvailable(AdFormat.Banner)) {
                if (isAutoloadEnabled)
                    requestLoad()
                return
            }

            if (ad != null) {
                ad.showIn(this)
                return
            }

            if (isAutoloadEnabled) {
                if (AdsServices.debugMode) {
                    BidLogger.log(
                        "BannerView" + size,
                        ": Try load ad after container view presented but Ad not ready",
                        Log.VERBOSE,
                        "CAS.AI"
                    )
                }
                requestLoad()
            }
        } else {
            ad?.hide(this)
        }
    }

    /**
     * Hides the view and detaches the ad at once, not through the main executor.
     */
    open fun destroy() {
        if (AdsServices.debugMode) {
            BidLogger.log("BannerView" + size, ": Destroy View", Log.VERBOSE, "CAS.AI")
        }
        visibility = GONE
        inLoadedState = false
        currentAd?.detach(this)
        currentAd = null
    }

    /**
     * currentAd is cleared at once, so hasAdOrLoading stops counting this ad before the posted
     * runnable handles it with the error and reload flag. With no ad, a reload is requested
     * directly when asked for.
     */
    fun destroyAd(error: Int, tryReloadAfterDestroy: Boolean) {
        val ad = currentAd
        if (ad != null) {
            currentAd = null
            AdExecutor.main.execute(BannerLoadRunnable(
                this,
                destroyedAd = ad,
                error = AdError(error),
                reload = tryReloadAfterDestroy
            ))
        } else if (tryReloadAfterDestroy) {
            if (AdsServices.debugMode) {
                BidLogger.log("BannerView" + size, ": Try load ad after current ad destroyed", Log.VERBOSE, "CAS.AI")
            }
            requestLoad()
        }
    }

    /**
     * A failure is only posted when no ad is installed, so a failed next load keeps the current
     * banner.
     */
    fun onLoadFailed(error: AdError) {
        inLoadedState = false
        if (currentAd == null) {
            AdExecutor.main.execute(
                BannerLoadRunnable(
                    bannerView = this,
                    error = error
            ))
        }
    }

    /**
     * The getter fills currentManager from Ads.manager on first use. The setter ignores the same
     * value. It refuses to swap, logging an error with a stack trace, once a manager is set and an
     * ad exists or is pending. A value that is not an AdsManager is stored as null.
     */
    open var manager: MediationManager?
        get() {
            if (currentManager == null) {
                currentManager = Ads.manager as? AdsManager
            }
            return currentManager
        }
        set(value) {
            if (currentManager != value) {
                if (currentManager != null && hasAdOrLoading()) {
                    val error = Error("Changing the Mediation Manager after the ad has been loaded is not allowed")
                    Log.e("CAS.AI", "BannerView: " + error.javaClass.name, error)
                    return
                }
                val newManager = value as? AdsManager
                currentManager = newManager
                if (newManager != null && !hasAdOrLoading() && isAutoloadEnabled) {
                    if (AdsServices.debugMode) {
                        BidLogger.log(
                            "BannerView" + size,
                            ": Try load ad after Mediation manager changed",
                            Log.VERBOSE,
                            "CAS.AI"
                        )
                    }
                    requestLoad()
                }
            }
        }

    /**
     * Throws if the agent is not a BannerAgent or has no view.
     */
    @Throws(Exception::class)
    fun onAdLoaded(agent: MediationAgent, handler: MediationRequest) {
        val bannerAgent = (agent as? BannerAgent) ?: throw Exception("Loaded Agent is not Banner")
        if (bannerAgent.view == null) throw Exception("Ad View is Null")

        // getAndSet marks a delivery as pending on every call. Only a LastPageAdAgent that arrives
        // while an earlier delivery is still pending is dropped.
        val lastPageAdCallBlock = loadInProgress.getAndSet(true) && agent is LastPageAdAgent
        if (lastPageAdCallBlock) return

        val latest = BannerController(bannerAgent, handler)
        // Held weakly, so the controller does not keep this view alive.
        latest.containerRef.ref = WeakReference(this)

        AdExecutor.main.execute(BannerLoadRunnable(
            bannerView = this,
            loadedAd = latest
        ))
    }

    /**
     * Returns 1002 when no AdsManager is available, otherwise -1 after posting the task with the
     * current ad.
     */
    fun loadAd(): Int {
        val manager = manager as? AdsManager ?: return 1002
        inLoadedState = true
        if (AdsServices.debugMode) {
            BidLogger.log("BannerView" + size, ": Load next ad", Log.VERBOSE, "CAS.AI")
        }
        AdExecutor.dispatcher.execute(ManagerTask(manager, 11, this, currentAd))
        return -1
    }

    open fun hasAdOrLoading(): Boolean {
        return currentAd != null || loadInProgress.get()
    }

    /** Shows the ad of [controller] in this view. */
    internal fun attach(controller: BannerController) {
        onBannerLoaded(this, controller)
    }

    internal fun getRootController() = currentAd

    /** The refresh interval has passed: loads the next ad. */
    internal fun loadNextAd() {
        loadAd()
    }

    internal fun notifyFailure(error: Int, reload: Boolean) {
        destroyAd(error, reload)
    }

    /** The network refreshed the ad itself: the refresh interval starts again. */
    internal fun onRefreshed(agent: MediationAgent, request: MediationRequest) {
        // Resets refreshCount only when the refreshing agent is the current ad's agent, compared
        // by identity.
        currentAd?.takeIf { it.agent === agent }?.refreshCount = 0
    }

    companion object {
        /**
         * Runs on the main executor through BannerLoadRunnable. A previous ad with the same agent
         * is only cancelled and unlinked from this view; a previous ad with a different agent is
         * detached.
         */
        @JvmStatic
        fun onBannerLoaded(bannerView: BannerView, ad: BannerController) {
            bannerView.loadInProgress.set(false)

            val previous = bannerView.currentAd
            if (previous != null && previous != ad) {
                if (previous.agent == ad.agent) {
                    previous.cancel()
                    previous.containerRef.ref = null
                }
                else
                    previous.detach(bannerView)
            }
            bannerView.currentAd = ad
            bannerView.inLoadedState = false

            // Clears the bit with value 2 in the controller's state and keeps the other bits.
            ad.state = ad.state and 2.inv()

            // A throwing listener is logged, so updateLoadState below still runs and shows the new
            // ad.
            try {
                bannerView.adListener?.onAdViewLoaded(bannerView as BannerAdView)
            } catch (error: Throwable) {
                ExceptionLogger.log(error, "BannerView On Banner ready: ", "CAS.AI", error)
            }
            bannerView.updateLoadState()
        }

        @JvmStatic
        fun getCurrentAd(bannerView: BannerView): BannerController? {
            return bannerView.currentAd
        }
    }
}
