/*
 * Gathers manager settings through chained with* calls, each returning this same builder, then
 * turns them into a MediationManager in build. build returns an EmptyMediationManager outside the
 * main process, or when the ID is missing without demo mode and an init listener is set. With no
 * listener in that case it throws. Otherwise it returns the manager already registered for the ID
 * or builds a new AdsManager from this builder. An existing manager reports to the init listener
 * at once if initialized, or queues the listener.
 */
package com.velvovik.internal.impl

import android.app.Application
import android.util.Log
import com.velvovik.internal.services.AdsServices
import com.velvovik.internal.services.MediationRegistry
import com.velvovik.mediation.ContextService
import com.velvovik.sdk.ProcessChecker
import ads.InitListener
import ads.InitializationResult
import ads.ConsentFlow
import ads.MediationManager
import ads.android.Ads
import java.util.HashMap
import org.json.JSONException

@Suppress("PropertyName")
class MediationManagerBuilder : Ads.ManagerBuilder {

    /**
     * build may replace an empty value with "demo".
     */
    var casId: String = ""
        private set
    @JvmField
    var demoMode: Boolean = false
    @JvmField
    var userId: String = ""
    @JvmField
    var sdkName: String? = null
    @JvmField
    var sdkVersion: String? = null
    /** The enabled formats, see AdFormat.value. */
    @JvmField
    var adTypes = 7
    var logLevel: Int = 7
        private set
    @JvmField
    val keyValues = HashMap<String, String>()
    var initListener: InitListener? = null
        private set
    @JvmField
    var contextService: ContextService? = null
    @JvmField
    var flow: ConsentFlow? = null

    override fun withCasId(casId: String): Ads.ManagerBuilder {
        this.casId = casId
        return this
    }

    override fun withDemoMode(demo: Boolean): Ads.ManagerBuilder {
        demoMode = demo
        return this
    }

    override fun withInitListener(listener: InitListener): Ads.ManagerBuilder {
        initListener = listener
        return this
    }

    override fun withLogLevel(logLevel: Int): Ads.ManagerBuilder {
        this.logLevel = logLevel
        return this
    }

    override fun withCustomParam(key: String, value: String): Ads.ManagerBuilder {
        keyValues[key] = value
        return this
    }

    override fun withFlow(flow: ConsentFlow): Ads.ManagerBuilder {
        this.flow = flow
        return this
    }

    override fun withUserId(userID: String): Ads.ManagerBuilder {
        this.userId = userID
        return this
    }

    override fun withSdkInfo(name: String, version: String): Ads.ManagerBuilder {
        sdkName = name
        sdkVersion = version
        return this
    }

    @Throws(JSONException::class)
    override fun build(contextService: ContextService): MediationManager {
        val application: Application = contextService.application
        // In a second process, debug logging is turned off and a single adapter gets its
        // second-process setup. Any error from that setup is swallowed, and no real manager is
        // built.
        if (!ProcessChecker.isMainProcess(application)) {
            Log.d(
                "CAS.AI",
                "Second process initialized!\n" +
                    "The second process could be created by services such as Yandex App Metric.\n" +
                    "The code in the Application.onCreate() method runs for each processes.\n" +
                    "Make sure the third party libraries is initialized in the main process only."
            )
            AdsServices.debugMode = false
            try {
                MediationRegistry.findAdapter("Yandex")
                    ?.initMainFromSecondProcess(application)
            } catch (ignored: Throwable) {
            }
            return EmptyMediationManager(casId)
        }

        // Stored before the manager is created, so the AdsManager built from this builder can read
        // it.
        this.contextService = contextService

        if (casId.isEmpty()) {
            if (!demoMode) {

                Log.e(
                    "CAS.AI", "The CAS ID cannot be empty. " +
                        "You can use .withCasId(BuildConfig.APPLICATION_ID) to set CAS ID for your application."
                )
                // With a listener, it gets a failed InitializationResult carrying the new empty
                // manager, which is then returned. Without one, a RuntimeException is thrown.
                return initListener?.let {
                    EmptyMediationManager("Invalid").apply {
                        it.onInitFinished(InitializationResult("Not registered ID", this, null, false))
                    }
                } ?: throw RuntimeException("The CAS ID cannot be empty. " +
                    "You can use .withCasId(BuildConfig.APPLICATION_ID) to set CAS ID for your application.")
            }
            casId = "demo"
        }

        // The registry holds references; a cleared reference yields null, and a new manager is
        // built.
        var manager = AdsServices.managers[casId]?.get()
        if (manager != null) {
            if (AdsServices.debugMode) {
                Log.d("CAS.AI", "MediationManager with ID $casId already initialized")
            }
            // An initialized manager answers at once with its privacy info. Otherwise the listener
            // waits in initCallbacks.
            initListener?.let {
                if (manager.initialized)
                    it.onInitFinished(manager.buildPrivacyInfo())
                else
                    manager.initCallbacks.add(it)
            }
            return manager
        } else {
            manager = AdsManager(this)
        }
        return manager
    }
}
