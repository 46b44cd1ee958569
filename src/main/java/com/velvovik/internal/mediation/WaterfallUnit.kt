package com.velvovik.internal.mediation

import com.velvovik.mediation.AdUnit
import com.velvovik.mediation.NetworkInfo

/**
 * A waterfall unit whose agent is not created yet (status 1); [cpm] is its floor.
 */
internal class WaterfallUnit(info: NetworkInfo, floor: Double) : AdUnit(info.identifier, info) {

    /**
     * The floor is the unit's cpm for its whole life.
     */
    override val cpm = floor

    init {
        statusCode = 1
    }
}
