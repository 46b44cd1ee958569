package ads

/**
 * Thrown when a network adapter cannot serve an ad format.
 */
class UnsupportedFormatException(message: String) : Exception(message)
