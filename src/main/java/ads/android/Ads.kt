/*
 * Callers get a builder from buildManager, set it up with the with methods and call build with a
 * context service. settings is one shared instance, made when the object first loads. manager
 * reads the last built manager from a service holder and is null when there is none.
 */
package ads.android

import ads.ConsentFlow
import ads.InitListener
import ads.MediationManager
import ads.SettingsReader
import com.velvovik.internal.impl.AdsSettingsImpl
import com.velvovik.internal.impl.MediationManagerBuilder
import com.velvovik.internal.services.AdsServices
import com.velvovik.mediation.ContextService

/**
 * The entry of the mediation SDK: the manager builder, the global settings and the last built
 * manager.
 */
object Ads {

    interface ManagerBuilder {
        fun withCasId(casId: String): ManagerBuilder
        fun withDemoMode(demo: Boolean): ManagerBuilder
        fun withInitListener(listener: InitListener): ManagerBuilder
        fun withLogLevel(logLevel: Int): ManagerBuilder
        fun withCustomParam(key: String, value: String): ManagerBuilder
        fun withFlow(flow: ConsentFlow): ManagerBuilder
        fun withUserId(userID: String): ManagerBuilder
        fun withSdkInfo(name: String, version: String): ManagerBuilder
        /**
         * build is the final step; each with method returns a builder, so calls chain before it.
         */
        fun build(contextService: ContextService): MediationManager
    }

    @JvmStatic
    val settings: SettingsReader = AdsSettingsImpl()

    /** The manager built last, while it is reachable. */
    @JvmStatic
    val manager: MediationManager?
        get() = AdsServices.lastManager?.get()

    /**
     * Each call returns a new builder, so settings made on one do not carry over to the next.
     */
    @JvmStatic
    fun buildManager(): ManagerBuilder = MediationManagerBuilder()

    @JvmStatic
    fun sdkVersion() = "3.9.7"
}
