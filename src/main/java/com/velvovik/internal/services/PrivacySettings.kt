package com.velvovik.internal.services

import com.velvovik.internal.consent.ConsentPrefs

/**
 * The privacy state: the user's choices, saved in the SDK's preferences, and the privacy rules of
 * the user's region ([policy]) that the server sends.
 */
internal class PrivacySettings : com.velvovik.mediation.PrivacySettings {

    @Volatile
    override var gdpr = 0

    @Volatile
    override var ccpa = 0

    @Volatile
    override var audience = 0

    @Volatile
    var policy: String? = null

    /** 0 while the user has not chosen yet, 3 once a choice is saved. */
    val status: Int get() = if (gdpr == 0 && ccpa == 0) 0 else 3

    /** 1 when the consent dialog is not shown: to children. */
    val mode: Int get() = if (audience == 1) 1 else 0

    fun isConsentRequired() = policy == "gdpr"

    fun load(context: android.content.Context) {
        val prefs = PrefsEditor.open(context)
        // A value not saved keeps the one in memory.
        gdpr = prefs.getInt("privacy_gdpr", gdpr)
        ccpa = prefs.getInt("privacy_ccpa", ccpa)
    }

    /**
     * Saves the result of a consent flow: 1 accepted and 2 declined, or 3 when the consent
     * platform has saved the user's choice as IAB TCF, which purpose 1 then tells.
     */
    fun resolveConsentStatus(status: Int): Int {
        // For status 3 and a purpose string "1…" the choice is 1; for "0…" it is 2; with no string
        // it stays 0 and nothing is saved.
        val choice = when (status) {
            1, 2 -> status
            3 -> {
                val purposes = ConsentPrefs.getPreferences().getString("IABTCF_PurposeConsents", null)
                when (purposes?.firstOrNull()) {
                    null -> 0
                    '1' -> 1
                    else -> 2
                }
            }
            else -> 0
        }
        if (choice != 0) {
            if (policy == "ccpa") {
                // Under CCPA the value is inverted: accepted saves 2, declined saves 1.
                ccpa = if (choice == 1) 2 else 1
                saveInt(ccpa, "privacy_ccpa")
            } else {
                gdpr = choice
                saveInt(gdpr, "privacy_gdpr")
            }
        }
        // Returns the status it was given, not the choice saved.
        return status
    }

    companion object {
        @JvmStatic
        fun saveInt(value: Int, key: String) {
            // Without a context nothing is saved; the value stays in memory only.
            val context = AdsServices.contextService.getContextOrNull() ?: return
            PrefsEditor.open(context).edit().putInt(key, value).apply()
        }
    }
}
