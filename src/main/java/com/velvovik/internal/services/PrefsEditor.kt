package com.velvovik.internal.services

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's own preferences file.
 */
internal object PrefsEditor {
    /**
     * Saved values are read from this file name; a new name starts with none.
     */
    const val FILE = "com.cleversolutions.ads.file"

    @JvmStatic
    fun open(context: Context): SharedPreferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** Saves the mask of banner sizes in use. */
    @JvmStatic
    fun putFormats(prefs: SharedPreferences, formats: Int) {
        prefs.edit().putInt("pref_formats", formats).apply()
    }

    @JvmStatic
    fun saveAdTypes(prefs: SharedPreferences, adTypes: Int) {
        prefs.edit().putInt("pref_ad_types", adTypes).apply()
    }

    /** Adds a banner size to the saved ones. */
    @JvmStatic
    fun savePlacement(prefs: SharedPreferences, sizeKey: String) {
        // A copy is written back, as the set that getStringSet returns must not be changed.
        val sizes = HashSet(prefs.getStringSet("pref_placements", emptySet()).orEmpty())
        if (sizes.add(sizeKey)) prefs.edit().putStringSet("pref_placements", sizes).apply()
    }

    /** Adds [flag] to the saved usage flags (64: the app-open ad is used). */
    @JvmStatic
    fun applyFlags(prefs: SharedPreferences, flag: Int) {
        val flags = prefs.getInt("pref_flags", 0)
        // Writes only when a bit of flag is not saved yet.
        if (flags and flag != flag) prefs.edit().putInt("pref_flags", flags or flag).apply()
    }

    /** The time of the first start of the SDK in this app, saved at that start. */
    @JvmStatic
    fun firstStartTime(prefs: SharedPreferences): Long {
        val time = prefs.getLong("pref_first_start", 0L)
        // 0 means no start saved yet: this call saves the current time.
        if (time > 0L) return time
        val now = System.currentTimeMillis()
        prefs.edit().putLong("pref_first_start", now).apply()
        return now
    }
}
