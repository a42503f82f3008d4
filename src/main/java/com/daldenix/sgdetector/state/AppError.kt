/*
 * Maps failures from the scan pipeline to the icon, title and body text that the error screen
 * shows. Any throwable it does not recognise collapses to the generic entry.
 */
package com.daldenix.sgdetector.state

import com.daldenix.sgdetector.network.DetectionError

enum class AppError(val icon: String, val title: String, val body: String) {
    NETWORK("📡", "No connection", "We couldn't reach the Claude Vision API. Check your network and try again."),
    TIMEOUT("⏱", "Request timed out", "The analysis took too long to respond. This can happen on a slow connection."),
    RATE_LIMIT("🚦", "Rate limit reached", "You've hit the API's request limit for this minute. Wait a moment and try again."),
    GENERIC("⚠️", "Something went wrong", "The analysis could not be completed. Please try again.");

    companion object {
        /**
         * Matches by type, so a DetectionError subtype not listed here, or any other Throwable,
         * falls through to GENERIC.
         */
        fun from(error: Throwable): AppError = when (error) {
            is DetectionError.NoNetwork -> NETWORK
            is DetectionError.Timeout -> TIMEOUT
            is DetectionError.RateLimited -> RATE_LIMIT
            else -> GENERIC
        }
    }
}
