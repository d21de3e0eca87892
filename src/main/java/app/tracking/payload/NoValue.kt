package app.tracking.payload

/**
 * Marks a path entry that adds nothing to EventPayload.toPathString.
 */
enum class NoValue { VALUE }
