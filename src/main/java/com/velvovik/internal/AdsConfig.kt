package com.velvovik.internal

import com.velvovik.internal.mediation.MediationPlacement
import com.velvovik.internal.mediation.UnitConfig
import org.json.JSONArray
import org.json.JSONObject

/**
 * The configuration of a manager, read from JSON whose keys are the names of the fields. Fields
 * whose key is missing keep their defaults; [merge] lays another config's keys over these.
 */
class AdsConfig(json: JSONObject = JSONObject()) {

    /**
     * Every key read so far, known or not; merge reads from it, so unknown keys carry over too.
     */
    private val json = JSONObject()

    /**
     * These defaults hold whenever the JSON lacks the key.
     */
    var sessionLimit = 0
    var sessionId: String? = null
    var countryIso2: String? = null
    var countryIso3: String? = null
    var deviceId: String? = null
    var gender: String? = null
    var userLocation: String? = null
    var keywords: List<String>? = null
    var blockedIds: List<String>? = null
    var blockedCategories: List<String>? = null
    /** Analytics flags, see AnalyticsEvents.flags. */
    var flags = 4
    /** 0 to 100: the share of impressions not sent to the attribution SDK; -1 keeps it. */
    var impressionRevenueLevel = -1
    var tenjinKey: String? = null
    /** "gdpr" or "ccpa": the privacy rules of the user's region. */
    var privacyPolicy: String? = null
    /** Bits: 1 consent set by the server, 2 consent given, 4 audience set, 8 children. */
    var privacyFlags = 0
    /** 3 when the user allows ad tracking. */
    var trackingState = 0
    var bannerRefreshInterval = -1
    var interstitialInterval = -1
    var trialAdFreeInterval = -1
    var consentFlowMode = -1
    var crossMediationEnabled = true
    /**
     * Empty lists and arrays, never null, until the JSON names them.
     */
    var units: List<UnitConfig> = emptyList()
    var psvEndless = 0
    var placements: List<MediationPlacement> = emptyList()
    /** The floors of the units for banners, interstitials and rewarded ads, by unit index. */
    var floorsType0 = FloatArray(0)
    var floorsType1 = FloatArray(0)
    var floorsType2 = FloatArray(0)
    var adMobAppId: String? = null
    /** The unit of the app-open ad. */
    var unitID: String? = null
    /** The name of the waterfall, sent with analytics events. */
    var waterfall: String? = null
    /** True when this config may be applied from the cache without asking the server. */
    var remoteApplied = false

    /** Set once a manager has finished its initialization with this config. */
    var finished = false

    /**
     * Must stay after all the fields: Kotlin runs initializers in order, so placed earlier, the
     * defaults would overwrite what read sets.
     */
    init {
        read(json)
    }

    fun merge(other: AdsConfig) {
        // Reads the other config's JSON, not its fields, so fields assigned after it was built do
        // not carry over.
        read(other.json)
    }

    /**
     * Rebuilt from text, so callers get a deep copy and cannot change this config through it.
     */
    fun toJson(): JSONObject = JSONObject(json.toString())

    private fun read(from: JSONObject) {
        // Copied first and whole; a key already present takes the new value.
        for (key in from.keys()) json.put(key, from.get(key))
        with(from) {
            // A value of the wrong type throws JSONException out of the constructor or merge.
            if (has("sessionLimit")) sessionLimit = getInt("sessionLimit")
            if (has("sessionId")) sessionId = getString("sessionId")
            if (has("countryIso2")) countryIso2 = getString("countryIso2")
            if (has("countryIso3")) countryIso3 = getString("countryIso3")
            if (has("deviceId")) deviceId = getString("deviceId")
            if (has("gender")) gender = getString("gender")
            if (has("userLocation")) userLocation = getString("userLocation")
            if (has("keywords")) keywords = strings(getJSONArray("keywords"))
            if (has("blockedIds")) blockedIds = strings(getJSONArray("blockedIds"))
            if (has("blockedCategories")) blockedCategories = strings(getJSONArray("blockedCategories"))
            if (has("flags")) flags = getInt("flags")
            if (has("impressionRevenueLevel")) impressionRevenueLevel = getInt("impressionRevenueLevel")
            if (has("tenjinKey")) tenjinKey = getString("tenjinKey")
            if (has("privacyPolicy")) privacyPolicy = getString("privacyPolicy")
            if (has("privacyFlags")) privacyFlags = getInt("privacyFlags")
            if (has("trackingState")) trackingState = getInt("trackingState")
            if (has("bannerRefreshInterval")) bannerRefreshInterval = getInt("bannerRefreshInterval")
            if (has("interstitialInterval")) interstitialInterval = getInt("interstitialInterval")
            if (has("trialAdFreeInterval")) trialAdFreeInterval = getInt("trialAdFreeInterval")
            if (has("consentFlowMode")) consentFlowMode = getInt("consentFlowMode")
            if (has("crossMediationEnabled")) crossMediationEnabled = getBoolean("crossMediationEnabled")
            // Each list replaces the previous one whole; merge never combines entries.
            if (has("units")) units = objects(getJSONArray("units")).map(UnitConfig::fromJson)
            if (has("psvEndless")) psvEndless = getInt("psvEndless")
            if (has("placements")) placements = objects(getJSONArray("placements")).map(MediationPlacement::fromJson)
            if (has("floorsType0")) floorsType0 = floats(getJSONArray("floorsType0"))
            if (has("floorsType1")) floorsType1 = floats(getJSONArray("floorsType1"))
            if (has("floorsType2")) floorsType2 = floats(getJSONArray("floorsType2"))
            if (has("adMobAppId")) adMobAppId = getString("adMobAppId")
            if (has("unitID")) unitID = getString("unitID")
            if (has("waterfall")) waterfall = getString("waterfall")
            if (has("remoteApplied")) remoteApplied = getBoolean("remoteApplied")
        }
    }

    private fun strings(array: JSONArray) = List(array.length()) { array.getString(it) }

    private fun objects(array: JSONArray) = List(array.length()) { array.getJSONObject(it) }

    /**
     * Doubles are narrowed to float, exact only to about seven significant digits.
     */
    private fun floats(array: JSONArray) = FloatArray(array.length()) { array.getDouble(it).toFloat() }
}
