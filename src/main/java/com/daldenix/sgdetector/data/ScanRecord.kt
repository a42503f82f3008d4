/*
 * Holds one stored scan: an optional photo, a timestamp and the verdict fields of a detection.
 */
package com.daldenix.sgdetector.data

/** One persisted scan: the photo plus the verdict. */
data class ScanRecord(
    val id: Long = 0,
    val timestamp: Long,
    val imageData: ByteArray?,
    val glassesDetected: Boolean,
    val isSmartGlasses: Boolean,
    val model: String?,
    val confidence: Double,
    val reasoning: String,
    val productUrl: String?,
) {
    /**
     * Rebuilds the verdict alone, dropping id, timestamp and photo.
     */
    val asResult: DetectionResult
        get() = DetectionResult(
            glassesDetected, isSmartGlasses, model, confidence, reasoning, productUrl)
}
