package com.velvovik.sdk.nativead

import android.graphics.drawable.Drawable
import android.net.Uri

/**
 * The assets of a native ad: a() releases it, b() to l() read the ad label, sponsor, body, call
 * to action, title, icon, icon URI, price, review count, rating and store.
 */
abstract class NativeAdData {
    abstract fun a()
    abstract fun b(): String?
    abstract fun c(): String?
    abstract fun d(): String?
    abstract fun e(): String?
    abstract fun f(): String?
    abstract fun g(): Drawable?
    abstract fun h(): Uri?
    abstract fun i(): String?
    abstract fun j(): String?
    abstract fun k(): Double?
    abstract fun l(): String?

    /** Releases the ad and the network's resources. */
    open fun destroy() = a()
}
