/*
 * Supplies three fixed detection results for demo mode, one for each non-error demo choice: smart
 * glasses found, ordinary glasses found, and no glasses. They go through the same result and
 * history path as real scans. This lets them exercise the result screen's branches, including a
 * null model and a null product link, without a network request.
 */
package com.daldenix.sgdetector.state

import com.daldenix.sgdetector.data.DetectionResult

/** Canned results used by demo/test mode. */
object DemoData {
    val smart = DetectionResult(
        glassesDetected = true,
        isSmartGlasses = true,
        model = "Ray-Ban Meta (Wayfarer)",
        confidence = 0.94,
        reasoning = "Thickened temple housing, front-facing camera lens, and capture LED are visible near the hinge.",
        productUrl = "https://www.ray-ban.com/meta-glasses",
    )

    val notSmart = DetectionResult(
        glassesDetected = true,
        isSmartGlasses = false,
        model = "Standard acetate sunglasses",
        confidence = 0.90,
        reasoning = "Slim uniform temples with no lenses, vents, or electronics visible anywhere on the frame.",
        productUrl = null,
    )

    val noGlasses = DetectionResult(
        glassesDetected = false,
        isSmartGlasses = false,
        model = null,
        confidence = 0.81,
        reasoning = "No glasses could be located in the frame — try recentering the object and retaking the photo.",
        productUrl = null,
    )
}
