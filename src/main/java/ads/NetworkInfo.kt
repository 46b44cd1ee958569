package ads

/**
 * Contains information about the ad network.
 */
class NetworkInfo internal constructor(
    /**
     * The name of ad network.
     */
    val name: String?,
    /**
     * The manager to access ad network plugin.
     */
    val manager: MediationManager,
    /**
     * The version of ad network plugin SDK.
     */
    val version: String?,
    /**
     * Status shows that network plugin is available.
     */
    val enabled: Boolean
)
