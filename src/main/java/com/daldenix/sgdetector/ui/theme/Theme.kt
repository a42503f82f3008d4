/*
 * Wraps content in MaterialTheme with one fixed light scheme built from the Sg colors and the
 * shared Typography, with no dark or dynamic variant.
 */
package com.daldenix.sgdetector.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * surfaceVariant reuses the background color, so variant surfaces blend with the page instead of
 * standing out.
 */
private val SgColorScheme = lightColorScheme(
    primary = SgAccent,
    onPrimary = Color.White,
    background = SgBackground,
    onBackground = SgTextPrimary,
    surface = SgSurface,
    onSurface = SgTextPrimary,
    surfaceVariant = SgBackground,
    onSurfaceVariant = SgTextSecondary,
    error = SgDanger,
    outline = SgTextSecondary
)

@Composable
fun SGDetectorTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = SgColorScheme,
        typography = Typography,
        content = content
    )
}
