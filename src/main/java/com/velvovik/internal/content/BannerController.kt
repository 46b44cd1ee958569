/*
 * Holds one banner agent shown inside a BannerView and runs its refresh loop. The constructor
 * registers this object as the agent's content and load listener. showIn() attaches the ad view
 * and starts run() on the main executor, and run() counts ticks until the container's refresh
 * interval is reached, then asks the container for the next ad. hide(), detach() and cancel() stop
 * the loop through the shared refreshing flag, and detach() also destroys the agent.
 */
package com.velvovik.internal.content

import android.os.Handler
import android.util.Log
import android.view.View
import com.velvovik.internal.AdUtils
import com.velvovik.internal.ExceptionLogger
import com.velvovik.internal.ReferenceHolder
import com.velvovik.internal.bidding.BidLogger
import com.velvovik.internal.impl.BannerView
import com.velvovik.internal.mediation.AgentLoadListener
import com.velvovik.internal.mediation.MediationRequest
import com.velvovik.internal.services.AdsServices
import com.velvovik.mediation.BannerAgent
import com.velvovik.mediation.MediationAgent
import com.velvovik.sdk.base.AdExecutor
import com.velvovik.sdk.base.CancelableTask
import com.velvovik.sdk.nativead.NativeAdView
import ads.Ad
import ads.AdFormat
import ads.AdRevenueListener
import java.util.concurrent.atomic.AtomicBoolean

class BannerController(
    @JvmField
    val agent: BannerAgent,
    controller: MediationRequest
) : AdContent(controller, null), AdRevenueListener, CancelableTask, AgentLoadListener {

    /**
     * Weak link to the container the ad is shown in. When it is cleared, run() stops the loop and
     * destroys the agent.
     */
    @JvmField
    val containerRef = ReferenceHolder<BannerView>(null)
    /**
     * True while the refresh loop runs. The getAndSet calls make starting and stopping happen only
     * once.
     */
    @JvmField
    val refreshing = AtomicBoolean(false)
    @JvmField
    var handler: Handler? = null

    /**
     * Ticks counted by run() since the last refresh; it is reset when the next ad is requested.
     */
    @Volatile
    @JvmField
    var refreshCount = 0

    init {
        agent.contentListener = this
        agent.loadListener = this
        setListener(this)
    }

    override fun isActive(): Boolean {
        return refreshing.get()
    }

    override fun attachHandler(h: Handler?) {
        handler = h
    }


    /**
     * Forwards completion to the agent and does not set the base class's complete bit.
     */
    override fun markComplete() {
        try {
            agent.impressionComplete()
        } catch (e: Throwable) {
            agent.warning("Impression complete: $e")
        }
    }

    override fun cancel() {
        // Only the call that switches the flag off removes the pending callbacks and drops the
        // handler.
        if (refreshing.getAndSet(false)) {
            agent.log("Refresh loop canceled", true)
            handler?.removeCallbacks(this)
            handler = null
        }
    }

    override fun onAgentLoaded(agent: MediationAgent) {
        // Events from any other agent are ignored.
        if (this.agent != agent) return
        // A refreshable agent reloaded by itself. Otherwise the container is told the ad was
        // refreshed, so it can reset its own interval.
        if (this.agent.refreshable) {
            agent.log("The ad was refreshed outside of Mediation control")
        } else {
            agent.log("The ad refresh interval has been reset", true)
            try {
                containerRef.ref?.get()?.onRefreshed(agent, controller)
            } catch (e: Throwable) {
                ExceptionLogger.log(e, "Banner refresh: ", "Mediation.SDK", e)
            }
        }
    }

    override fun onAgentFailed(agent: MediationAgent) {
        if (this.agent != agent) return
        agent.log("The ad has ended, the next ad is loading")
        // Detaching the load listener stops further load events from this agent. The container
        // then gets failure 1001.
        agent.loadListener = null
        containerRef.ref?.get()?.notifyFailure(1001, true)
    }

    override fun onAdRevenuePaid(ad: Ad) {
        val container = containerRef.ref?.get() ?: return
        container.adListener?.onAdViewPresented(container, ad)
    }

    override fun onComplete() {}

    override fun onClicked() {
        val container = containerRef.ref?.get() ?: return
        container.adListener?.onAdViewClicked(container)
    }

    override fun run() {
        val container = containerRef.ref?.get()
        when {
            // The agent is destroyed only if the loop was still marked running, so a lost
            // container cleans up once.
            container == null -> {
                if (refreshing.getAndSet(false)) {
                    agent.log("Ad banner container lost")
                    AdUtils.destroyAgent(agent)
                }
            }
            // While the app or the agent's refresh is paused, the tick is skipped and refreshCount
            // does not grow.
            AdsServices.isAppPaused() -> return
            container.manager?.isEnabled(AdFormat.Banner) == false -> {
                agent.log("Refresh ad job canceled: Banner manager is disabled")
                container.notifyFailure(1002, true)
                refreshing.set(false)
            }
            agent.refreshPaused.get() -> return
            else -> {
                // Size id 2 is excluded here and handled in hide(). Example: with refreshInterval
                // 30 and the container not loaded, the 30th counted tick stops the loop, resets
                // the count to 0 and loads the next ad.
                refreshCount++
                if (agent.sizeId != 2 &&
                    agent.refreshable &&
                    !container.inLoadedState &&
                    container.refreshInterval > 0 &&
                    container.refreshInterval <= refreshCount
                ) {
                    refreshing.set(false)
                    refreshCount = 0
                    container.loadNextAd()
                }
            }
        }
    }

    fun showIn(container: BannerView) {
        try {
            val view = agent.view ?: throw NullPointerException("Ad View is Null")
            // If the view is already in this container, only the refresh loop is restarted, after
            // 1000 ms.
            if (view.parent === container) {
                if (!refreshing.getAndSet(true)) {
                    agent.log("Refresh loop resumed", true)
                    AdExecutor.main.scheduleAction(1000, this)
                }
                return
            }

            // The view is removed from any earlier parent before it is added, because it can have
            // only one parent.
            AdUtils.removeFromParent(view)

            try {
                container.removeAllViews()
            } catch (t: Throwable) {
                agent.warning("Remove all child: $t")
            }

            // A native ad delivered before the view was ready is bound now, then cleared.
            if (view is NativeAdView) {
                view.pendingAd?.get()?.let { pending ->
                    view.setNativeAd(pending)
                    view.pendingAd = null
                }
            }

            view.visibility = View.VISIBLE
            container.addView(view)

            // A repeat show only resumes the agent. The first show also creates it, marks it shown
            // and sends "TryShow" analytics.
            if ((state and 0x1) == 0x1) { // Already shown
                agent.resume()
                agent.log("Shown ads")
            } else {
                agent.create()
                agent.resume()
                onAgentShown(agent)
                sendAnalytics("TryShow", agent)
            }
            if (!refreshing.getAndSet(true)) {
                agent.log("Refresh loop resumed", true)
                AdExecutor.main.scheduleAction(1000, this)
            }
        } catch (e: IllegalStateException) {
            // An IllegalStateException is reported as a load failure with its message. Any other
            // error is posted to the main executor as a unit failure followed by onAgentFailed().
            agent.onAdFailedToLoad(e.message, 1001, 1000)
        } catch (t: Throwable) {
            AdExecutor.main.post {
                failShow(this, t)
            }
        }
    }

    /**
     * Hide and dispose agent. Free all resources.
     */
    fun detach(container: BannerView) {
        // The container link is cleared after hiding, and the agent is destroyed on a later
        // main-thread post.
        hide(container)
        containerRef.ref = null
        AdExecutor.main.post { disposeAgent(this) }
    }

    fun hide(container: BannerView) {
        cancel()
        agent.view?.let { view ->
            if (view.visibility != View.GONE) {
                try {
                    agent.log("Hidden ads", true)
                    agent.pause()
                } catch (t: Throwable) {
                    agent.warning("Exception on pause: $t")
                }
                view.visibility = View.GONE
            }
        }
        try {
            container.removeAllViewsInLayout()
        } catch (t: Throwable) {
            agent.warning("Remove all child: $t")
        }

        // For size id 2, a hidden banner whose refresh count has reached the interval loads the
        // next ad straight away.
        if (agent.sizeId == 2 && agent.refreshable &&
            !container.inLoadedState &&
            container.refreshInterval > 0 &&
            container.refreshInterval <= refreshCount) {
            if (AdsServices.debugMode) {
                BidLogger.log("BannerView${container.size}", ": Try load new ad on hidden", Log.VERBOSE, "Mediation.SDK")
            }
            container.loadNextAd()
        }
    }

    private fun disposeAgent(controller: BannerController) {
        AdUtils.destroyAgent(controller.agent)
    }

    private fun failShow(content: BannerController, error: Throwable) {
        content.controller.onUnitFailed(content.agent, error)
        content.onAgentFailed(content.agent)
    }
}
