/*
 * Each call builds a new UmpConsentPlatform as the consent platform for the given context.
 */
package com.velvovik.internal.consent

import android.content.Context

internal object UmpPlatformFactory {
    @JvmStatic
    fun create(context: Context): ConsentPlatform = UmpConsentPlatform(context)
}
