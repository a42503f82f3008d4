/*
 * Holds one immutable UI snapshot; every field has a default, so UiState() starts on CAMERA with
 * nothing loaded.
 */
package com.daldenix.sgdetector.state

import com.daldenix.sgdetector.data.DetectionResult

/**
 * Because imageData is an array, the generated equals and hashCode compare it by reference, not by
 * content.
 */
data class UiState(
    val screen: Screen         = Screen.CAMERA,
    val imageData: ByteArray?  = null,
    val result: DetectionResult? = null,
    val errorType: AppError?   = null,
    val showDemoSheet: Boolean = false,
    val promptDraft: String    = "",      // live prompt being edited
    val settingsSaved: Boolean = false,
    val resultOrigin: ResultOrigin = ResultOrigin.CAMERA,
)
