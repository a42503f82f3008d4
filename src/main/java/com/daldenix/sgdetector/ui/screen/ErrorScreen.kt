/*
 * Shows a full-screen error view driven by the UiState and AppViewModel passed in, holding no
 * state of its own. The error type read from state supplies the icon, title and body text. The
 * user can leave in two ways: the header's back action calls goCamera, and the Try again pill
 * calls retry.
 */
package com.daldenix.sgdetector.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.daldenix.sgdetector.state.AppError
import com.daldenix.sgdetector.state.AppViewModel
import com.daldenix.sgdetector.state.UiState
import com.daldenix.sgdetector.ui.theme.SgAccent
import com.daldenix.sgdetector.ui.theme.SgBackground
import com.daldenix.sgdetector.ui.theme.SgTextPrimary
import com.daldenix.sgdetector.ui.theme.SgTextSecondary

@Composable
fun ErrorScreen(state: UiState, viewModel: AppViewModel) {
    // When the state carries no errorType, AppError.GENERIC is used instead, so the icon, title
    // and body below still have something to show.
    val err = state.errorType ?: AppError.GENERIC
    Column(Modifier.fillMaxSize()) {
        // The header title is the fixed text "Scan" for every error type. Back goes to the camera
        // rather than retrying.
        ScreenHeader(title = "Scan", onBack = { viewModel.goCamera() })
        // This column fills the space left under the header and centres its content both ways.
        Column(
            Modifier.fillMaxSize().padding(30.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // The icon is drawn as 28sp text, so err.icon is a text glyph placed in a 64dp circle.
            Box(
                Modifier.size(64.dp).clip(CircleShape).background(SgBackground),
                contentAlignment = Alignment.Center,
            ) { Text(err.icon, fontSize = 28.sp) }
            Spacer(Modifier.size(14.dp))
            Text(err.title, color = SgTextPrimary, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
            Spacer(Modifier.size(14.dp))
            // The 260dp cap makes long messages wrap into centred lines.
            Text(err.body, color = SgTextSecondary, fontSize = 13.sp, fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center, modifier = Modifier.widthIn(max = 260.dp))
            Spacer(Modifier.size(22.dp))
            // Clip and background come before clickable, so the touch feedback stays inside the
            // pill. Padding comes after it, so the padded area is also tappable.
            Box(
                Modifier.clip(RoundedCornerShape(50)).background(SgAccent)
                    .clickable { viewModel.retry() }
                    .padding(horizontal = 28.dp, vertical = 13.dp),
            ) { Text("Try again", color = Color.White, fontSize = 13.5.sp, fontWeight = FontWeight.Bold) }
        }
    }
}
