/*
 * Loads and shows an app-open ad through the mediation adapter registered as "AdMob". initialize
 * loads right away if an adapter ad already exists. Otherwise it stores the request and, on the
 * AdExecutor dispatcher, sets up the SDK context and asks the adapter to initialize, which calls
 * back into onMediationInitialized. That callback resolves the unit ID, creates the adapter ad and
 * posts its load. Show events from the adapter pass to showListener, and revenue is converted to
 * AdInfo and tracked. loadListener holds the pending request and is cleared once it is handed to
 * the adapter or failed.
 */
package com.velvovik.internal.impl

import android.app.Activity
import android.content.Context
import android.util.Log
import com.velvovik.internal.AdRequestOwner
import com.velvovik.internal.AdUtils
import com.velvovik.internal.ConfigStorage
import com.velvovik.internal.bidding.BidLogger
import com.velvovik.internal.consent.AdLogger
import com.velvovik.internal.content.AdInfo
import com.velvovik.internal.services.AdsServices
import com.velvovik.internal.services.PrefsEditor
import com.velvovik.mediation.MediationAdapterAd
import com.velvovik.mediation.MediationListener
import com.velvovik.mediation.MediationNetworkAdapter
import com.velvovik.sdk.base.AdExecutor
import ads.AdError
import ads.AdCallback
import ads.AdNetworkAdapter
import ads.AdRequest
import ads.AdRevenueListener
import ads.Ad
import ads.MediationManager

internal class AppOpenAd(val managerId: String)
    : AdNetworkAdapter(), MediationListener, AdRevenueListener, AdRequestOwner {

    override val name: String
        get() = "AppOpenAd"

    override var networkName = ""
        private set

    private var adapter: MediationAdapterAd? = null
    private var showListener: AdCallback? = null
    private var manager: MediationManager? = null
    private var context: Context? = null
    private var loadListener: AdRequest? = null
    /**
     * Passed to the adapter's showAd on each show.
     */
    internal var muteOnShow = false

    override fun initialize(context: Context, request: AdRequest) {
        this.context = context
        val adapterAd = adapter
        if (adapterAd != null) {
            if (AdsServices.debugMode) BidLogger.log("AppOpenAd", ": Begin load adapter ad", Log.DEBUG, "")
            adapterAd.loadAd(context, false, request)
            loadListener = null
        } else {
            // The request waits here until loadAdapterAd hands it to the adapter or
            // notifyLoadFailed reports the failure.
            loadListener = request
            AdExecutor.dispatcher.execute {
                initializeAdapter(context, this)
            }
        }
    }

    override val isReady: Boolean
        get() = adapter?.isAdReady() == true

    override fun setEventListener(listener: AdCallback?) {
        showListener = listener
    }

    override fun show(activity: Activity) {
        val adapterAd = adapter
        // A missing or unready adapter ad and a paused manager both fail through onShowFailed,
        // which logs the message and forwards it to the listener.
        if (adapterAd == null || !adapterAd.isAdReady()) {
            onShowFailed(AdUtils.errorMessage(1001))
        } else if (manager?.isPaused() == true) {
            onShowFailed(AdUtils.errorMessage(2002))
        } else {
            if (AdsServices.debugMode) BidLogger.log("AppOpenAd", ": Begin show adapter ad", Log.DEBUG, "")
            adapterAd.showAd(activity, this, muteOnShow)
        }
    }

    override fun onShown(ad: Ad) {
        showListener?.onShown(ad)
    }

    override fun onClicked() {
        showListener?.onClicked()
    }

    override fun onClosed() {
        showListener?.onClosed()
    }

    override fun onComplete() {
        showListener?.onComplete()
    }

    override fun onShowFailed(message: String) {
        AdLogger.log("AppOpenAd", ": ", message, Log.ERROR, "")
        showListener?.onShowFailed(message)
    }

    override fun onAdRevenuePaid(ad: Ad) {
        // Dividing cpm by 1000 gives the value of a single impression, so a cpm of 2.5 is recorded
        // as 0.0025.
        val info = AdInfo(
            ad.adType,
            ad.network,
            ad.identifier,
            ad.creativeIdentifier,
            ad.priceAccuracy,
            ad.cpm / 1000.0
        )
        AdsServices.trackImpression(info, "AppOpen")
        (showListener as? AdRevenueListener)?.onAdRevenuePaid(info)
    }

    private fun notifyLoadFailed(error: AdError) {
        // Clearing the request before posting means a failure is delivered at most once, even if
        // several failure paths run.
        loadListener?.let {
            loadListener = null
            AdExecutor.dispatcher.post { deliverLoadFailure(it, error) }
        }
    }

    override fun onMediationInitialized(wrapper: MediationNetworkAdapter) {
        // Uses the context saved by initialize, or the service context if none was saved, and
        // drops the reference so this object stops holding it.
        val context = context ?: AdsServices.contextService.context
        this.context = null
        val adsManager = manager as? AdsManager ?: AdsServices.managers[managerId]?.get()
        val unitID = if (managerId == "demo"
            || adsManager != null && AdsServices.isTestMode()
        ) ""
        else if (adsManager == null) {
            // Without a registered manager, the unit ID comes from the cached config for this
            // manager's key, with the default config as the fallback.
            val configKey = AdUtils.managerId(EmptyMediationManager(managerId))
            (ConfigStorage.loadCachedConfig(context, configKey)
                ?: ConfigStorage.loadDefaultConfig(context, configKey))?.unitID
        } else adsManager.config.unitID

        // A usable unit ID must be non-empty and contain '/'; otherwise the pending request fails
        // and no adapter ad is created.
        if (unitID.isNullOrEmpty() || !unitID.contains('/')) {
            "Invalid AdUnit ID $unitID".also {
                Log.println(Log.WARN, "", "$name: $it")
                notifyLoadFailed(AdError(6))
            }
            return
        }
        if (!wrapper.isInitialized) {
            "Adapter initialization failed".also {
                Log.println(Log.WARN, "", "$name: $it")
                notifyLoadFailed(AdError(0))
            }
            return
        }

        // A null result means the adapter cannot make app-open ads.
        val adapterAd = wrapper.initAppOpenAd(unitID, this)

        if (adapterAd == null) {
            "Adapter not supported required format".also {
                Log.println(Log.WARN, "", "$name: $it")
                notifyLoadFailed(AdError(0))
            }
            return
        }
        if (AdsServices.debugMode) Log.println(Log.DEBUG, "", "$name: Adapter initialized")
        // networkName and adapter are set only after every check passes, so isReady stays false on
        // any earlier failure.
        networkName = wrapper.net
        adapter = adapterAd

        AdExecutor.dispatcher.post {
            loadAdapterAd(this, adapterAd, context)
        }
    }

    companion object {
        private fun initializeAdapter(
            context: Context,
            ad: AppOpenAd
        ) {
            // If bit 1 of initState is unset, a context service is created from this context
            // first, so the later context lookups have one.
            if ((AdsServices.initState and 1) != 1) {
                AdsServices.applyContext(AdsServices.createContextService(context))
            }
            PrefsEditor.applyFlags(AdsServices.contextService.context.let(PrefsEditor::open), 64)

            val adapter = AdsServices.mediationRegistry.findAdapter("AdMob")
            // With no "AdMob" adapter registered, the pending request fails at once, and
            // onMediationInitialized is not reached.
            adapter?.initialize(ad) ?: run {
                "Google Ads adapter not integrated".also {
                    Log.println(Log.WARN, "", "${ad.name}: $it")
                    ad.notifyLoadFailed(AdError(6))
                }
            }
        }

        private fun loadAdapterAd(
            ad: AppOpenAd,
            adapterAd: MediationAdapterAd,
            context: Context
        ) {
            if (AdsServices.debugMode) BidLogger.log("AppOpenAd", ": Begin load adapter ad", Log.DEBUG, "")
            adapterAd.loadAd(context, false, ad.loadListener)
            // Clearing the request after handing it over stops a later failure path from reporting
            // on a load already passed to the adapter.
            ad.loadListener = null
        }

        private fun deliverLoadFailure(
            request: AdRequest,
            error: AdError
        ) {
            request.onAdFailedToLoad(error)
        }
    }
}
