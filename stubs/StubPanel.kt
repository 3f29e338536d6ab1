// Stand-in for the IPTV panel, which can't be had here: a catalog file's player API and episode files on loopback.
package com.galrolin.iptv.stubs

import com.sun.net.httpserver.*
import org.json.JSONObject
import java.io.File
import java.net.*
import java.util.concurrent.Executors

/**
 * Serves a JSON catalog's categories, series and episodes over loopback HTTP once its username and
 * password match, taken from the query or the /series/ path, and streams generated episode bytes
 * in 4096-byte chunks from the Range header's digits.
 */
class StubPanel(catalog: File, port: Int = 0) {
    private val cat = JSONObject(catalog.readText())
    val username = cat.getString("username")
    val password = cat.getString("password")
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val address = "http://${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/") { ex -> try { serve(ex) } finally { ex.close() } }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    fun stop() = server.stop(0)

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.path.split("/")
        val q = ex.requestURI.query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        val login = if (path[1] == "series") path.subList(2, 4) else listOf(q["username"], q["password"])
        if (login != listOf(username, password)) return ex.sendResponseHeaders(401, -1)
        val body = when (q["action"]) {
            "get_series_categories" -> cat.getJSONArray("categories")
            "get_series" -> cat.getJSONArray("series")
            "get_series_info" -> JSONObject().put("episodes", cat.getJSONObject("episodes").getJSONObject(q["series_id"]!!))
            else -> return file(ex, path[4].substringBefore("."))
        }.toString().toByteArray()
        ex.sendResponseHeaders(200, body.size.toLong())
        ex.responseBody.write(body)
    }

    private fun file(ex: HttpExchange, id: String) {
        val all = bytes(id)
        val from = ex.requestHeaders.getFirst("Range")?.filter(Char::isDigit)?.toInt() ?: 0
        ex.sendResponseHeaders(if (from > 0) 206 else 200, all.size - from.toLong())
        // In small pieces with pauses, so that a download can be seen running and paused.
        for (i in from until all.size step 4096) {
            ex.responseBody.write(all, i, minOf(4096, all.size - i))
            Thread.sleep(10)
        }
    }

    companion object {
        /** An episode's file: id × 128 bytes made from the id. */
        fun bytes(id: String) = ByteArray(id.toInt() * 128) { (it * 7 + id.hashCode()).toByte() }
    }
}
