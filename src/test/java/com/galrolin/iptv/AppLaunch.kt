/*
 * Drives the app under Robolectric against StubPanel. It launches MainActivity with a login in its
 * intent, reads the Compose semantics tree for the texts on screen, clicks nodes by their text,
 * and waits for background threads by pumping the main looper. AppLaunch.run prints the screens
 * that a list of clicks from a system property leads to. SeriesTest checks filtering, seasons,
 * playback and downloads.
 */
package com.galrolin.iptv

import android.app.Activity
import android.content.Intent
import android.graphics.*
import android.os.Looper
import android.view.*
import android.widget.VideoView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.*
import com.galrolin.iptv.stubs.StubPanel
import java.io.File
import java.net.URI
import java.time.Duration
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** The start: the app on the stub panel, hosted by Robolectric (see the README). */
@RunWith(RobolectricTestRunner::class)
class AppLaunch {
    @Test
    fun run() {
        val panel = StubPanel(File("stubs/catalog.json"))
        val app = launchApp(panel.address, panel.username, panel.password)
        println("screen: " + app.screen().joinToString(" | "))
        // The clicks property holds labels split by |, for example Hafenwache|S1; empty parts are
        // skipped.
        for (text in System.getProperty("clicks", "").split("|").filter(String::isNotEmpty)) {
            app.click(text)
            println("screen: " + app.settle().joinToString(" | "))
        }
        app.find<VideoView>()?.let { println("playing: " + shadowOf(it).videoPath) }
        app.getExternalFilesDir(null)!!.listFiles()!!.forEach { println("file: ${it.name} ${it.length()}") }
        File("target/screen.png").outputStream().use { app.shot().compress(Bitmap.CompressFormat.PNG, 100, it) }
        panel.stop()
    }
}

fun launchApp(server: String, username: String, password: String): Activity {
    val intent = Intent().putExtra("server", server).putExtra("username", username).putExtra("password", password)
    // setup() carries the activity through creation to resumed, and settle() then waits for the
    // catalog thread.
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().apply { settle() }
}

fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: listOf())

inline fun <reified T> Activity.find() = window.decorView.tree().filterIsInstance<T>().firstOrNull()

private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

private fun Activity.nodes() = find<ViewRootForTest>()!!.semanticsOwner.rootSemanticsNode.all()

fun Activity.screen() = nodes().flatMap { it.texts() }

fun Activity.shot() = with(window.decorView) { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) } }

/** Whether chip [text] is drawn active. */
fun Activity.active(text: String) = nodes().first { it.texts() == listOf(text) }.boundsInWindow
    .let { shot().getPixel(it.left.toInt() + 4, it.center.y.toInt()) } == 0xFFFFC94D.toInt()

/**
 * Runs the main-looper tasks due within 20 ms of Robolectric's clock; it does not wait for other
 * threads.
 */
private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

/** Clicks the first node whose first text ends with [text]. */
fun Activity.click(text: String) {
    // Matches by suffix, so click("%") hits the first label that ends in a percent sign.
    nodes().first { it.texts().firstOrNull()?.endsWith(text) == true }.config[SemanticsActions.OnClick].action!!()
    frame()
}

/** Runs the main looper until the screen stays the same and no download runs, for 10 s at most. */
fun Activity.settle(): List<String> {
    var last = emptyList<String>()
    var same = 0
    // Each round also sleeps 20 ms of real time, because the catalog and download threads run
    // outside the looper; five equal reads in a row, with no download running, count as settled.
    repeat(250) {
        frame()
        Thread.sleep(20)
        val now = screen()
        same = if (now == last && VodDownloader.items.none { it.status == "running" }) same + 1 else 0
        last = now
        if (same == 5) return now
    }
    return last
}

@RunWith(RobolectricTestRunner::class)
class SeriesTest {
    private val catalog = File("stubs/catalog.json")
    /**
     * A var, so that a test can stop the panel and start another one on the same port.
     */
    private var panel = StubPanel(catalog)

    @After
    fun stop() {
        panel.stop()
        // VodDownloader is an object, so its list would otherwise carry over into the next test.
        VodDownloader.items.clear()
        // Robolectric resets the main looper between tests: leave no Compose callback waiting there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Another password makes the panel answer 401.
     */
    private fun launch(password: String = panel.password) = launchApp(panel.address, panel.username, password)

    private fun openSeries() = launch().apply { click("Hafenwache"); settle() }

    @Test
    fun categoriesFilterTheSeriesAndAWrongLoginLoadsNothing() {
        val app = launch()
        val all = listOf("Alle Serien", "Krimi", "Komödie", "Hafenwache", "Umzug")
        assertEquals(all, app.screen())
        app.click("Komödie")
        assertEquals(all - "Hafenwache", app.settle())
        app.click("Alle Serien")
        assertEquals(all, app.settle())
        // The failed fetch leaves the lists empty, so only the first item's text remains.
        assertEquals(listOf("Alle Serien"), launch("falsch").screen())
    }

    @Test
    fun seasonChipsShowTheirEpisodes() {
        val app = openSeries()
        // drop(5) skips the five texts checked in the first test.
        assertEquals(listOf("Staffeln", "Specials", "S1", "S02", "SBonus", "S0E1", "Hinter den Kulissen", "▶", "⬇"), app.screen().drop(5))
        // No season is chosen yet, so activeSeason falls back to the first key and the first chip
        // is drawn active.
        assertEquals(listOf(true, false), listOf("Specials", "SBonus").map(app::active))
        app.click("S02")
        assertEquals(listOf("S02E1", "Neue Spuren"), app.settle().subList(10, 12))
    }

    @Test
    fun playsTheClickedEpisodeThenTheNext() {
        val app = openSeries()
        app.click("S1")
        app.settle()
        app.click("S1E2")
        // While a video plays, the list is gone and only the player's title is on screen.
        assertEquals(listOf("Hafenwache S1E2"), app.settle())
        val video = shadowOf(app.find<VideoView>())
        // The URL follows Creds.seriesUrl: the server, series, the login, then the episode id and
        // extension.
        assertEquals("${panel.address}/series/demo/geheim/702.mkv", video.videoPath)
        video.onCompletionListener.onCompletion(null)
        assertEquals(listOf("Sturmflut"), app.settle())
        assertEquals("${panel.address}/series/demo/geheim/703.mp4", video.videoPath)
    }

    @Test
    fun downloadStartsOverAfterAnErrorAndPausesAndResumes() {
        val app = openSeries()
        val port = URI(panel.address).port
        // With the panel down, the download fails at once.
        panel.stop()
        app.click("⬇")
        assertEquals("⚠", app.settle().last())
        // The new panel uses the same port, so the address stored with the login still reaches it.
        panel = StubPanel(catalog, port)
        app.click("⚠")
        app.click("%")
        assertEquals("▶", app.settle().last())
        app.click("▶")
        assertEquals("✓", app.settle().last())
        val file = File(app.getExternalFilesDir(null), "Hafenwache S0E1 - Hinter den Kulissen.mkv")
        // The whole file must match the stub's bytes for id 700, so the resumed download appended
        // without gaps or repeats.
        assertArrayEquals(StubPanel.bytes("700"), file.readBytes())
    }
}
