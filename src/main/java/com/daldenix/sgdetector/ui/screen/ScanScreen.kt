/*
 * Lets the user take a photo for a scan, asking for the camera permission first when it is
 * missing. granted starts from the current permission check and is then updated only by the
 * permission launcher's callback. While granted is true, the dashed capture area launches a
 * preview capture. Otherwise a button requests the permission. A captured bitmap goes to
 * handleCapturedImage, which handles the rest of the scan. The Demo mode button opens the demo
 * sheet through the view model in either permission state.
 */
package com.daldenix.sgdetector.ui.screen

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat

import com.daldenix.sgdetector.R
import com.daldenix.sgdetector.state.AppViewModel
import com.daldenix.sgdetector.ui.DashedRoundedBorder
import com.daldenix.sgdetector.ui.theme.SgSurface
import com.daldenix.sgdetector.ui.theme.SgTextPrimary
import com.daldenix.sgdetector.ui.theme.SgTextSecondary

/** The Scan tab. */
@Composable
fun ScanScreen(viewModel: AppViewModel) {
    val context = LocalContext.current
    // The check runs once, when this composable enters composition. After that, only the launcher
    // callback below changes granted.
    var granted by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED,
        )
    }
    // A denial sets granted to false again, so the request button stays on screen.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted = it }
    // A cancelled capture gives no bitmap and changes nothing.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        bitmap?.let { viewModel.handleCapturedImage(it) }
    }

    Column(
        Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Scan glasses", color = SgTextPrimary, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.size(6.dp))
        Text(
            "Photograph a pair of glasses to find out whether they are smart glasses.",
            color = SgTextSecondary, fontSize = 13.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center,
        )
        Spacer(Modifier.size(24.dp))
        if (granted) {
            // TakePicturePreview takes no input, hence launch(null). Its result arrives as a
            // Bitmap in memory, not a file.
            Box(
                Modifier.fillMaxWidth().height(260.dp).clip(RoundedCornerShape(22.dp)).background(SgSurface)
                    .clickable { camera.launch(null) },
                contentAlignment = Alignment.Center,
            ) {
                // Drawn first inside the Box, so the icon and label Column sits on top of the
                // dashed outline.
                DashedRoundedBorder(cornerRadius = 22.dp)
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Image(painterResource(R.drawable.ic_glasses), contentDescription = null, Modifier.size(56.dp))
                    Spacer(Modifier.size(12.dp))
                    Text("Tap to take a photo", color = SgTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
            }
        } else {
            Text(
                "The camera is needed to photograph the glasses.",
                color = SgTextSecondary, fontSize = 13.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center,
            )
            Spacer(Modifier.size(8.dp))
            // content is passed by name as a ready-made composable lambda from ScanScreenLabels,
            // instead of a trailing lambda.
            TextButton(
                onClick = { permission.launch(Manifest.permission.CAMERA) },
                content = ScanScreenLabels.grantCameraAccessLabel,
            )
        }
        // weight(1f) takes the leftover height of the column, which pushes Demo mode to the
        // bottom.
        Spacer(Modifier.weight(1f))
        TextButton(onClick = { viewModel.openDemoSheet() }) {
            Text("Demo mode", color = SgTextSecondary, fontWeight = FontWeight.Bold)
        }
    }
}
