package com.velvovik.internal.mediation

import ads.AdError
import ads.AdFormat
import ads.AdPlacement
import com.velvovik.internal.AdsConfig
import com.velvovik.internal.content.BannerController
import com.velvovik.internal.impl.BannerView
import com.velvovik.internal.lastpagead.LastPageAdAgent
import com.velvovik.internal.lastpagead.LastPageAdHelper
import com.velvovik.mediation.MediationAgent
import com.velvovik.sdk.base.AdExecutor
import java.lang.ref.WeakReference

/**
 * The banner request of one banner size: it loads for the banner views of that size that asked
 * and hands each the agent loaded for it.
 */
internal class PlacementLoader(
    type: AdFormat,
    data: AdsConfig,
    floors: FloatArray,
    size: AdPlacement
) : MediationRequest(type, data, floors, size) {

    /**
     * Weak references keep a dropped view from being held until the load ends; a collected view is
     * skipped when results are handed out.
     */
    private val waiting = ArrayList<WeakReference<BannerView>>()

    /** Loads an ad for [view]; [current] is the ad it shows now, which stays until the new one. */
    fun loadBanner(view: BannerView, current: BannerController?) {
        synchronized(waiting) {
            // A view that asks again while it waits is kept only once, so it gets one result.
            if (waiting.none { it.get() === view }) waiting.add(WeakReference(view))
        }
        // A view that shows nothing takes an agent that is already loaded; a view that shows an ad
        // always waits for a new load.
        if (selectAgentToPresent() != null && current == null) deliver()
        else {
            // A view's load is a request of its own, as ManagerTask 2 makes one: a loaded or
            // failed state from the last ad would hold back the result of this one.
            if (state != 4) state = 0
            requestAds()
        }
    }

    override fun notifyLoaded() {
        super.notifyLoaded()
        deliver()
    }

    override fun notifyFailed(errorCode: Int, status: Int) {
        super.notifyFailed(errorCode, status)
        // takeWaiting empties the list, so each waiting view gets this failure once and later
        // results do not reach it.
        for (view in takeWaiting()) {
            // The view's callback runs on the main thread.
            AdExecutor.postOnMainThread { view.onLoadFailed(AdError(errorCode)) }
        }
    }

    /**
     * The new request takes over the views still waiting, so their results come from it.
     */
    override fun copyRequest(data: AdsConfig, floors: FloatArray): MediationRequest =
        PlacementLoader(type, data, floors, placement!!).also { loader ->
            synchronized(waiting) { loader.waiting.addAll(waiting) }
        }

    override fun applyConfig(data: AdsConfig, floors: FloatArray) = super.applyConfig(data, floors) as PlacementLoader

    private fun deliver() {
        for (view in takeWaiting()) {
            // Each view takes its own agent; handing out stops at the first view that finds none.
            val agent = selectAgentToPresent() ?: lastPageAgent() ?: break
            // The view owns the agent now: its unit bids again for the next ad with a new agent.
            agent.manager?.removeAgent(agent)
            try {
                // A view that throws while taking the agent gets a failure with code 0, and the
                // next views are still served.
                view.onAdLoaded(agent, this)
            } catch (e: Exception) {
                view.onLoadFailed(AdError(0))
            }
        }
    }

    /**
     * The manager's last-page ad as a banner, when no network has an ad: the request reported it
     * loaded for it.
     */
    private fun lastPageAgent(): MediationAgent? {
        // Without a last-page ad on the manager there is no fallback for the view.
        val content = manager?.lastPageAd ?: return null
        return LastPageAdAgent(content).also {
            it.initManager(waterfallManager, 0.0, LastPageAdHelper.createPlacement())
            it.beginRequest()
        }
    }

    private fun takeWaiting(): List<BannerView> = synchronized(waiting) {
        val views = waiting.mapNotNull { it.get() }
        waiting.clear()
        views
    }
}
