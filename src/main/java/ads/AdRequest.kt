package ads

/**
 * Receives the load result of an ad that was requested directly, such as the app-open ad.
 */
interface AdRequest {
    fun onAdLoaded() {}

    /**
     * Must be implemented; onAdLoaded does nothing by default.
     */
    fun onAdFailedToLoad(error: AdError)
}
