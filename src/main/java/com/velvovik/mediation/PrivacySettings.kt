package com.velvovik.mediation

/**
 * The user's privacy choices, for the networks.
 */
interface PrivacySettings {
    /** GDPR consent: 0 undefined, 1 accepted, 2 denied. */
    val gdpr: Int

    /** CCPA: 0 undefined, 1 opted out of sale, 2 opted in. */
    val ccpa: Int

    /** 0 undefined, 1 children, 2 not children. */
    val audience: Int
}
