package ads

/**
 * Interface definition for a callback to be invoked when an ad event occurs.
 * Includes the ability to provide ad revenue data for tracking revenue.
 */
interface AdRevenueListener : AdCallback {

    /**
     * Called when revenue of an ad is paid.
     */
    fun onAdRevenuePaid(ad: Ad)

}
