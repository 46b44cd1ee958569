/*
 * Holds the ad SDK's runtime settings (ad intervals, mute, privacy consent, audience, test
 * devices, loading mode and the interstitial-for-rewarded switch) behind the SettingsReader
 * properties. Interval and mode fields start at -1 for "never set", and their getters substitute
 * defaults until a value is stored. saveRemoteSettings writes remote values straight into those
 * fields and sets bits in remoteLockFlags, after which the banner and interstitial setters ignore
 * local values. GDPR, CCPA and audience values live in AdsServices.privacy, while the vendor and
 * additional-consent queries read IAB TCF strings from the default shared preferences.
 */
package com.velvovik.internal.impl

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import com.velvovik.internal.AdRequestOwner
import com.velvovik.internal.AdsConfig
import com.velvovik.internal.ExceptionLogger
import com.velvovik.internal.bidding.BidLogger
import com.velvovik.internal.consent.AdLogger
import com.velvovik.internal.consent.ConsentPrefs
import com.velvovik.internal.content.InterstitialShowController
import com.velvovik.internal.services.AdsServices
import com.velvovik.internal.services.PrivacySettings
import ads.SettingsReader
import java.lang.ref.WeakReference

internal class AdsSettingsImpl : SettingsReader, AdRequestOwner {

    override val name: String
        get() = "AdsSettings"

    // Bits set by remote settings to block local interval changes
    private var remoteLockFlags = 0

    /**
     * -1 means never set, and the getter reports 30 for it, while the setter only stores 0 or a
     * positive value.
     */
    private var bannerInterval = -1

    private var interstitialDelay = -1

    private var trialAdFreeDelay = -1

    /**
     * Stays -1 until the setter runs or saveRemoteSettings loads a saved mode, and the getter
     * reads 2 while it is negative.
     */
    private var loadMode = -1

    override var isMuted: Boolean = false
        set(value) {
            // Only a real change updates the field and notifies the mediation registry, so
            // assigning the same value again sends no callback.
            if (field != value) {
                field = value
                AdsServices.mediationRegistry.onMuteChanged(value)
                if (AdsServices.debugMode) {
                    AdLogger.log("AdsSettings", ": ", "Mute = $value", Log.DEBUG, "")
                }
            }
        }

    override var bannerRefreshInterval: Int
        get() = if (bannerInterval < 0) 30 else bannerInterval
        set(value) {
            // With the remote banner bit set the value is dropped, yet the log still runs and
            // shows the kept interval. Non-positive input stores 0, so setting -5 makes the getter
            // return 0 rather than the default 30.
            val lockRemote = (remoteLockFlags and REMOTE_LOCK_BANNER) == REMOTE_LOCK_BANNER
            if (!lockRemote) {
                bannerInterval = if (value <= 0) 0 else value
            }
            if (AdsServices.debugMode) {
                AdLogger.log(
                    "AdsSettings",
                    ": ",
                    "Banner refresh interval = $bannerInterval (remote lock $lockRemote)",
                    Log.DEBUG,
                    ""
                )
            }
        }

    override var interstitialInterval: Int
        get() = if (interstitialDelay < 0) 0 else interstitialDelay
        set(value) {
            // Same lock-and-clamp rule as the banner setter, but here an unset field already reads
            // as 0.
            val lockRemote = (remoteLockFlags and REMOTE_LOCK_INTERSTITIAL) == REMOTE_LOCK_INTERSTITIAL
            if (!lockRemote) {
                interstitialDelay = if (value <= 0) 0 else value
            }
            if (AdsServices.debugMode) {
                AdLogger.log(
                    "AdsSettings",
                    ": ",
                    "Interstitial interval = $interstitialDelay (remote lock $lockRemote)",
                    Log.DEBUG,
                    ""
                )
            }
        }

    override val trialAdFreeInterval: Int
        get() = if (trialAdFreeDelay < 0) 0 else trialAdFreeDelay

    override fun restartInterstitialTimer() {
        if (AdsServices.debugMode) {
            BidLogger.log("AdsSettings", ": Restart Interstitial interval timer", Log.DEBUG, "")
        }
        // Stamping the current time into the controller's shared last-shown time makes the
        // interstitial interval count again from now.
        InterstitialShowController.lastShownTime.set(System.currentTimeMillis())
    }

    private var enabled: Boolean? = null

    override var isEnabled: Boolean
        get() = enabled != false
        set(value) {
            enabled = value
        }

    override var gdprConsent: Int
        get() = AdsServices.privacy.gdpr.coerceAtLeast(0)
        set(value) {
            if (AdsServices.debugMode) {
                val status = when (value) {
                    0 -> "undefined"
                    1 -> "accepted"
                    2 -> "denied"
                    else -> "$value (Invalid value ignored)"
                }
                Log.println(Log.DEBUG, "", "AdsSettings: GDPR User consent $status")
            }
            // Out-of-range values are only logged. Values 0..2 are stored in memory and also
            // persisted under privacy_gdpr.
            if (value in 0..2) {
                AdsServices.privacy.gdpr = value
                PrivacySettings.saveInt(value, "privacy_gdpr")
            }
        }

    override var ccpaConsent: Int
        get() = AdsServices.privacy.ccpa.coerceAtLeast(0)
        set(value) {
            if (AdsServices.debugMode) {
                val status = when (value) {
                    0 -> "undefined"
                    1 -> "OUT sale"
                    2 -> "IN sale"
                    else -> "$value (Invalid value ignored)"
                }
                Log.println(Log.DEBUG, "", "AdsSettings: CCPA User opt $status")
            }
            if (value in 0..2) {
                AdsServices.privacy.ccpa = value
                PrivacySettings.saveInt(value, "privacy_ccpa")
            }
        }

    /**
     * Returns 0 when there is no context or no vendor consent string. Otherwise the character at
     * position id-1 decides: '1' gives 1, and any other character or an id outside the string
     * gives 2. For "0110", id 2 gives 1, while id 5 or id 0 gives 2.
     */
    override fun getVendorConsentStatus(id: Int): Int {
        AdsServices.contextService.getContextOrNull() ?: run {
            Log.w("", "Vendor Consent Status called when Application context is not ready yet")
            return 0
        }
        // Reuses the weakly held preferences while they are still alive. Otherwise it opens the
        // default preferences and stores a fresh weak reference for later calls.
        val preferences = ConsentPrefs.preferencesRef?.get()
            ?: PreferenceManager.getDefaultSharedPreferences(
                AdsServices.contextService.context.applicationContext
            ).also { ConsentPrefs.preferencesRef = WeakReference(it) }
        val vendorConsentString = preferences.getString("IABTCF_VendorConsents", null) ?: return 0
        val vendorConsent = vendorConsentString.getOrNull(id - 1) ?: return 2
        return if (vendorConsent == '1') 1 else 2
    }

    override fun getAdditionalConsentStatus(id: Int): Int {
        AdsServices.contextService.getContextOrNull() ?: run {
            Log.w("", "Additional Consent Status called when Application context is not ready yet")
            return 0
        }
        val preferences = ConsentPrefs.preferencesRef?.get()
            ?: PreferenceManager.getDefaultSharedPreferences(
                AdsServices.contextService.context.applicationContext
            ).also { ConsentPrefs.preferencesRef = WeakReference(it) }
        val additionalConsent = preferences.getString("IABTCF_AddtlConsent", null)
        // A missing string or one shorter than two characters counts as no data.
        if (additionalConsent == null || additionalConsent.length < 2) return 0
        // The string splits on '~' into a version, a dot-separated list of consented ids and, in
        // the three-part form, a section whose ids are checked for "dv.".
        val parts = additionalConsent.split('~')
        if (parts.size != 2 && parts.size != 3) {
            Log.w("", "IABTCF_AddtlConsent contains not supported value: $additionalConsent")
            return 0
        }
        val version = parts[0]
        if (parts[1].split('.').contains(id.toString())) {
            return 1
        }
        // && binds tighter than ||, so version 1 with two parts returns 2 for any id not
        // consented. For "2~1.35~dv.7.9", id 35 gives 1, id 7 gives 2 and id 4 gives 0.
        if (parts.size == 2 && version == "1"
            || parts.size == 3 && version == "2"
            && parts[2].contains("dv.")
            && parts[2].split('.').contains(id.toString())
        ) {
            return 2
        }
        return 0
    }

    override var taggedAudience: Int
        get() = AdsServices.privacy.audience
        set(value) {
            if (AdsServices.debugMode) {
                val status = when (value) {
                    0 -> "Undefined"
                    1 -> "Children"
                    2 -> "NOT Children"
                    else -> "$value (Invalid value ignored)"
                }
                AdLogger.log("AdsSettings", ": ", "Tagged Audience = $status", Log.DEBUG, "")
            }
            // Unlike the GDPR and CCPA setters, a valid audience is kept only in memory and is not
            // saved through PrivacySettings.
            if (value in 0..2) {
                AdsServices.privacy.audience = value
            }
        }

    override var debugVerboseLogs: Boolean
        get() = AdsServices.debugMode
        set(value) {
            AdsServices.enableVerboseLogs(value)
            if (AdsServices.debugMode) {
                Log.println(Log.DEBUG, "", "AdsSettings: Debug Verbose logs = $value")
            }
        }

    override var testDeviceIds: Set<String> = HashSet()
        set(value) {
            // Once bit 2 of AdsServices.initState is set, the new set is discarded with an error
            // log and the old one stays.
            if ((AdsServices.initState and 2) == 2) {
                Log.println(
                    Log.ERROR,
                    "",
                    "AdsSettings: Test device IDs cannot be applied after initialization MediationManager!"
                )
                return
            }
            field = value
        }

    override var loadingMode: Int
        get() = if (loadMode < 0) 2 else loadMode
        set(value) {
            loadMode = value
            if (AdsServices.debugMode) {
                AdLogger.log(
                    "AdsSettings",
                    ": ",
                    "Loading mode = ${if (value == 5) "Manual" else "Auto cache $value"}",
                    Log.DEBUG,
                    ""
                )
            }
        }

    /**
     * Does nothing without a context. Each remote value above -1 goes straight into its field,
     * which skips the setters' clamping and lock checks, and then sets its lock bit.
     */
    fun saveRemoteSettings(data: AdsConfig) {
        val context = AdsServices.contextService.getContextOrNull() ?: return
        try {
            val preferences = context.getSharedPreferences("com.cleversolutions.ads.file", Context.MODE_PRIVATE)
            val editor = preferences.edit()

            if (data.bannerRefreshInterval > -1) {
                bannerInterval = data.bannerRefreshInterval
                remoteLockFlags = remoteLockFlags or REMOTE_LOCK_BANNER
                if (AdsServices.debugMode) Log.println(
                    Log.DEBUG,
                    "",
                    "AdsSettings [Remote Settings] Banner Ads refresh interval changed to ${data.bannerRefreshInterval} sec"
                )
            }
            if (data.interstitialInterval > -1) {
                interstitialDelay = data.interstitialInterval
                remoteLockFlags = remoteLockFlags or REMOTE_LOCK_INTERSTITIAL
                if (AdsServices.debugMode) Log.println(
                    Log.DEBUG,
                    "",
                    "AdsSettings [Remote Settings] Interstitial Ads interval changed to ${data.interstitialInterval} sec"
                )
            }
            if (data.trialAdFreeInterval > -1) {
                trialAdFreeDelay = data.trialAdFreeInterval
                remoteLockFlags = remoteLockFlags or REMOTE_LOCK_TRIAL_ADFREE
                if (AdsServices.debugMode) Log.println(
                    Log.DEBUG,
                    "",
                    "AdsSettings [Remote Settings] Trial Ad Free interval changed to ${data.trialAdFreeInterval} sec"
                )
            }
            // The load mode flows the other way. A locally set mode is saved to preferences;
            // otherwise the saved one is read back, and it stays -1 if nothing was ever saved.
            if (loadMode > -1) {
                editor.putInt("pref_load_mode", loadMode)
            } else {
                loadMode = preferences.getInt("pref_load_mode", -1)
            }
            editor.apply()
        } catch (t: Throwable) {
            ExceptionLogger.log(t, "Edit CAS Prefs failed: ", "", t)
        }
    }

    /**
     * Starts true, so interstitials are allowed in place of rewarded ads until
     * setAllowInterstitialForRewarded(false) is called.
     */
    private var interstitialForRewarded = true

    override fun allowInterstitialForRewarded() = interstitialForRewarded

    override fun setAllowInterstitialForRewarded(allow: Boolean) {
        interstitialForRewarded = allow
    }

    companion object {
        /**
         * Each interval has its own bit, so the locks can be combined and tested separately.
         */
        private const val REMOTE_LOCK_BANNER = 1
        private const val REMOTE_LOCK_INTERSTITIAL = 2
        private const val REMOTE_LOCK_TRIAL_ADFREE = 4
    }
}
