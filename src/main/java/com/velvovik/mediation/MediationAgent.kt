/*
 * Base for one ad network agent. It starts a request, receives the network's callbacks and routes
 * the results to the mediation manager, a load listener and a content listener. beginRequest calls
 * requestAd, and subclasses then report through onAdLoaded or onAdFailedToLoad, which post their
 * work to executors. Both listeners are held through weak references and are cleared by disposeAd.
 * Logging, manager callbacks and the context lookup rely on the manager stored by initManager;
 * until it is set, logs are skipped and the context comes from AdsServices. Revenue, click, show
 * and close events reach the content listener only while one is set.
 */
package com.velvovik.mediation

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import ads.AdRevenueListener as ImpressionListener
import com.velvovik.internal.AdUtils
import com.velvovik.internal.ReferenceHolder
import com.velvovik.internal.content.AdContent
import com.velvovik.internal.content.AdInfo
import com.velvovik.internal.content.CallbackRunnable
import com.velvovik.internal.impl.UnknownNetworkAdapter
import com.velvovik.internal.mediation.AgentLoadListener
import com.velvovik.internal.mediation.MediationManager
import com.velvovik.internal.mediation.MediationPlacement
import com.velvovik.internal.services.AdsServices
import com.velvovik.sdk.base.AdExecutor
import com.velvovik.sdk.nativead.NativeAdData
import java.lang.ref.WeakReference
import org.json.JSONException

abstract class MediationAgent(placementId: String) :
    AdUnit(placementId, MediationPlacement()), MediationListener {

    /**
     * Stays -1.0 until initManager receives a cpm above -0.1, and setFooterECPM sets it to -0.1.
     */
    final override var cpm = -1.0

    var isShowWithoutNetwork: Boolean = true

    var isWaitForPayments = false

    /**
     * The holder keeps only a weak reference, so the agent does not keep the content alive, and a
     * null ref reads as no listener.
     */
    private val contentListenerRef = ReferenceHolder<AdContent>(null)

    internal var contentListener: AdContent?
        get() = contentListenerRef.ref?.get()
        set(value) {
            contentListenerRef.ref = if (value != null) WeakReference(value) else null
        }

    private val loadListenerRef = ReferenceHolder<AgentLoadListener>(null)

    internal var loadListener: AgentLoadListener?
        get() = loadListenerRef.ref?.get()
        set(value) {
            loadListenerRef.ref = if (value != null) WeakReference(value) else null
        }

    @Throws(JSONException::class)
    final override fun beginRequest() {
        super.beginRequest()
        // A missing load listener only logs a warning, and the request still goes ahead.
        if (loadListener == null) warning("Request listener not set")
        requestAd()
    }

    override fun disposeAd() {
        super.disposeAd()
        // Clearing both listeners stops later network callbacks from reaching the content or the
        // requester.
        contentListener = null
        loadListener = null
        log("Disposed", true)
    }

    @Throws(JSONException::class)
    abstract fun requestAd()

    abstract fun showAd(activity: Activity)

    fun onAdNotReadyToShow() {
        onAdFailedToShow(Error("Ad not ready"))
    }

    open fun onAdShown() {
        contentListener?.onAgentShown(this)
    }

    open fun onAdClosed() {
        // The close is handed on through an ActionTask that runs 200 ms later, not at once.
        contentListener?.let { listener ->
            AdExecutor.runDelayed(200,
                ActionTask(this, ActionTask.A_ON_CLOSED, listener))
        }
    }

    fun onAdClicked() {
        contentListener?.let { listener ->
            log("Click")
            // The listener's own callback is scheduled on every click; only the analytics below
            // are limited.
            CallbackRunnable(listener.listener).schedule(0, Unit)
            val state = listener.state
            // The click is reported only once per content
            if (state and 8 != 8) {
                listener.state = state or 8
                listener.sendAnalytics("Click", this)
            }
        }
    }

    fun onAdCompleted() {
        contentListener?.markComplete()
    }

    protected fun destroyMainThread(target: Any?) {
        if (target != null) {
            try {
                // The target is handed to an ActionTask on the main thread 15 ms later. If posting
                // throws, the error is logged as a warning and not rethrown.
                AdExecutor.postOnMainThreadDelayed(15L,
                    ActionTask(this, ActionTask.A_DESTROY, target))
            } catch (t: Throwable) {
                warning(t.toString())
            }
        }
    }

    /**
     * Empty hook that receives the target passed to destroyMainThread; BannerAgent overrides it to
     * detach its view.
     */
    internal open fun onDestroyMainThread(target: Any) {
    }

    fun onAdRevenuePaid(revenue: Double, precision: Int) {
        contentListener?.let { listener ->
            if (listener.state and 2 != 0) return
            val info = if (revenue > 0.0) {
                // cpm is per thousand impressions. With cpm 2.0 the expected revenue is 0.002, and
                // a revenue of 0.0015 falls short by 0.0005, which exceeds 0.0004, so the message
                // is logged.
                val minimumImpression = cpm / 1000.0
                if (minimumImpression - revenue > minimumImpression / 5.0) {
                    log("Revenue fell more than 10%")
                }
                AdInfo(adType, network, identifier, creativeIdentifier, precision, revenue)
            } else {
                // A revenue of zero or below falls back to AdInfo(this), and the given precision
                // is not used.
                AdInfo(this)
            }
            // The impression is logged first. A listener that also implements the revenue listener
            // interface is then sent the same AdInfo.
            listener.logImpression(this, info)
            (listener.listener as? ImpressionListener)
                ?.let { CallbackRunnable(it).schedule(6, info) }
        }
    }

    fun onAdRevenuePaid() {
        contentListener?.let { listener ->
            if (listener.state and 2 != 0) return
            // Same path as the overload above, but without a network-reported revenue.
            val info = AdInfo(this)
            listener.logImpression(this, info)
            (listener.listener as? ImpressionListener)
                ?.let { CallbackRunnable(it).schedule(6, info) }
        }
    }

    fun onAdFailedToLoad(errorCode: Int) {
        // Passes no message, so the text comes from AdUtils.errorMessage for the code, and the
        // delay stays -1.
        onAdFailedToLoad(null, errorCode, -1)
    }

    open fun onAdFailedToLoad(error: String?, errorCode: Int, delayMillis: Int = -1) {
        val notify = Runnable {
            onRequestFailed(error ?: AdUtils.errorMessage(errorCode), errorCode, delayMillis)
        }
        // Delay 0 delivers the failure on the background executor; any other value, including the
        // default -1, uses the update executor.
        if (delayMillis == 0) {
            AdExecutor.postOnBackground(notify)
        } else {
            AdExecutor.postOnUpdate(notify)
        }
    }

    open fun onAdShownNotPaid() {
        // Once set, isWaitForPayments is never reset anywhere in this class.
        isWaitForPayments = true
        contentListener?.onAgentShown(this)
    }

    fun onAdFailedToShow(error: Throwable) {
        val listener = contentListener
        if (listener != null) {
            // The listener is read once and passed into the task. Without a listener, the failure
            // is only logged as a warning.
            AdExecutor.postOnUpdate(ActionTask(this, ActionTask.A_USER_ERROR, listener, error))
        } else {
            warning("Show failed skipped because Content Listener is Null")
        }
    }

    open fun onAdLoaded() {
        AdExecutor.postOnUpdate(ActionTask(this, ActionTask.A_REQUEST_CONFIRMED))
    }

    open fun onNativeAdLoaded(ad: NativeAdData) {
        onAdLoaded()
    }

    /**
     * Falls back to the app-wide context service while no manager is set.
     */
    val context: Context
        get() = manager?.context ?: AdsServices.contextService.context

    fun findActivity(): Activity? {
        val context = manager?.context
        // Returns the manager's context only if it is an Activity; otherwise it returns the
        // context service's current activity, which may be null.
        return if (context is Activity) context else AdsServices.contextService.activity
    }

    override fun onMediationInitialized(wrapper: MediationNetworkAdapter) {
        // Agents that call initNetwork must override this, because the base implementation throws.
        throw NotImplementedError()
    }

    internal open fun initManager(manager: MediationManager, cpm: Double, netInfo: NetworkInfo) {
        // Clears error and stores the manager and network info. A cpm of -0.1 or below leaves the
        // old cpm, so -1.0 stays -1.0.
        error = ""
        this.manager = manager
        networkInfo = netInfo
        if (cpm > -0.1) {
            this.cpm = cpm
        }
    }

    fun initNetwork(net: String) {
        val adapter = AdsServices.mediationRegistry.findAdapter(net)
        // An unknown network still gets onMediationInitialized with an UnknownNetworkAdapter. An
        // adapter that is not yet initialized is given this agent to call back.
        when {
            adapter == null -> {
                onMediationInitialized(
                    UnknownNetworkAdapter(net, "Not found"))
            }
            adapter.isInitialized -> {
                onMediationInitialized(adapter)
            }
            else -> {
                log("Wait end of initialization $net")
                adapter.initialize(this)
            }
        }
    }

    fun log(message: String) {
        log(message, false)
    }

    fun log(message: String, isError: Boolean) {
        val manager = manager
        // Lines print only in debug mode with a manager set, and isError selects VERBOSE over
        // DEBUG.
        if (manager != null && AdsServices.debugMode) {
            Log.println(if (isError) Log.VERBOSE else Log.DEBUG, "CAS.AI",
                "${manager.logTag} [${networkInfo.identifier}] $message")
        }
    }

    fun warning(message: String) {
        // Warnings ignore debug mode but still need a manager.
        manager?.let {
            Log.println(Log.WARN, "CAS.AI", "${it.logTag} [${networkInfo.identifier}] $message")
        }
    }

    fun logAnalytics(eventName: String, content: Bundle) {
        AdsServices.analytics.apply {
            // Events are dropped while bit 8 of the analytics flags is set.
            if (flags and 8 != 8) {
                logEvent(eventName, content)
            }
        }
    }

    final override fun onRequestSuccess() {
        manager?.let {
            if (AdsServices.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI",
                    "${it.logTag} [${networkInfo.identifier}] Loaded [$lastResponseTime ms]")
            }
        }
        super.onRequestSuccess()
        // Runs after the base success handling. An ad that is not cached goes to onRequestFailed
        // with code 0, so the load listener hears onAgentFailed.
        if (isAdCached()) {
            manager?.onRequestFinished(this)
            loadListener?.onAgentLoaded(this)
        } else {
            onRequestFailed("Loaded but not cached", 0, -1)
        }
    }

    final override fun onRequestFailed(message: String, errorCode: Int, delayMillis: Int) {
        manager?.let {
            if (AdsServices.debugMode) {
                Log.println(Log.VERBOSE, "CAS.AI",
                    "${it.logTag} [${networkInfo.identifier}] Failed to load: $message [$lastResponseTime ms]")
            }
        }
        super.onRequestFailed(message, errorCode, delayMillis)
        manager?.onRequestFinished(this)
        val listener = contentListener
        val requester = loadListener
        // A banner with a content listener reports the failure only to the load listener
        if (this !is BannerAgent || listener == null) {
            // For a non-banner agent, a content listener receives the error and the method returns
            // before the load listener. Code 2 becomes an Error, and any other code becomes an
            // IllegalStateException.
            if (listener != null) {
                listener.onError(this, if (errorCode == 2) Error(message)
                    else IllegalStateException(message))
                return
            }
            // Without a content listener, AdUtils is told of the failure before the load listener.
            AdUtils.notifyLoadFailed(this)
        }
        requester?.onAgentFailed(this)
    }

    final override fun onRequestTimeout() {
        // A timeout informs the manager and the load listener, but not the content listener.
        super.onRequestTimeout()
        log("Load timeout", true)
        manager?.onRequestFinished(this)
        loadListener?.onAgentFailed(this)
    }

    protected fun requestMainThread() {
        AdExecutor.postOnMainThread(ActionTask(this, ActionTask.A_REQUEST_MAIN))
    }

    internal open fun onRequestMainThread() { }

    open fun isAdCached(): Boolean {
        // Cached only at status code 3; BannerAgent adds a view check on top of this.
        return statusCode == 3
    }

    open fun showFailed(error: String) {
        onAdFailedToShow(Error(error))
    }

    protected fun setFooterECPM() {
        cpm = -0.1
        priceAccuracy = 2
    }
}
