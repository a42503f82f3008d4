package com.daldenix.sgdetector

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.daldenix.sgdetector.ui.AppRoot
import com.daldenix.sgdetector.ui.theme.SGDetectorTheme

/** The app's only activity: the launcher, hosting the Compose UI. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme wraps AppRoot so every screen below it reads the same colours and type.
        setContent { SGDetectorTheme { AppRoot() } }
    }
}
