/*
 * Shared Compose helpers: one decodes image bytes into a bitmap, cached per byte-array instance,
 * so a new array with equal content decodes again, and null input or a failed decode gives null;
 * the other draws a dashed rounded outline over the area the caller's modifier leaves.
 */
package com.daldenix.sgdetector.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.daldenix.sgdetector.ui.theme.SgCardBorder

/** Decodes image bytes into a Compose [ImageBitmap]; null when absent or undecodable. */
@Composable
fun rememberPhotoBitmap(bytes: ByteArray?): ImageBitmap? =
    remember(bytes) { bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() } }

/** Draws a dashed rounded-rect outline filling the available bounds. */
@Composable
fun DashedRoundedBorder(
    cornerRadius: Dp,
    modifier: Modifier = Modifier,
    color: Color = SgCardBorder,
    strokeWidth: Dp = 2.dp,
) {
    // fillMaxSize is chained after the caller's modifier, so the outline takes whatever bounds
    // that modifier leaves.
    Canvas(modifier.fillMaxSize()) {
        // The dash intervals are 12 px on and 12 px off with phase 0, in raw pixels rather than
        // dp.
        val dashedStroke = Stroke(
            width = strokeWidth.toPx(),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 12f), 0f),
        )
        // The stroke is centred on the bounds edge, so half of a 2.dp line lies outside the canvas
        // area.
        drawRoundRect(
            color = color,
            cornerRadius = CornerRadius(cornerRadius.toPx()),
            style = dashedStroke,
        )
    }
}
