/*
 * Holds the login, the category and series lists, the opened series and its seasons as Compose
 * state, so the screen recomposes when any of them changes. load() and open() each fetch panel
 * JSON on a new thread and assign the parsed results to that state. open() clears the previous
 * series' seasons and selection before its fetch. load() must have set creds first, because every
 * request reads them.
 */
package com.galrolin.iptv

import androidx.compose.runtime.*
import androidx.lifecycle.ViewModel
import java.net.URL
import kotlin.concurrent.thread
import org.json.*

/** The login, the panel's series catalog loaded off the main thread, and what is picked in it. */
class MainViewModel : ViewModel() {
    var creds by mutableStateOf<CredStore.Creds?>(null)
    var categories by mutableStateOf(listOf<Pair<String, String>>())
    var series by mutableStateOf(listOf<SeriesStream>())
    var category by mutableStateOf<String?>(null)
    var show by mutableStateOf<SeriesStream?>(null)
    var seasons by mutableStateOf(mapOf<String, List<SeriesEpisode>>())
    // Compared by number with the season keys, so with keys 1 and 02 a selection of 2 picks 02,
    // and null picks the first key.
    val selectedSeason = mutableStateOf<Int?>(null)

    /** The season key that matches the selection by number, else the first. */
    val activeSeason get() = seasons.keys.firstOrNull { selectedSeason.value != null && it.toIntOrNull() == selectedSeason.value }
        ?: seasons.keys.firstOrNull()

    private fun api(action: String) =
        creds!!.run { URL("$server/player_api.php?username=$username&password=$password&action=$action").readText() }

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    private fun JSONObject.str(key: String) = if (isNull(key)) null else getString(key)

    // Any failure, such as a 401 for a wrong login, is swallowed, and the state stays as it was.
    private fun fetch(load: () -> Unit) = thread { runCatching(load) }

    fun load(c: CredStore.Creds?) {
        creds = c ?: return
        fetch {
            categories = JSONArray(api("get_series_categories")).objects()
                .map { it.getString("category_id") to it.getString("category_name") }
            series = JSONArray(api("get_series")).objects()
                .map { SeriesStream(it.getString("name"), it.getInt("series_id"), it.str("category_id")) }
        }
    }

    fun open(s: SeriesStream) {
        show = s
        seasons = emptyMap()
        selectedSeason.value = null
        fetch {
            val eps = JSONObject(api("get_series_info&series_id=${s.seriesId}")).getJSONObject("episodes")
            val loaded = eps.keys().asSequence().associateWith { key ->
                eps.getJSONArray(key).objects().map {
                    SeriesEpisode(it.getString("id"), it.str("episode_num")?.toInt(), it.str("title"), it.str("container_extension"))
                }
            }
            // Drops the result if another series was opened while this one loaded.
            if (show == s) seasons = loaded
        }
    }
}

data class SeriesStream(val name: String, val seriesId: Int, val categoryId: String?)

data class SeriesEpisode(val id: String, val episodeNum: Int?, val title: String?, val containerExtension: String?)

data class VodPlayback(val url: String, val title: String, val resumeKey: String)
