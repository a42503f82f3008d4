/*
 * Shows a bottom sheet of simulated outcomes, one row per DemoKind, and passes the choice to the
 * view model. Dismissing the sheet calls closeDemoSheet, and tapping a row calls simulate with
 * that kind. The sheet keeps no state of its own beyond the sheet state. demoLabel gives each kind
 * its row text. Its when has no else branch, so a new DemoKind must get a label before the code
 * compiles.
 */
package com.daldenix.sgdetector.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.daldenix.sgdetector.state.AppViewModel
import com.daldenix.sgdetector.state.DemoKind
import com.daldenix.sgdetector.ui.theme.SgSurface
import com.daldenix.sgdetector.ui.theme.SgTextPrimary
import com.daldenix.sgdetector.ui.theme.SgTextSecondary

/** Lists every simulated outcome; picking one runs it without the network. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DemoSheet(viewModel: AppViewModel) {
    // skipPartiallyExpanded opens the sheet fully, so every row shows without a drag.
    ModalBottomSheet(
        onDismissRequest = { viewModel.closeDemoSheet() },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = SgSurface,
    ) {
        Column(Modifier.padding(start = 24.dp, end = 24.dp, bottom = 24.dp)) {
            Text("Demo mode", color = SgTextPrimary, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
            Spacer(Modifier.size(4.dp))
            Text("Simulate an outcome without the network.", color = SgTextSecondary, fontSize = 13.sp)
            Spacer(Modifier.size(8.dp))
            // entries keeps declaration order, so the rows follow the order of DemoKind. In each
            // row, clickable comes before padding, so the padded area is tappable too.
            DemoKind.entries.forEach { kind ->
                Text(
                    demoLabel(kind), color = SgTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.fillMaxWidth().clickable { viewModel.simulate(kind) }.padding(vertical = 14.dp),
                )
            }
        }
    }
}

/**
 * Smart glasses, Regular glasses, No glasses and Rate limit are the texts the UI tests tap to pick
 * a demo.
 */
private fun demoLabel(kind: DemoKind): String = when (kind) {
    DemoKind.SMART -> "Smart glasses"
    DemoKind.NOT_SMART -> "Regular glasses"
    DemoKind.NO_GLASSES -> "No glasses"
    DemoKind.NETWORK -> "No connection"
    DemoKind.TIMEOUT -> "Timeout"
    DemoKind.RATE_LIMIT -> "Rate limit"
}
