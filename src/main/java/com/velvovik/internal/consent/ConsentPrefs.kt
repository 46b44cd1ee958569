/*
 * Gives shared access to the app's default SharedPreferences through a weakly held cache, and maps
 * consent-platform ids to display labels. getPreferences() reuses the cached instance while it is
 * still reachable, and otherwise fetches it again from the application context.
 */
package com.velvovik.internal.consent

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.velvovik.internal.services.AdsServices
import java.lang.ref.WeakReference

object ConsentPrefs {

    @JvmField
    var preferencesRef: WeakReference<SharedPreferences>? = null

    @JvmStatic
    fun getPreferences(): SharedPreferences {
        // If the weak reference has been cleared or never set, the preferences are looked up again
        // and the cache is refilled. A non-null instance is therefore always returned.
        var ref = preferencesRef?.get()
        if (ref == null) {
            val pref: SharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(
                    AdsServices.contextService.context.applicationContext
                )
            ref = pref
            preferencesRef = WeakReference(pref)
        }
        return ref
    }

    @Suppress("unused")
    @JvmStatic
    fun getCmpName(cmpId: Int): String {
        // Returns a fixed label for each known id. Any id not listed gives "Unknown Id: " followed
        // by the number.
        return when (cmpId) {
            2 -> "SFBX"
            3 -> "Liveramp"
            5 -> "Usercentrics"
            6 -> "Sourcepoint Dialogue"
            7 -> "Didomi"
            10 -> "Quantcast Choices"
            21 -> "Traffective"
            28 -> "Onetrust / Cookiepro"
            31 -> "Consentmanager"
            35 -> "BurdaForward GmbH"
            76 -> "Sibbo"
            90 -> "Commanders Act"
            123 -> "Iubenda"
            171 -> "Viber Media"
            300 -> "Google UMP"
            303 -> "Impala"
            306 -> "mobile.de"
            309 -> "Kleinanzeigen"
            318 -> "Seven.One Entertainment"
            348 -> "Outfit7"
            397 -> "Autoscout24"
            else -> "Unknown Id: $cmpId"
        }
    }
}
