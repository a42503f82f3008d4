package com.daldenix.sgdetector.util

import android.graphics.Bitmap
import android.graphics.Matrix
import java.io.ByteArrayOutputStream

/**
 * Scales a bitmap down so its longest side is at most [MAX_DIMENSION] and encodes it as a
 * [JPEG_QUALITY] JPEG.
 */
object ImageCompressor {

    private const val MAX_DIMENSION = 900f
    private const val JPEG_QUALITY = 70

    fun compress(bitmap: Bitmap): ByteArray {
        val largestSide = maxOf(bitmap.width, bitmap.height)
        // Scale is only ever below 1, so small images keep their size. A 1800x1200 image gets 0.5
        // and becomes 900x600.
        val scale = if (largestSide > MAX_DIMENSION) MAX_DIMENSION / largestSide else 1f

        val toEncode = if (scale < 1f) {
            val matrix = Matrix().apply { postScale(scale, scale) }
            // The filter flag set to true smooths the downscale, and createBitmap returns a new
            // bitmap while the input stays untouched.
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } else {
            bitmap
        }

        // The quality setting is always 70 with no retry, so output size is not capped in bytes.
        return ByteArrayOutputStream().use { out ->
            toEncode.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
            out.toByteArray()
        }
    }
}
