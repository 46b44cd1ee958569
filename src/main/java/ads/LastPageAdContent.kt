package ads

/**
 * The content of the last-page ad, shown when no other ad can be.
 */
class LastPageAdContent(
    @JvmField val headline: String,
    @JvmField val adText: String,
    private val destinationUrl: String,
    @JvmField val imageUrl: String?,
    @JvmField val iconUrl: String?
) {
    /**
     * Read only through this getter; destinationUrl is not a public field.
     */
    fun getDestinationUrl() = destinationUrl
}
