/*
 * Names six screens; UiState.screen selects one, defaulting to CAMERA.
 */
package com.daldenix.sgdetector.state

enum class Screen { CAMERA, ANALYZING, RESULT, ERROR, HISTORY, SETTINGS }
