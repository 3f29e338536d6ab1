/*
 * Saves any login passed as intent extras, starts the catalog load from the stored login and shows
 * the series screen.
 */
package com.galrolin.iptv

import android.os.Bundle
import androidx.activity.*
import androidx.activity.compose.setContent

/** The start: keeps the intent's login, loads the catalog, shows the series screen. */
class MainActivity : ComponentActivity() {
    private val vm: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val store = CredStore(this)
        intent.getStringExtra("server")?.let {
            store.save(CredStore.Creds(it, intent.getStringExtra("username").orEmpty(), intent.getStringExtra("password").orEmpty()))
        }
        // Saving first lets load() see fresh extras, and a retained view model that already has a
        // login is not loaded again.
        if (vm.creds == null) vm.load(store.load())
        setContent { SeriesScreen(vm) }
    }
}
