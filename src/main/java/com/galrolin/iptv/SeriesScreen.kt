/*
 * Draws one scrolling list: a category chooser, the category rows, the series of the chosen
 * category and, for an opened series, its season chooser and episode rows. Picking an episode
 * stores a playlist and index in local state, which swaps the whole list for VodPlayer until Back
 * clears it. The player steps through the playlist as each video completes.
 */
package com.galrolin.iptv

import android.widget.VideoView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.*
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.*
import androidx.compose.ui.viewinterop.AndroidView

/** Categories, series, and the opened series' seasons and episodes; or the player. */
@Composable
fun SeriesScreen(vm: MainViewModel) {
    var playing by remember { mutableStateOf<Pair<List<VodPlayback>, Int>?>(null) }
    // The early return hides the list entirely while something plays.
    playing?.let { (playlist, idx) -> return VodPlayer(playlist, idx) { playing = null } }
    LazyColumn(Modifier.fillMaxSize().background(Color(0xFF0B0E14)).padding(16.dp)) {
        item { with(SeriesCategoryItem(vm.category, { vm.category = it }, remember { FocusRequester() })) { invoke() } }
        items(vm.categories) { (id, name) -> CategoryItem(name, vm.category == id, { vm.category = id }) }
        // A null category shows every series; otherwise only those whose categoryId matches are
        // shown.
        items(vm.series.filter { vm.category == null || it.categoryId == vm.category }) {
            CategoryItem(it.name, vm.show == it, { vm.open(it) })
        }
        // The season part appears only after a series is opened and its seasons have loaded,
        // because activeSeason is null for an empty map.
        val show = vm.show ?: return@LazyColumn
        val season = vm.activeSeason ?: return@LazyColumn
        item { SeasonSelectorItem(vm.seasons.keys.toList(), vm.selectedSeason) }
        val episodes = vm.seasons.getValue(season)
        val rows = SeriesEpisodeItems(episodes, vm, episodes, show, season) { playlist, idx ->
            PlaySeriesAction(vm.creds, playlist, { items, i -> playing = items to i }, idx, show, season)()
        }
        items(episodes.size) { with(rows) { invoke(it) } }
    }
}

/** Plays the playlist from idx on, one item after another; Back returns to the list. */
@Composable
fun VodPlayer(playlist: List<VodPlayback>, start: Int, onBack: () -> Unit) {
    var idx by remember { mutableIntStateOf(start) }
    BackHandler(onBack = onBack)
    Column(Modifier.fillMaxSize().background(Color.Black)) {
        Text(playlist[idx].title, Modifier.padding(16.dp), Color.White, 16.sp, fontWeight = FontWeight.Bold)
        // The update block reads idx, so when the completion listener increments it the block runs
        // again and loads and starts the next URL; starting at index 1 of three items, items 1 and
        // 2 play and the last one ends playback.
        AndroidView({ VideoView(it) }) {
            it.setOnCompletionListener { if (idx + 1 < playlist.size) idx++ }
            it.setVideoPath(playlist[idx].url)
            it.start()
        }
    }
}

/** A selectable list entry in the style of the season chips. */
@Composable
fun CategoryItem(name: String, selected: Boolean, onClick: () -> Unit, focusRequester: FocusRequester = remember { FocusRequester() }) {
    // Selected entries get the gold fill that the tests' active() looks for, and they lose their
    // border.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp).focusRequester(focusRequester),
        shape = RoundedCornerShape(8.dp),
        color = if (selected) Color(0xFFFFC94D) else Color(0xFF141A2A),
        border = if (!selected) BorderStroke(1.dp, Color(0xFF232C42)) else null
    ) {
        Text(name, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            color = if (selected) Color.Black else Color.White,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
    }
}
