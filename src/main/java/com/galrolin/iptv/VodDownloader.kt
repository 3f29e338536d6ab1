/*
 * Keeps a shared list of downloads and runs each transfer on its own thread, appending to a file
 * in the app's external files folder. Each transfer claims its item with a fresh token. pause
 * clears the token and resume claims the item anew, and a thread that no longer holds the token
 * stops at its next read. A resumed transfer continues from the file's current length.
 */
package com.galrolin.iptv

import android.content.Context
import androidx.compose.runtime.*
import java.io.*
import java.net.URL
import kotlin.concurrent.thread

/** One download; its status and progress are Compose state. */
class DownloadItem(val id: String, val url: String, val file: File) {
    var status by mutableStateOf("running")
    var progress by mutableFloatStateOf(0f)
    /** The transfer that may write; none while paused. */
    @Volatile var worker: Any? = null
}

/** Downloads over HTTP into the app's files, resuming from the bytes written with a Range request. */
object VodDownloader {
    val items = mutableStateListOf<DownloadItem>()

    fun start(ctx: Context, id: String, title: String, url: String, ext: String) {
        val item = DownloadItem(id, url, File(ctx.getExternalFilesDir(null), "$title.$ext"))
        // Starting again always begins from an empty file and replaces any entry with the same id.
        item.file.delete()
        items.removeAll { it.id == id }
        items += item
        transfer(item)
    }

    fun pause(id: String) = items.firstOrNull { it.id == id }?.let { it.worker = null; it.status = "paused" }

    fun resume(ctx: Context, id: String) = items.firstOrNull { it.id == id }?.let(::transfer)

    private fun transfer(item: DownloadItem) {
        val token = Any()
        item.worker = token
        item.status = "running"
        thread {
            try {
                var done = synchronized(item) { item.file.length() }
                val con = URL(item.url).openConnection()
                con.setRequestProperty("Range", "bytes=$done-")
                // The server's length covers only the bytes after the range, so total adds what is
                // already on disk: 40960 written plus 48640 sent gives 89600.
                val total = done + con.contentLengthLong
                FileOutputStream(item.file, true).use { out ->
                    val buf = ByteArray(8192)
                    con.getInputStream().use { input ->
                        while (true) {
                            val n = input.read(buf)
                            // The token check and the write share the item's lock with the length
                            // read above, so a stopped transfer cannot append after a newer one
                            // has measured the file.
                            synchronized(item) {
                                if (item.worker !== token) return@thread
                                if (n < 0) return@thread run { item.status = if (done < total) "failed" else "complete" }
                                out.write(buf, 0, n)
                            }
                            done += n
                            item.progress = done.toFloat() / total
                        }
                    }
                }
            } catch (e: Exception) {
                // A paused or replaced transfer leaves the status alone.
                if (item.worker === token) item.status = "failed"
            }
        }
    }
}
