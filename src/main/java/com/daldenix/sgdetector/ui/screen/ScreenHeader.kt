/*
 * Draws the top row of an overlay screen: an icon button that calls the given onBack, followed by
 * the title. The row holds no navigation of its own, so the caller decides where back leads, as
 * ResultScreen does with goBackFromResult.
 */
package com.daldenix.sgdetector.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.daldenix.sgdetector.R
import com.daldenix.sgdetector.ui.theme.SgTextPrimary

/** Top row of the overlay screens: a back control and the title. */
@Composable
fun ScreenHeader(title: String, onBack: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack) {
            // The Back content description is the text the UI tests find and click.
            Image(painterResource(R.drawable.ic_back), contentDescription = "Back")
        }
        Spacer(Modifier.size(6.dp))
        Text(title, color = SgTextPrimary, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
    }
}
