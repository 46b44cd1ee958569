package com.velvovik.sdk.nativead

import android.graphics.drawable.Drawable
import android.net.Uri

/**
 * The assets of a native ad: [release] releases it, the getters read the ad label, sponsor, body,
 * call to action, title, icon, icon URI, price, review count, rating and store.
 */
abstract class NativeAdData {
    /**
     * destroy calls this by default, so a network that frees nothing more needs only release.
     */
    abstract fun release()
    abstract fun getAdLabel(): String?
    abstract fun getSponsoredBy(): String?
    abstract fun getBody(): String?
    abstract fun getCallToAction(): String?
    abstract fun getTitle(): String?
    abstract fun getIcon(): Drawable?
    abstract fun getIconUri(): Uri?
    abstract fun getPrice(): String?
    abstract fun getCountText(): String?
    abstract fun getRating(): Double?
    abstract fun getStore(): String?

    /** Releases the ad and the network's resources. */
    open fun destroy() = release()
}
