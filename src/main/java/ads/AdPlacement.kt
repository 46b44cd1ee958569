package ads

import android.content.Context

/**
 * The size of a banner in dp; adaptive sizes follow the width of the screen.
 */
class AdPlacement(
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val isAdaptive: Boolean = false
) {

    fun heightDp() = height

    fun getWidthPixels(context: Context) = toPixels(context, width)

    fun getHeightPixels(context: Context) = toPixels(context, height)

    /** The standard size that this size shows as. */
    fun normalized(): AdPlacement = when {
        // Fixed sizes are returned unchanged, even when they match no standard size.
        !isAdaptive -> this
        // Height is checked first, so any adaptive size at least 250 tall becomes a medium
        // rectangle, whatever its width.
        height >= MEDIUM_RECTANGLE.height -> MEDIUM_RECTANGLE
        height >= LEADERBOARD.height && width >= LEADERBOARD.width -> LEADERBOARD
        else -> BANNER
    }

    override fun equals(other: Any?) = other is AdPlacement &&
            other.width == width && other.height == height && other.isAdaptive == isAdaptive

    /**
     * The adaptive flag takes the low bit, e.g. 320x50 gives 19940 fixed and 19941 adaptive.
     */
    override fun hashCode() = (width * 31 + height) * 2 + if (isAdaptive) 1 else 0

    override fun toString() = "(${width}x$height${if (isAdaptive) " adaptive" else ""})"

    companion object {
        @JvmField
        val BANNER = AdPlacement(320, 50)

        @JvmField
        val LEADERBOARD = AdPlacement(728, 90)

        @JvmField
        val MEDIUM_RECTANGLE = AdPlacement(300, 250)

        /** A banner as wide as the screen, at most as wide as a leaderboard. */
        @JvmStatic
        fun getAdaptiveBanner(context: Context): AdPlacement {
            val width = screenWidthDp(context).coerceAtMost(LEADERBOARD.width)
            // Keeps the 320:50 ratio in integer math, clamped to 50..90, e.g. width 400 gives
            // 20000 / 320 = 62.
            val height = (width * BANNER.height / BANNER.width).coerceIn(BANNER.height, LEADERBOARD.height)
            return AdPlacement(width, height, true)
        }

        /** The leaderboard on screens wide enough for it, otherwise the banner. */
        @JvmStatic
        fun getSmartBanner(context: Context) =
            if (screenWidthDp(context) >= LEADERBOARD.width) LEADERBOARD else BANNER

        private fun screenWidthDp(context: Context): Int {
            val metrics = context.resources.displayMetrics
            return (metrics.widthPixels / metrics.density).toInt()
        }

        /**
         * Adding 0.5 before truncating rounds to the nearest pixel, e.g. 50 dp at density 2.625
         * gives 131.
         */
        private fun toPixels(context: Context, dp: Int) =
            (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
