/*
 * Returns a click handler that, given credentials, builds the episode URL (extension defaults to
 * "mp4") and starts, pauses or resumes the download by state; with null credentials it does
 * nothing.
 */
package com.galrolin.iptv

// Download button: starts, pauses or resumes the episode download depending on its state
fun DownloadAction(
    creds: CredStore.Creds?,
    episode: SeriesEpisode,
    dlState: String,
    ctx: android.content.Context,
    dlId: String,
    show: SeriesStream,
    activeSeason: String,
    epTitle: String
) = {
    creds?.let { c ->
        val url = c.seriesUrl(episode.id, episode.containerExtension ?: "mp4")
        // A "done" state, or any other unlisted string, does nothing.
        when (dlState) {
            "idle", "error" -> VodDownloader.start(ctx, dlId, "${show.name} S${activeSeason}E${episode.episodeNum} - $epTitle", url, episode.containerExtension ?: "mp4")
            "running" -> VodDownloader.pause(dlId)
            "paused" -> VodDownloader.resume(ctx, dlId)
            "done" -> Unit
        }
    }
}
