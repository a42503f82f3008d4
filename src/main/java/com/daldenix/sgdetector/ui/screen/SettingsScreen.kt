/*
 * Edits the detection prompt held in the view model's UI state. Each keystroke goes to
 * updateDraft, and the field shows state.promptDraft back, so the text lives in the view model,
 * not in the field. Save calls saveSettings and Reset to default calls resetPrompt. The restart
 * test shows that reset replaces only the draft, and that the saved prompt survives a new activity
 * and goes with the next scan. The saved mark follows state.settingsSaved.
 */
package com.daldenix.sgdetector.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldenix.sgdetector.state.AppViewModel
import com.daldenix.sgdetector.ui.theme.SgAccent
import com.daldenix.sgdetector.ui.theme.SgSuccess
import com.daldenix.sgdetector.ui.theme.SgTextPrimary
import com.daldenix.sgdetector.ui.theme.SgTextSecondary

/** Edits the detection prompt; only Save makes the draft the prompt of the next scan. */
@Composable
fun SettingsScreen(viewModel: AppViewModel) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp)) {
        Text("Settings", color = SgTextPrimary, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.size(16.dp))
        Text("Detection prompt", color = SgTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Text("This prompt is sent with each photo.", color = SgTextSecondary, fontSize = 13.sp)
        Spacer(Modifier.size(10.dp))
        // A controlled field: if updateDraft did not update promptDraft, typed text would vanish
        // on the next recomposition.
        OutlinedTextField(
            value = state.promptDraft,
            onValueChange = { viewModel.updateDraft(it) },
            modifier = Modifier.fillMaxWidth(),
            minLines = 6,
        )
        Spacer(Modifier.size(14.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            PillButton("Save") { viewModel.saveSettings() }
            TextButton(onClick = { viewModel.resetPrompt() }) {
                Text("Reset to default", color = SgAccent, fontWeight = FontWeight.Bold)
            }
            // Shown while settingsSaved is true. This screen never clears the flag itself.
            if (state.settingsSaved) {
                Text("✓ Saved", color = SgSuccess, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
