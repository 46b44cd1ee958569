package ads

/**
 * Describes one impression of an ad: where it came from and what it was paid.
 */
interface Ad {
    /**
     * The format that served this impression; its flag values are in AdFormat.
     */
    val adType: AdFormat
    /** The name of the ad network. */
    val network: String
    /** The unit id of the impression in the ad network. */
    val identifier: String
    /**
     * Nullable, unlike the other identifiers, so callers must check it.
     */
    val creativeIdentifier: String?
    /** 0 floor, 1 bid, 2 undisclosed. */
    val priceAccuracy: Int
    /** Revenue per thousand impressions, in USD. */
    val cpm: Double
    /** The number of impressions in this session. */
    val impressionDepth: Int
    /** Revenue of all impressions of the user, in USD. */
    val lifetimeRevenue: Double
    /** The version of the network adapter. */
    val versionInfo: String
}
