package com.velvovik.mediation

/**
 * A unit of a network in the mediation: the network's [name], the unit's [identifier] in it and
 * its [priority] level in the waterfall.
 */
interface NetworkInfo {
    val name: String

    val identifier: String

    val priority: Int

    /** Called each time the mediation has tried to create an agent for this unit. */
    fun onAgentCreated() {}
}
