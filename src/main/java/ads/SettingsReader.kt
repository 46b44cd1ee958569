package ads

/**
 * The global settings of the mediation, see [ads.android.Ads.settings].
 */
interface SettingsReader {
    var isMuted: Boolean

    /** Seconds between banner refreshes, 0 turns refresh off. */
    var bannerRefreshInterval: Int

    /** Seconds between interstitial impressions. */
    var interstitialInterval: Int

    /** Seconds without ads after the first start of the app, set by the server. */
    val trialAdFreeInterval: Int

    fun restartInterstitialTimer()

    /**
     * A global switch, separate from each manager's per-format setEnabled.
     */
    var isEnabled: Boolean

    /** 0 undefined, 1 accepted, 2 denied. */
    var gdprConsent: Int

    /** 0 undefined, 1 opted out of sale, 2 opted in. */
    var ccpaConsent: Int

    /** IAB TCF consent of the vendor [id]: 0 undefined, 1 given, 2 denied. */
    fun getVendorConsentStatus(id: Int): Int

    /** Google additional consent of the provider [id]: 0 undefined, 1 given, 2 denied. */
    fun getAdditionalConsentStatus(id: Int): Int

    /** 0 undefined, 1 children, 2 not children. */
    var taggedAudience: Int

    var debugVerboseLogs: Boolean

    /**
     * A read-only set, so a change means assigning a new set.
     */
    var testDeviceIds: Set<String>

    /** 5 is manual loading; other values load automatically. */
    var loadingMode: Int

    /**
     * Only another name for loadingMode, so the two always read the same value.
     */
    val mode: Int get() = loadingMode

    /** Whether an interstitial may be shown when a rewarded ad is not ready. */
    fun allowInterstitialForRewarded(): Boolean

    fun setAllowInterstitialForRewarded(allow: Boolean)
}
