/*
 * Draws the verdict held in the current UiState, and defines small pieces that the history and
 * settings screens reuse. ResultScreen shows the photo, the headline and colour from verdictOf,
 * the model, the confidence, and the reasoning. When there is a product URL, it also shows a link
 * that hands the URL to the URI handler. Back calls goBackFromResult and Scan again calls
 * goCamera, so navigation stays in the view model. percent rounds to whole percent: 0.5 gives 50%
 * and 0.944 gives 94%.
 */
package com.daldenix.sgdetector.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

import com.daldenix.sgdetector.data.DetectionResult
import com.daldenix.sgdetector.state.AppViewModel
import com.daldenix.sgdetector.state.UiState
import com.daldenix.sgdetector.ui.rememberPhotoBitmap
import com.daldenix.sgdetector.ui.theme.SgAccent
import com.daldenix.sgdetector.ui.theme.SgDanger
import com.daldenix.sgdetector.ui.theme.SgPlaceholder
import com.daldenix.sgdetector.ui.theme.SgSuccess
import com.daldenix.sgdetector.ui.theme.SgTextPrimary
import com.daldenix.sgdetector.ui.theme.SgTextSecondary
import com.daldenix.sgdetector.ui.theme.SgWarning

@Composable
fun ResultScreen(state: UiState, viewModel: AppViewModel) {
    // Returns before any layout when the state has no result, so the screen stays blank instead of
    // failing on null.
    val result = state.result ?: return
    val (headline, color) = verdictOf(result)
    // Read during composition, because the click lambda below cannot read a composition local
    // itself.
    val uriHandler = LocalUriHandler.current
    Column(Modifier.fillMaxSize()) {
        // Back returns to the camera or to History, as state.resultOrigin says.
        ScreenHeader(title = "Result", onBack = { viewModel.goBackFromResult() })
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Uses state.imageData instead of anything in the result, so the placeholder shows
            // when the state holds no photo.
            PhotoThumbnail(state.imageData, 140.dp)
            Spacer(Modifier.size(18.dp))
            Text(headline, color = color, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
            result.model?.let {
                Spacer(Modifier.size(6.dp))
                Text(it, color = SgTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.size(6.dp))
            Text("Confidence ${percent(result.confidence)}", color = SgTextSecondary, fontSize = 13.sp,
                fontWeight = FontWeight.Medium)
            Spacer(Modifier.size(14.dp))
            Text(result.reasoning, color = SgTextPrimary, fontSize = 13.5.sp, textAlign = TextAlign.Center)
            // The URI handler starts an ACTION_VIEW intent with the URL, as the demo test checks.
            // With a null productUrl, the link and its spacer are left out.
            result.productUrl?.let { url ->
                Spacer(Modifier.size(14.dp))
                Text("View product", color = SgAccent, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.clickable { uriHandler.openUri(url) }.padding(8.dp))
            }
            Spacer(Modifier.size(22.dp))
            PillButton("Scan again") { viewModel.goCamera() }
        }
    }
}

/** The accent pill of the error screen's Try again, for the other screens' main actions. */
@Composable
internal fun PillButton(label: String, onClick: () -> Unit) {
    // RoundedCornerShape(50) is 50 percent, giving a full pill. Clip and background come before
    // clickable, so the ripple stays inside the pill. Padding comes after, so the whole pill is
    // the touch area.
    Box(
        Modifier.clip(RoundedCornerShape(50)).background(SgAccent)
            .clickable(onClick = onClick)
            .padding(horizontal = 28.dp, vertical = 13.dp),
    ) { Text(label, color = Color.White, fontSize = 13.5.sp, fontWeight = FontWeight.Bold) }
}

/** The photo, or the placeholder box of the analyzing screen when there is none. */
@Composable
internal fun PhotoThumbnail(bytes: ByteArray?, size: Dp) {
    // A null bitmap, whether from null bytes or from whatever rememberPhotoBitmap cannot turn into
    // an image, falls to the placeholder box.
    val bitmap = rememberPhotoBitmap(bytes)
    // The corner radius scales with the size: 140.dp gives 17.5.dp corners and 56.dp gives 7.dp.
    val modifier = Modifier.size(size).clip(RoundedCornerShape(size / 8))
    if (bitmap != null) {
        Image(bitmap = bitmap, contentDescription = "Photo", modifier = modifier, contentScale = ContentScale.Crop)
    } else {
        Box(modifier.background(SgPlaceholder))
    }
}

/** Headline and colour of a verdict, shared by the result screen and the history list. */
internal fun verdictOf(result: DetectionResult): Pair<String, Color> = when {
    // Order matters. isSmartGlasses wins even when glassesDetected is false, so a contradictory
    // verdict still reads as smart glasses. Only when both are false does the else branch apply.
    result.isSmartGlasses -> "Smart glasses detected" to SgDanger
    result.glassesDetected -> "Regular glasses" to SgSuccess
    else -> "No glasses found" to SgWarning
}

/** Confidence is on a 0 to 1 scale; shown as a whole percentage. */
internal fun percent(confidence: Double): String = "${(confidence * 100).roundToInt()}%"
