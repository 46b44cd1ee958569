package ads

/**
 * Receives the load results of interstitial and rewarded ads of a manager.
 */
interface AdListener {
    fun onAdLoaded(type: AdFormat)

    /**
     * Here the error is plain text, while AdRequest gets an AdError.
     */
    fun onAdFailedToLoad(type: AdFormat, error: String)
}
