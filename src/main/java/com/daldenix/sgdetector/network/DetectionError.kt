package com.daldenix.sgdetector.network

/** Why a detection failed; `state/AppError.from` picks the message shown for each case. */
sealed class DetectionError(message: String, cause: Throwable? = null) : Exception(message, cause) {
    /**
     * An unknown host and a refused connection both count as no network.
     */
    class NoNetwork(cause: Throwable) : DetectionError("The API could not be reached", cause)
    class Timeout(cause: Throwable) : DetectionError("The API did not answer in time", cause)
    /**
     * Carries no cause, since it comes from a status code and not from an exception.
     */
    class RateLimited : DetectionError("The API answered 429: rate limit reached")
    /** Any other failure: an HTTP error status or a reply that can't be read. */
    class Failed(message: String, cause: Throwable? = null) : DetectionError(message, cause)
}
