/*
 * Translates a Madex AdException into the agent's load or show failure callback, logging any
 * non-empty message first. A null error still reports a failure: load code 0 with no description,
 * or a bare Exception on show.
 */
package com.velvovik.adapters.madex

import com.velvovik.mediation.MediationAgent
import dortanex.tech.AdException

// Maps Madex AdException codes to mediation load errors
internal fun MediationAgent.handleLoadError(error: AdException?) {
    if (error == null) {
        onAdFailedToLoad(0)
    } else {
        if (error.message.isNotEmpty()) {
            log("Error message: ${error.message}")
        }
        // Codes 2 and 3 become load code 2, 4 becomes 3 without the description, 6 to 8 become 6,
        // and any other code, such as 5, becomes 0 with the description.
        when (error.code) {
            2,
            3,
            -> {
                onAdFailedToLoad(error.description, 2)
            }

            4 -> {
                onAdFailedToLoad(3)
            }

            6,
            7,
            8,
            -> {
                onAdFailedToLoad(error.description, 6)
            }

            else -> {
                onAdFailedToLoad(error.description, 0)
            }
        }
    }
}

// Maps Madex AdException codes to mediation show errors
internal fun MediationAgent.handleShowError(error: AdException?) {
    if (error == null) {
        onAdFailedToShow(Exception())
    } else {
        if (error.message.isNotEmpty()) {
            log("Error message: ${error.message}")
        }
        // Codes 2 to 4 are wrapped in an Error and all others in an Exception, both carrying the
        // description.
        when (error.code) {
            2,
            3,
            4,
            -> {
                onAdFailedToShow(Error(error.description))
            }

            else -> {
                onAdFailedToShow(Exception(error.description))
            }
        }
    }
}
