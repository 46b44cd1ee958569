package ads

import android.app.Activity
import android.content.Context
import com.velvovik.internal.impl.AppOpenAd

/**
 * Base class for loading and displaying ads.
 */
abstract class AdNetworkAdapter {
    /**
     * The name of network wrapper.
     */
    abstract val networkName: String

    /**
     * Returns true when the ad is ready to be displayed.
     */
    abstract val isReady: Boolean

    /**
     * Sets the listener to receive ad events.
     *
     * @param listener interface definition responses to when an ad event occurs.
     */
    abstract fun setEventListener(listener: AdCallback?)

    /**
     * Starts the ad loading process.
     */
    abstract fun initialize(context: Context, request: AdRequest)

    /**
     * Shows the ad.
     */
    abstract fun show(activity: Activity)

    /**
     * Every manager id produces an AppOpenAd. The id is only passed to that constructor and never
     * changes which type is created.
     */
    companion object {
        // Creates the default implementation for the given manager id
        @JvmStatic
        fun createAdapter(managerId: String): AdNetworkAdapter {
            return AppOpenAd(managerId)
        }
    }
}
