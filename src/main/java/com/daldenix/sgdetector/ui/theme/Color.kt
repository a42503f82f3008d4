/*
 * Defines the app's palette as ARGB constants; Theme.kt maps most of them into the Material color
 * scheme.
 */
package com.daldenix.sgdetector.ui.theme

import androidx.compose.ui.graphics.Color

val SgBackground = Color(0xFFF7F6F2)
val SgPlaceholder = Color(0xFFEFEEE9)
val SgAccent = Color(0xFF5B54E8)
val SgTextPrimary = Color(0xFF1F2430)
val SgTextSecondary = Color(0xFF6B7280)
val SgSuccess = Color(0xFF2FA96B)
val SgWarning = Color(0xFFD99A3D)
val SgDanger = Color(0xFFD5453A)
/**
 * Alpha 0x12 is the only non-opaque value here, so borders tint whatever lies beneath.
 */
val SgCardBorder = Color(0x12000000)      // ~7% black
val SgSurface = Color(0xFFFFFFFF)
