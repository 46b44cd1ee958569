package com.velvovik.internal.mediation

/**
 * Orders the units of a request.
 */
internal object BidComparators {
    /** Highest floor first; units with equal floors keep their config order. */
    @JvmField
    val descending = Comparator<Pair<UnitConfig, Float>> { a, b -> b.second.compareTo(a.second) }
}
