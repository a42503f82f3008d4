package com.daldenix.sgdetector.network

/**
 * Settings of the Claude Messages API call. The endpoint and the key are read at run time from a
 * JVM system property or an environment variable; no key is kept in code.
 */
object AnthropicConfig {
    const val MODEL = "claude-sonnet-5"
    /**
     * Sent as the anthropic-version header on every request.
     */
    const val API_VERSION = "2023-06-01"
    /**
     * Caps the reply length; a reply cut off before the closing brace cannot be parsed and becomes
     * DetectionError.Failed.
     */
    const val MAX_TOKENS = 1024
    /**
     * Only the read timeout can be changed, through ClaudeVisionClient's constructor; the connect
     * timeout is fixed.
     */
    const val CONNECT_TIMEOUT_MS = 15_000
    const val READ_TIMEOUT_MS = 60_000

    /** Base URL of the API; `/v1/messages` is appended. */
    val endpoint: String
        get() = setting("sgdetector.api.url", "SGDETECTOR_API_URL") ?: "https://api.anthropic.com"

    /**
     * Empty when neither source is set; post still sends it as the x-api-key header.
     */
    val apiKey: String
        get() = setting("sgdetector.api.key", "ANTHROPIC_API_KEY") ?: ""

    /**
     * The system property wins over the environment variable. A blank value counts as unset, so
     * the next source or the caller's default applies.
     */
    private fun setting(property: String, variable: String): String? =
        System.getProperty(property)?.takeIf { it.isNotBlank() }
            ?: System.getenv(variable)?.takeIf { it.isNotBlank() }

    /** Asks for the fields of DetectionResult as one JSON object; ClaudeVisionClient reads it. */
    const val DEFAULT_PROMPT =
        "Look at this photo for a pair of glasses. Decide whether glasses are present and whether " +
            "they are smart glasses (a camera lens, a capture LED, speakers or thickened temples " +
            "housing electronics), and if so which make and model.\n\n" +
            "Answer with only a JSON object, no other text, with exactly these keys: " +
            "\"glasses_detected\" (true or false), \"is_smart_glasses\" (true or false), " +
            "\"model\" (make and model as a string, or null), \"confidence\" (a number from 0 to 1), " +
            "\"reasoning\" (one or two sentences on what you saw), \"product_url\" (the official " +
            "product page of the smart glasses as a string, or null)."
}
