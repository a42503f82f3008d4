/*
 * Keeps label content as lambdas with a RowScope receiver, the shape that button content slots
 * take, so callers pass them straight in instead of building the Text themselves.
 */
package com.daldenix.sgdetector.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.daldenix.sgdetector.ui.theme.SgAccent

object ScanScreenLabels {
  // Label of the camera permission TextButton
  internal val grantCameraAccessLabel: @Composable RowScope.() -> Unit = {
    Text("Grant camera access", color = SgAccent, fontWeight = FontWeight.Bold)
  }
}
