package ads

import com.velvovik.internal.impl.BannerView

/**
 * Receives the events of a banner view.
 */
interface AdViewListener {
    /**
     * Loaded and failed must be implemented; the other two default to doing nothing.
     */
    fun onAdViewLoaded(view: BannerView)

    fun onAdViewFailed(view: BannerView, error: AdError)

    fun onAdViewPresented(view: BannerView, ad: Ad) {}

    fun onAdViewClicked(view: BannerView) {}
}
