package com.galrolin.iptv

// Builds the playlist of the active season and starts playback at the given index
fun PlaySeriesAction(
    creds: CredStore.Creds?,
    playlist: List<SeriesEpisode>,
    onPlaySeries: (List<VodPlayback>, Int) -> Unit,
    idx: Int,
    show: SeriesStream,
    activeSeason: String
) = {
    creds?.let { c ->
        val items = playlist.map { e ->
            VodPlayback(
                url = c.seriesUrl(e.id, e.containerExtension ?: "mp4"),
                title = e.title ?: "${show.name} S${activeSeason}E${e.episodeNum}",
                resumeKey = "series:${e.id}"
            )
        }
        // Items keep playlist order, so idx selects the same episode in both. With null creds,
        // nothing plays.
        onPlaySeries(items, idx)
    }
}
