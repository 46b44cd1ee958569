package com.velvovik.internal.services

import ads.AdListener2
import com.velvovik.internal.ReferenceHolder
import com.velvovik.internal.impl.AdsManager
import java.lang.ref.WeakReference

/**
 * The return-to-app ad of [manager]: an interstitial shown when the user comes back to the app,
 * unless [skipNext] is set or it is blocked until [blockedUntil] (ms).
 */
internal class ServiceTimer(manager: AdsManager, @JvmField val callback: AdListener2) {

    @JvmField
    val owner = ReferenceHolder(WeakReference(manager))

    @Volatile
    @JvmField
    var skipNext = false

    @Volatile
    @JvmField
    var blockedUntil = 0L
}
