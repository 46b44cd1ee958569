package com.velvovik.internal

/**
 * A part of the SDK that logs under its [name].
 */
internal interface AdRequestOwner {
    val name: String
}
