/*
 * Holds fixed tables of ad network names, SDK names and version strings, and checks names against
 * `AdsServices.mediationRegistry` to report which networks are available. No state is kept: every
 * call builds a fresh array, list or map. The `getSupportedNetworks` result follows the order of
 * `getNetworkNames`.
 */
package ads

import com.velvovik.internal.services.AdsServices

/**
 * Common registry of available ad network adapters.
 */
object NetworkRegistry {
    /**
     * The array is built anew on each call, so callers may change it without affecting later
     * calls; it holds empty-string slots between entries.
     */
    @JvmStatic
    internal fun getNetworkNames() = arrayOf(
        "AdMob", // GoogleAds SDK
        "Vungle", // LiftoffMonetize SDK
        "Kidoz",
        "Chartboost",
        "Unity", // UnityAds SDK
        "AppLovin",
        "SuperAwesome",
        "StartIO",
        "CASExchange",
        "Facebook", // AudienceNetwork SDK
        "InMobi",

        "DTExchange",
        "", // empty slot
        "PSVTarget", // CrossPromo SDK
        "IronSource",
        "Yandex", // YandexAds SDK
        "HyprMX",

        "", // empty slot
        "Smaato",
        "Bigo",
        "Ogury",
        "Madex",
        "LoopMe",
        "Mintegral",
        "Pangle"
    )

    @JvmStatic
    fun isSupported(network: String): Boolean {
        // Asks the registry directly, so a name missing from `getNetworkNames`, such as
        // "myTarget", can still be reported as supported.
        return AdsServices.mediationRegistry.isAvailable(network)
    }

    @JvmStatic
    fun getSupportedNetworks(): List<String> {
        // Only names from `getNetworkNames` can appear here, so "myTarget", though mapped below,
        // is never returned.
        return ArrayList<String>().apply {
            for (network in getNetworkNames()) {
                // Each name is checked separately; for example, if the registry reports only
                // "AdMob" and "Unity", the list is ["AdMob", "Unity"].
                if (AdsServices.mediationRegistry.isAvailable(network)) add(network)
            }
        }
    }

    /**
     * Maps a network name to its SDK name, for example "Vungle" to "LiftoffMonetize"; any name not
     * matched falls through to `else` and is returned unchanged.
     */
    @JvmStatic
    internal fun toSdkName(networkName: String) = when (networkName) {
        "AdMob" -> "GoogleAds"
        "Vungle" -> "LiftoffMonetize"
        "Kidoz" -> networkName
        "Chartboost" -> networkName
        "SuperAwesome" -> networkName
        "CASExchange" -> networkName
        "StartIO" -> networkName
        "Facebook" -> "AudienceNetwork"
        "PSVTarget" -> "CrossPromo"
        "myTarget" -> "MyTarget"
        "Unity" -> "UnityAds"
        "Yandex" -> "YandexAds"
        "InMobi" -> networkName
        "IronSource" -> networkName
        "AppLovin" -> networkName
        "Smaato" -> networkName
        "LoopMe" -> networkName
        "Pangle" -> networkName
        "DTExchange" -> networkName
        "HyprMX" -> networkName
        "Mintegral" -> networkName
        "Bigo" -> networkName
        "Madex" -> networkName
        "Ogury" -> networkName
        else -> networkName
    }

    @JvmStatic
    internal fun getSdkVersions(): HashMap<String, String> {
        // Keys are network names as used in `getNetworkNames`, not the SDK names from `toSdkName`.
        return hashMapOf(
            "AdMob" to "23.5.0.0",
            "Vungle" to "7.4.2.0",
            "Kidoz" to "9.1.2.0",
            "Chartboost" to "9.8.0.0",
            "Unity" to "4.12.4.0",
            "AppLovin" to "13.0.1.0",
            "SuperAwesome" to "9.4.0.0",
            "Facebook" to "6.18.0.0",
            "InMobi" to "10.7.8.0",
            "myTarget" to "5.20.1.0",
            "PSVTarget" to "3.9.7",
            "IronSource" to "8.4.0.0",
            "Yandex" to "27.6.0.1",
            "DTExchange" to "8.3.3.0",
            "Mintegral" to "16.8.81.0",
            "Pangle" to "6.3.0.4",
            "HyprMX" to "6.4.2.0",
            "Smaato" to "22.7.1.0",
            "StartIO" to "5.1.0.0",
            "Bigo" to "4.9.1.0",
            "Madex" to "1.5.6.0",
            "LoopMe" to "9.0.6.0",
            "Ogury" to "5.8.0.0",
            "CASExchange" to "3.9.7",
            "PSVTarget" to "3.9.7"
        )
    }
}
