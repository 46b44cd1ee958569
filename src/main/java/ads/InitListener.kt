package ads

/**
 * Receives the result of the initialization of a mediation manager.
 */
interface InitListener {
    /**
     * Success is shown only by result.error being null.
     */
    fun onInitFinished(result: InitializationResult)
}
