package ads

/**
 * Describes listener for ad events passed by reference.
 */
interface AdCallback {

    /**
     * Called after an ad was shown.
     */
    fun onShown(ad: Ad) {}

    /**
     * Called after an ad failed to show.
     *
     * @param message The description of the error.
     */
    fun onShowFailed(message: String) {}

    /**
     * Called after a click on an ad.
     */
    fun onClicked() {}

    /**
     * Called after an ad has been closed.
     */
    fun onClosed() {}

    /**
     * Called after an ad has been completed.
     */
    fun onComplete()

}
