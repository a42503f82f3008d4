/*
 * Shows a waiting view while a photo is analyzed: a dimmed thumbnail, a spinner and two status
 * lines, stacked and centred. Only the state's image data is read; it is turned into a bitmap, and
 * a plain placeholder of the same size stands in when that yields null.
 */
package com.daldenix.sgdetector.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.daldenix.sgdetector.state.UiState
import com.daldenix.sgdetector.ui.rememberPhotoBitmap
import com.daldenix.sgdetector.ui.theme.SgAccent
import com.daldenix.sgdetector.ui.theme.SgPlaceholder
import com.daldenix.sgdetector.ui.theme.SgTextPrimary
import com.daldenix.sgdetector.ui.theme.SgTextSecondary

@Composable
fun AnalyzingScreen(state: UiState) {
    val bitmap = rememberPhotoBitmap(state.imageData)

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Captured photo at reduced opacity
        Box(modifier = Modifier.alpha(0.5f), contentAlignment = Alignment.TopStart) {
            // The alpha on the enclosing Box dims both branches, so the placeholder fades the same
            // way as the photo.
            if (bitmap != null) {
                Image(
                    bitmap = bitmap, contentDescription = null,
                    modifier = Modifier.size(140.dp).clip(RoundedCornerShape(18.dp)),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // Same 140 dp size and 18 dp corner clip as the image, so the column keeps its
                // height and the spinner does not shift when there is no bitmap.
                Box(modifier = Modifier.size(140.dp).clip(RoundedCornerShape(18.dp)).background(SgPlaceholder))
            }
        }

        Spacer(Modifier.size(20.dp))

        // No progress value is passed, so this spins indefinitely while the screen is shown.
        CircularProgressIndicator(modifier = Modifier.size(36.dp), color = SgAccent, strokeWidth = 3.dp)

        Spacer(Modifier.size(20.dp))

        Text("Analyzing photo…", color = SgTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.size(6.dp))
        // Width is capped at 240 dp so this longer line wraps into a centred block instead of
        // spanning the screen.
        Text(
            "Sending image to Claude Vision for identification",
            color = SgTextSecondary, fontSize = 12.5.sp, fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center, modifier = Modifier.widthIn(max = 240.dp),
        )
    }
}
