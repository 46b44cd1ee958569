package ads

/**
 * The result of the initialization of [manager]: [error] is null when it succeeded.
 */
class InitializationResult(
    @JvmField val error: String?,
    @JvmField val manager: MediationManager,
    @JvmField val countryCode: String?,
    @JvmField val isConsentRequired: Boolean
) {
    /**
     * The same value as error, so it is null on success.
     */
    val message: String? get() = error

    /**
     * Shows the manager by its app id only.
     */
    override fun toString() =
        "InitializationResult(error=$error, manager=${manager.getAppId()}, country=$countryCode, consentRequired=$isConsentRequired)"
}
