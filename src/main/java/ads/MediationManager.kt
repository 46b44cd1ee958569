package ads

import android.app.Activity
import com.velvovik.sdk.base.CallbackList

/**
 * A mediation manager, built by [ads.android.Ads.ManagerBuilder] for one app id.
 */
interface MediationManager {

    /**
     * The id the manager was built for; InitializationResult.toString prints it.
     */
    fun getAppId(): String

    fun isTestMode(): Boolean

    fun isEnabled(type: AdFormat): Boolean

    /**
     * Enabled is not the same as ready; readiness is reported by isAvailable.
     */
    fun setEnabled(type: AdFormat, value: Boolean)

    /** True when an ad of [type] can be shown now. */
    fun isAvailable(type: AdFormat): Boolean

    fun isPaused(): Boolean

    /** The listeners of load results, see [AdListener]. */
    fun getListeners(): CallbackList<AdListener>

    /** Loads an interstitial ad. */
    fun postTask2()

    /** Loads a rewarded ad. */
    fun postTask3()

    /** Destroys the return-to-app ad of this manager. */
    fun postTask17()

    /** Skips the next return-to-app ad. */
    fun postTask18()

    fun handleInterstitialLoaded(): Boolean

    fun handleRewardedAdVideoLoaded(): Boolean

    fun hasOpenedAd(): Boolean

    /**
     * The callback is nullable here, as it is for showRewardedAd.
     */
    fun showInterstitial(activity: Activity, callback: AdCallback?)

    fun showRewardedAd(activity: Activity, callback: AdCallback?)

    /** Shows an interstitial ad each time the user returns to the app. */
    fun addInitCallback(callback: AdCallback)
}
