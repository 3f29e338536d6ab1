/*
 * Saves one panel login to the private preferences file creds and reads it back; Creds also turns
 * that login into an episode's file URL.
 */
package com.galrolin.iptv

import android.content.Context

/** Keeps the panel's address and login in the app's SharedPreferences. */
class CredStore(ctx: Context) {
    data class Creds(val server: String, val username: String, val password: String) {
        fun seriesUrl(id: String, ext: String) = "$server/series/$username/$password/$id.$ext"
    }

    private val prefs = ctx.getSharedPreferences("creds", Context.MODE_PRIVATE)

    fun save(c: Creds) =
        prefs.edit().putString("server", c.server).putString("username", c.username).putString("password", c.password).apply()

    /**
     * Gives null until a server is saved; a missing username or password then reads as empty.
     */
    fun load() = prefs.getString("server", null)?.let { Creds(it, prefs.getString("username", "")!!, prefs.getString("password", "")!!) }
}
