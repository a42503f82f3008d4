package com.daldenix.sgdetector.data

/** Structured verdict of a glasses scan. */
data class DetectionResult(
    val glassesDetected: Boolean,
    val isSmartGlasses: Boolean,
    val model: String?,
    val confidence: Double,
    val reasoning: String,
    val productUrl: String?,
)
