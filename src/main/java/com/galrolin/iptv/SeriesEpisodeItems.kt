/*
 * Draws one row of a season's episode list, showing a code such as S2E5, the title, a download
 * button and a play marker. Each call looks up the episode's download entry in VodDownloader.items
 * by a "series:" key. It maps that entry's status to one of five state strings, which set both the
 * button border and its label. Clicking the row plays the whole playlist from this episode's
 * position, and clicking the button hands the state and the episode data to DownloadAction.
 */
package com.galrolin.iptv

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class SeriesEpisodeItems(
    private val items: List<SeriesEpisode>,
    private val vm: MainViewModel,
    private val playlist: List<SeriesEpisode>,
    private val show: SeriesStream,
    private val activeSeason: String?,
    private val onPlaySeries: (List<SeriesEpisode>, Int) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val ep = items[index]
        val creds = vm.creds
        // The position is found by id in the full playlist rather than taken from the index into
        // items, and it is -1 when the episode is not in the playlist.
        val playIdx = playlist.indexOfFirst { it.id == ep.id }
        // Remembered per item so the focus styling survives recomposition; it sets the row
        // background, the row border and the play marker colour.
        var isFocused by remember { mutableStateOf(false) }
        val ctx = LocalContext.current
        // The same key is used to find the download entry and is passed to DownloadAction.
        val dlId = "series:${ep.id}"
        val dlItem = VodDownloader.items.firstOrNull { it.id == dlId }
        // No entry means idle, and any status other than complete, running or paused, including
        // unknown ones, is shown as error.
        val dlState = when {
            dlItem == null -> "idle"
            dlItem.status == "complete" -> "done"
            dlItem.status == "running" -> "running"
            dlItem.status == "paused" -> "paused"
            else -> "error"
        }
        // Falls back to the episode number, e.g. "Episode 5".
        val epTitle = ep.title ?: "Episode ${ep.episodeNum}"

        // Playback starts only when the view model holds credentials; otherwise the click does
        // nothing.
        Surface(
            onClick = { if (creds != null) onPlaySeries(playlist, playIdx) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 3.dp)
                .onFocusChanged { isFocused = it.isFocused },
            shape = RoundedCornerShape(10.dp),
            color = if (isFocused) Color(0xFF1A2238) else Color(0xFF10141F),
            border = if (isFocused) BorderStroke(2.dp, Color(0xFFFFC94D)) else null
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A missing season shows as ? and a missing episode number as -, so season 2
                // episode 5 reads S2E5 and a fully unknown episode reads S?E-.
                Text(
                    text = "S${activeSeason ?: "?"}E${ep.episodeNum ?: "-"}",
                    color = Color(0xFF55648A),
                    fontWeight = FontWeight.Bold,
                    fontSize = 13.sp,
                    modifier = Modifier.width(56.dp)
                )
                Text(
                    text = epTitle,
                    color = Color(0xFFE8EEFC),
                    fontSize = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                // Separate focus state so the download button highlights independently of the row.
                var dlFocused by remember { mutableStateOf(false) }
                // Download button: the border colour reflects the download state
                val dlBorderColor = when (dlState) {
                    "running", "paused" -> Color(0xFFFFC94D)
                    "done" -> Color(0xFF6FCF9F)
                    else -> Color(0xFF3A4666)
                }
                // DownloadAction is built from the current state and invoked at once, with ?
                // passed as the season when none is active.
                Surface(
                    onClick = {
                        DownloadAction(creds, ep, dlState, ctx, dlId, show, activeSeason ?: "?", epTitle)()
                    },
                    modifier = Modifier.onFocusChanged { dlFocused = it.isFocused },
                    shape = RoundedCornerShape(8.dp),
                    color = if (dlFocused) Color(0xFF1A2238) else Color(0xFF0B0E14),
                    border = BorderStroke(1.dp, dlBorderColor)
                ) {
                    // Also receives the raw entry, which is null in the idle state.
                    DownloadStateLabel(
                        dlState = dlState,
                        dl = dlItem
                    )
                }
                Spacer(Modifier.width(10.dp))
                // The play marker follows the row focus, using the same accent colour as the
                // focused row border.
                Text(
                    text = "▶",
                    color = if (isFocused) Color(0xFFFFC94D) else Color(0xFF8FA3C8),
                    fontSize = 14.sp
                )
            }
        }
    }
}
