/*
 * Builds the app's whole UI from the view model's single UI state. The current screen picks which
 * tab screen is shown under the bottom bar. Analyzing, result and error screens are drawn
 * full-screen on top of it, and the bar is removed while they show. Tab clicks and back presses
 * call navigation methods on the view model, whose new state then recomposes this tree. The demo
 * sheet depends only on its own state flag, not on the screen.
 */
package com.daldenix.sgdetector.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daldenix.sgdetector.R
import com.daldenix.sgdetector.state.AppViewModel
import com.daldenix.sgdetector.state.Screen
import com.daldenix.sgdetector.ui.screen.AnalyzingScreen
import com.daldenix.sgdetector.ui.screen.DemoSheet
import com.daldenix.sgdetector.ui.screen.ErrorScreen
import com.daldenix.sgdetector.ui.screen.HistoryScreen
import com.daldenix.sgdetector.ui.screen.ResultScreen
import com.daldenix.sgdetector.ui.screen.ScanScreen
import com.daldenix.sgdetector.ui.screen.SettingsScreen
import com.daldenix.sgdetector.ui.theme.SgAccent
import com.daldenix.sgdetector.ui.theme.SgBackground
import com.daldenix.sgdetector.ui.theme.SgTextSecondary

/**
 * Top-level shell: hosts the tab screens (Camera/History/Settings) under a bottom
 * NavigationBar, and covers them with the analyzing/result/error screens, during which
 * the tab bar is hidden.
 */
@Composable
fun AppRoot(viewModel: AppViewModel = viewModel()) {
    // Collection pauses while the lifecycle is below STARTED, and the latest state is picked up
    // again on return.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val isOverlay = state.screen in overlayScreens
    // Any non-tab screen, including every overlay, maps to CAMERA. So during an overlay the scan
    // screen stays composed underneath, and the Scan tab is the one marked selected.
    val navScreen = when (state.screen) {
        Screen.HISTORY -> Screen.HISTORY
        Screen.SETTINGS -> Screen.SETTINGS
        else -> Screen.CAMERA
    }

    Box(Modifier.fillMaxSize().background(SgBackground)) {
        // Dropping the bottom bar during overlays changes the content padding, but the overlay Box
        // ignores it because it sits outside the Scaffold.
        Scaffold(
            bottomBar = { if (!isOverlay) SgNavigationBar(navScreen, viewModel) },
            containerColor = SgBackground,
        ) { padding ->
            Box(Modifier.padding(padding).fillMaxSize()) {
                when (navScreen) {
                    Screen.HISTORY -> HistoryScreen(viewModel)
                    Screen.SETTINGS -> SettingsScreen(viewModel)
                    else -> ScanScreen(viewModel)
                }
            }
        }

        // Drawn after the Scaffold inside the same Box, so it stacks on top, and its opaque
        // background hides the tab screen.
        if (isOverlay) {
            Box(Modifier.fillMaxSize().background(SgBackground)) {
                when (state.screen) {
                    Screen.ANALYZING -> AnalyzingScreen(state)
                    Screen.RESULT -> ResultScreen(state, viewModel)
                    Screen.ERROR -> ErrorScreen(state, viewModel)
                    else -> {}
                }
            }
            // Only composed while an overlay shows. From RESULT, back calls goBackFromResult; from
            // ANALYZING or ERROR it goes to the camera.
            BackHandler(enabled = true) {
                when (state.screen) {
                    Screen.RESULT -> viewModel.goBackFromResult()
                    else -> viewModel.goCamera()
                }
            }
        }
    }

    // Placed outside the Box, so it appears over tabs and overlays alike.
    if (state.showDemoSheet) DemoSheet(viewModel)
}

/**
 * A screen added here also needs a branch in the overlay `when`; otherwise it shows as a blank
 * background with no tab bar.
 */
private val overlayScreens = setOf(Screen.ANALYZING, Screen.RESULT, Screen.ERROR)

@Composable
private fun SgNavigationBar(current: Screen, viewModel: AppViewModel) {
    NavigationBar(containerColor = Color.White) {
        // Each item's selected flag compares against the mapped tab, so exactly one item is
        // highlighted.
        NavItem(R.drawable.ic_scan, "Scan", current == Screen.CAMERA) { viewModel.goCamera() }
        NavItem(R.drawable.ic_history, "History", current == Screen.HISTORY) { viewModel.goHistory() }
        NavItem(R.drawable.ic_settings, "Settings", current == Screen.SETTINGS) { viewModel.goSettings() }
    }
}

@Composable
private fun RowScope.NavItem(
    iconRes: Int,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The selected indicator uses the app background colour, and the accent colour marks the
    // chosen icon and label.
    NavigationBarItem(
        selected = selected,
        onClick = onClick,
        icon = { Icon(painterResource(iconRes), contentDescription = label) },
        label = { Text(label) },
        colors = NavigationBarItemDefaults.colors(
            selectedIconColor = SgAccent,
            selectedTextColor = SgAccent,
            indicatorColor = SgBackground,
            unselectedIconColor = SgTextSecondary,
            unselectedTextColor = SgTextSecondary,
        ),
    )
}
