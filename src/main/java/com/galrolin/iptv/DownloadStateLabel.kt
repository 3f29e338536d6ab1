/*
 * Draws a colored one-glyph status for a download, choosing the text and the color separately from
 * the same state string.
 */
package com.galrolin.iptv

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable fun DownloadStateLabel(dlState: String, dl: DownloadItem?) {
    // Progress is a fraction, so 0.427 shows as 42% after truncation; a missing item shows 0%, and
    // any unlisted state, "error" included, shows the warning sign.
    val label = when (dlState) {
        "idle"    -> "⬇"
        "running" -> "${((dl?.progress ?: 0f) * 100).toInt()}%"
        "paused"  -> "▶"
        "done"    -> "✓"
        else      -> "⚠"
    }
    // Unlisted states other than "error" get the idle color.
    val color = when (dlState) {
        "done"    -> Color(0xFF6FCF9F)
        "running" -> Color(0xFFFFC94D)
        "paused"  -> Color(0xFFFFC94D)
        "error"   -> Color(0xFFFF6B6B)
        else      -> Color(0xFF8FA3C8)
    }
    Text(label, fontSize = 14.sp, fontWeight = FontWeight.Bold, color = color,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp))
}
