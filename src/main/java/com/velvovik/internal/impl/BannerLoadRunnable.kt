package com.velvovik.internal.impl

import com.velvovik.internal.content.BannerController
import ads.AdError
import ads.android.BannerAdView

/** Hands a loaded ad or a failure to the banner view; it runs on the main thread, as it touches views. */
internal class BannerLoadRunnable(
    private val bannerView: BannerView,
    private val destroyedAd: BannerController? = null,
    private val error: AdError? = null,
    private val reload: Boolean = false,
    private val loadedAd: BannerController? = null
) : Runnable  {

    override fun run() {
        destroyedAd?.detach(bannerView)

        error?.let {
            // BannerView.destroyAd passes its tryReloadAfterDestroy here: the old ad was dropped
            // (a resize, an ended ad) for the next one, so the view loads it rather than closing.
            if (reload) bannerView.loadNextAd()
            else bannerView.adListener?.onAdViewFailed(bannerView as BannerAdView, it)
            return
        }

        (loadedAd ?: bannerView.getRootController())?.let { bannerView.attach(it) }
    }
}
