package ads

/**
 * The ad formats; [value] is the bit of the format in the enabled-types mask.
 */
enum class AdFormat(@JvmField val value: Int) {
    Banner(1),
    Interstitial(2),
    Rewarded(4),
    /**
     * None has value 0, so it never sets a bit in the mask.
     */
    None(0);

    val flag: Int get() = value
}
