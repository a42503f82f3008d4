/*
 * Lists the saved scans from the view model's history flow and opens one when tapped. An empty
 * list shows a hint. Otherwise a lazy list keyed by record id shows one HistoryRow per record.
 * Each row draws a thumbnail, the verdict from verdictOf, the model when present, and the
 * confidence and time. Tapping a row calls viewHistoryEntry with that record. The restart test
 * shows this opens the Result screen, whose Back returns here.
 */
package com.daldenix.sgdetector.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.text.DateFormat
import java.util.Date

import com.daldenix.sgdetector.data.ScanRecord
import com.daldenix.sgdetector.state.AppViewModel
import com.daldenix.sgdetector.ui.theme.SgCardBorder
import com.daldenix.sgdetector.ui.theme.SgSurface
import com.daldenix.sgdetector.ui.theme.SgTextPrimary
import com.daldenix.sgdetector.ui.theme.SgTextSecondary

/** Saved scans in the view model's order (newest first); tapping one shows its result. */
@Composable
fun HistoryScreen(viewModel: AppViewModel) {
    // collectAsStateWithLifecycle stops collecting while the screen is below STARTED, and
    // recomposes on each new list.
    val history by viewModel.history.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize().padding(horizontal = 20.dp)) {
        Text(
            "History", color = SgTextPrimary, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold,
            modifier = Modifier.padding(vertical = 20.dp),
        )
        if (history.isEmpty()) {
            Text("No scans yet. Each scan you make is kept here.", color = SgTextSecondary, fontSize = 13.sp,
                fontWeight = FontWeight.Medium)
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Keying by id keeps each row tied to its record as newer scans are added above
                // it. LazyColumn rejects duplicate keys, so ids must be unique.
                items(history, key = { it.id }) { record ->
                    HistoryRow(record) { viewModel.viewHistoryEntry(record) }
                }
            }
        }
    }
}

@Composable
private fun HistoryRow(record: ScanRecord, onClick: () -> Unit) {
    // asResult gives the record the shape of a DetectionResult, so the list and the result screen
    // share one verdict mapping.
    val (verdict, color) = verdictOf(record.asResult)
    val shape = RoundedCornerShape(16.dp)
    Row(
        Modifier.fillMaxWidth().clip(shape).background(SgSurface).border(1.dp, SgCardBorder, shape)
            .clickable(onClick = onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PhotoThumbnail(record.imageData, 56.dp)
        Spacer(Modifier.size(12.dp))
        Column {
            Text(verdict, color = color, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            record.model?.let { Text(it, color = SgTextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium) }
            // Example: confidence 0.5 shows as 50%, followed by the timestamp (milliseconds since
            // the epoch) as a medium date and short time in the device locale.
            Text(
                "${percent(record.confidence)} · " +
                    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(record.timestamp)),
                color = SgTextSecondary, fontSize = 12.sp,
            )
        }
    }
}
