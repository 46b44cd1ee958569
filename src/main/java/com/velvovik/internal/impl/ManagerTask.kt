/*
 * Runs one manager action chosen by a byte code, with up to two untyped arguments whose meaning
 * depends on that code. Code 15 is handled by call(); every other code goes through run(). The
 * setup branch picks an ad configuration from the cache, the bundled defaults or test metadata. It
 * then either finishes through applyRemoteConfig or sends a config request. Other branches reset
 * and reload the full-screen controllers, switch ad-type bits on or off and save them, route
 * banners to one loader per size in placementMap, and manage the single shared Return to App ad
 * held in AdsServices.
 */
package com.velvovik.internal.impl

import android.app.Activity
import android.util.Log
import com.velvovik.internal.AdUtils
import com.velvovik.internal.AdsConfig
import com.velvovik.internal.ConfigRequest
import com.velvovik.internal.ConfigStorage
import com.velvovik.internal.ExceptionLogger
import com.velvovik.internal.content.BannerController
import com.velvovik.internal.content.InterstitialShowController
import com.velvovik.internal.mediation.PlacementLoader
import com.velvovik.internal.services.AdsServices
import com.velvovik.internal.services.PrefsEditor
import com.velvovik.internal.services.ReturnToAppAd
import ads.AdFormat
import ads.AdCallback
import ads.LastPageAdContent
import org.json.JSONObject
import java.util.concurrent.Callable

/**
 * first and second are cast with plain as in run(), so an argument of the wrong type for a code
 * throws ClassCastException there; only the banner monitor uses a safe cast.
 */
internal class ManagerTask(
    val manager: AdsManager,
    val type: Byte,
    val first: Any? = null,
    val second: Any? = null
) : Runnable, Callable<Any> {

    /**
     * Only code 15 does anything here. Each listener gets the same result, and a listener that
     * throws is logged so the rest are still called.
     */
    override fun call() {
        // Deliver the initialization result to the registered listeners
        if (type.toInt() == 15) {
            val initInfo = manager.buildPrivacyInfo()
            manager.initCallbacks.forEachDirect {
                try {
                    it.onInitFinished(initInfo)
                } catch (e: Throwable) {
                    Log.e("CAS", "From event", e)
                }
            }
            // Listeners are kept when the message is the connection-failure text, so a later run
            // of this code reaches them again. Any other result clears them, so each listener
            // hears it once.
            if (initInfo.message != "Connection failed") {
                manager.initCallbacks.clear()
            }
        }
    }

    override fun run() {
        when (type.toInt()) {
            // Initialize the manager from its builder and load the configuration
            1 -> {
                val builder = first as MediationManagerBuilder
                AdsServices.initBuilder(builder, manager)

                val context = AdsServices.contextService.getContext().applicationContext
                val managerId = AdUtils.managerId(manager)
                // The cached config is preferred, and the bundled default is read only when no
                // cache exists. config can still be null after both reads.
                var config = ConfigStorage.loadCachedConfig(context, managerId)
                if (config == null) {
                    config = ConfigStorage.loadDefaultConfig(context, managerId)
                }

                // In test mode the base config comes from the testMediationData metadata entry. It
                // falls back to an empty JSON object when that entry is missing, empty or throws
                // on read. The cached or default config is then merged into it.
                if (AdsServices.isTestMode()) {
                    if (AdsServices.debugMode) {
                        Log.println(
                            Log.DEBUG, "CAS.AI",
                            "Initialization [DEMO] Ad configuration applied for Test only"
                        )
                    }
                    val mediationDataJson = try {
                        AdsServices.metadata
                            .get("testMediationData")
                    } catch (e: Throwable) {
                        ExceptionLogger.log(e, "Get CAS Metadata: ", "CAS.AI", e)
                        null
                    }
                    manager.config = AdsConfig(
                        if (!mediationDataJson.isNullOrEmpty()) {
                            JSONObject(mediationDataJson)
                        } else {
                            JSONObject()
                        }
                    ).apply {
                        // The fixed test app id is filled in only when the test data supplied
                        // none.
                        if (adMobAppId == null) {
                            adMobAppId = "ca-app-pub-3940256099942544~3347511713"
                        }
                    }
                    if (config != null) {
                        manager.config.merge(config)
                    }
                    // Test last-page content is set only when no content was supplied earlier.
                    if (manager.lastPageAd == null) {
                        manager.lastPageAd = LastPageAdContent(
                            "CAS.AI Test Ad",
                            "Nice job! You're displaying test ad from CAS.AI.",
                            "https://ads.example",
                            "https://data.studio.example/background.jpg",
                            "https://images.example/logo.png?size=256"
                        )
                    }
                    // An app id without a dot ends setup here with no remote config, so no request
                    // is sent.
                    if (!manager.appId.contains('.')) {
                        manager.applyRemoteConfig(null, null)
                        return
                    }
                } else if (config != null) {
                    manager.config = config
                    // A cached config that already holds a remote result is applied directly, and
                    // the network request is skipped.
                    if (config.remoteApplied) {
                        if (AdsServices.debugMode) {
                            Log.println(
                                Log.DEBUG, "CAS.AI",
                                "Initialization: remote configuration applied from cache"
                            )
                        }
                        manager.applyRemoteConfig(config, null)
                        return
                    }
                } else {
                    // With neither a cache nor a default, an empty config is used until the
                    // request completes.
                    manager.config = AdsConfig(JSONObject())
                }
                try {
                    val configRequest = ConfigRequest(context, manager)
                    val sdkName = builder.sdkName
                    // The SDK key joins the name and version with an underscore, so name X and
                    // version Y give X_Y. With no name the key is null.
                    val sdkKey = if (sdkName != null) {
                        sdkName + '_' + builder.sdkVersion
                    } else null
                    try {
                        configRequest.send(context, manager.appId, manager.adTypes, sdkKey)
                    } catch (e: Throwable) {
                        Log.e("CAS.AI", "Initialization. Invalid request body, try create GET request: " + e.javaClass.name, e)
                        val appId = manager.appId
                        configRequest.client.builder?.apply {
                            url("https://promo.studio.example/Scr/config.php?platform=0&bundle=$appId&hash=" + ConfigRequest.hashOf(appId))
                            send()
                        }
                    }
                    // run() is reached after either send path. Any throw during setup, sending or
                    // run ends initialization with the failure message and the cached or default
                    // config.
                    configRequest.run()
                } catch (e: Throwable) {
                    ExceptionLogger.log(e, "Initialization. Invalid request body: ", "CAS.AI", e)
                    manager.applyRemoteConfig(config, "Verification failed")
                }
            }
            // Reload interstitial ads
            2 -> {
                val controller = manager.interstitial
                // State 4 is left as it is. Any other state is reset to 0 before the new request.
                if (controller.state != 4) {
                    controller.state = 0
                }
                controller.requestAds()
            }
            // Reload rewarded ads
            3 -> {
                val controller = manager.rewarded
                // Same rule as the interstitial branch: state 4 stays, any other state becomes 0.
                if (controller.state != 4) {
                    controller.state = 0
                }
                controller.requestAds()
            }
            // Show a full screen ad in the given activity
            4 -> (first as InterstitialShowController)
                .show(second as Activity)
            19 -> manager.finishInit()
            // Deliver the initialization result
            15 -> call()
            // Enable or disable an ad type
            7 -> {
                val format = first as AdFormat
                // Enabling ORs the format flag into the mask and saves it, so mask 2 with flag 4
                // gives 6. Only flags 1, 2 and 4 start loading: 1 reloads every banner loader, and
                // 2 and 4 wake the interstitial and rewarded controllers.
                if (second as Boolean) {
                    val typeFlag = format.flag
                    manager.adTypes = manager.adTypes or typeFlag
                    PrefsEditor.saveAdTypes(PrefsEditor.open(AdsServices.contextService.getContext()), manager.adTypes)
                    when (typeFlag) {
                        1 -> manager.placementMap.forEach { it.value.requestAds() }
                        2 -> manager.interstitial.onTypeEnabled()
                        4 -> manager.rewarded.onTypeEnabled()
                    }
                } else {
                    // Disabling clears only that bit, so 6 with flag 4 gives 2. The new mask is
                    // not saved here and nothing already loaded is stopped.
                    manager.adTypes = manager.adTypes and format.flag.inv()
                }
            }
            // Load a banner, creating the loader for its size when missing
            11 -> {
                val banner = first as BannerView
                // A monitor of another type or a null monitor both pass through as null.
                val monitor = second as? BannerController

                // One loader is kept per banner size, so later banners of the same size reuse it
                // and its state.
                val loader = manager.placementMap.get(banner.size)
                if (loader != null) {
                    loader.loadBanner(banner, monitor)
                } else {
                    val newLoader = PlacementLoader(
                        AdFormat.Banner,
                        manager.config,
                        if (manager.initialized) manager.config.floorsType0 else FloatArray(0),
                        banner.size)
                    newLoader.setManager(manager)
                    if (manager.initialized) {
                        PrefsEditor.savePlacement(PrefsEditor.open(AdsServices.contextService.getContext()), AdUtils.sizeKey(banner.size))
                    }
                    manager.placementMap.put(banner.size, newLoader)
                    newLoader.loadBanner(banner, monitor)
                }
            }
            // Register the 'Return to App' ad
            16 -> AdsServices.returnToAppAd = ReturnToAppAd(manager, first as AdCallback)
            // Destroy the 'Return to App' ad owned by this manager
            17 -> {
                if (AdsServices.returnToAppAd != null) {
                    val ownerManager = AdsServices.returnToAppAd
                        ?.owner?.ref?.get()
                    // The shared ad is destroyed only when this manager owns it or when its
                    // owner reference has been cleared. An ad registered by another live manager
                    // is left in place.
                    if (ownerManager == null || ownerManager == manager) {
                        if (AdsServices.debugMode) {
                            Log.d("CAS.AI", "Destroy Return to App Ad")
                        }
                        AdsServices.returnToAppAd = null
                    }
                }
            }
            // Skip the next 'Return to App' ad
            18 -> {
                val ad = AdsServices.returnToAppAd
                if (ad != null) {
                    // skipNext is set only when an ad exists. With no ad registered the
                    // request is dropped and not kept for a later ad.
                    ad.skipNext = true
                    if (AdsServices.debugMode) {
                        Log.d("CAS.AI", "The next 'Return to App' ad will be skip")
                    }
                }
            }
        }
    }
}
