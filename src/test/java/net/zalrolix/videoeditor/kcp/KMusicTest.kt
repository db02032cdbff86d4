/*
 * Tests KMusicCatalog's sync against a KcpCatalogServer, or against a JDK HttpServer, on a
 * loopback port. The first case syncs from the Audio screen and checks the status text and the
 * stored tracks. It then picks a synced track as a project's music and reopens the project to see
 * it kept. The other cases call sync directly: one checks the messages for a missing URL and a
 * refused connection, one a download fetched again after a half-sent first try, and one a stalled
 * download that leaves its track with no file. Every case reads the synced tracks after dropping
 * the first three that tracks() returns.
 */
package net.zalrolix.videoeditor.kcp

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import kcp.KcpCatalogServer
import kotlinx.coroutines.runBlocking
import net.zalrolix.videoeditor.answer
import net.zalrolix.videoeditor.awaitText
import net.zalrolix.videoeditor.click
import net.zalrolix.videoeditor.picked
import net.zalrolix.videoeditor.runApp
import net.zalrolix.videoeditor.settle
import net.zalrolix.videoeditor.video
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class KMusicTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun syncsFromTheAudioScreen() {
        // One second of 8 kHz audio, and a track whose file is gone.
        AudioSystem.write(AudioInputStream(ByteArrayInputStream(ByteArray(16_000)), AudioFormat(8_000f, 16, 1, true, false), 8_000),
            AudioFileFormat.Type.WAVE, File(folder.root, "night_ride.wav"))
        // The link points at a file that is never made, so the catalog lists a Lost track whose
        // assetPath stays null, as checked below.
        Files.createSymbolicLink(File(folder.root, "lost.mp3").toPath(), File(folder.root, "gone").toPath())
        // Port 0 asks for any free port; server.port gives the one that was picked.
        val server = KcpCatalogServer(folder.root, 0).apply { start() }
        try {
            runApp { activity ->
                click("Audio")
                onNodeWithText("KCP catalog URL").performTextInput("http://localhost:${server.port}/catalog")
                click("Sync")
                // The two tracks are night_ride.wav and the dangling lost.mp3.
                awaitText("Synced 2 K-Music tracks")
                onNodeWithText("Last sync: never").assertDoesNotExist()
                // The one-second WAV shows its length as 00:01.
                onNodeWithText("K-Music • 00:01 • K-Music / KCP").assertExists()
                // The synced tracks come after the first three, with Lost before Night Ride.
                val (lost, night) = KMusicCatalog(activity).tracks().drop(3)
                assertEquals("Lost" to null, lost.title to lost.assetPath)
                // 16,044 bytes is 8,000 frames of 2 bytes plus the 44-byte header that AudioSystem
                // writes for WAVE, so the copied file is whole.
                assertEquals(16_044L, File(night.assetPath!!.removePrefix("file:")).length())
                // The editor's music list has the synced tracks too, and a saved project keeps one.
                onNodeWithContentDescription("Back").performClick()
                settle()
                click("Import")
                answer(activity, picked(video(activity, "a.mp4", 2_000)))
                click("Audio")
                click("Music: None")
                click("Night Ride")
                click("Done")
                click("Save")
                onNodeWithContentDescription("Close").performClick()
                // The project was saved with one clip and no ratio chosen, so home lists it under
                // 9:16.
                awaitText("9:16 • 1 clip")
                click("9:16 • 1 clip")
                click("Audio")
                onNodeWithText("Music: Night Ride").assertExists()
            }
        } finally {
            server.stop()
        }
    }

    @Test
    fun blankEndpointAndDeadServerGiveTheirMessages() = runBlocking {
        val catalog = KMusicCatalog(RuntimeEnvironment.getApplication())
        assertEquals("Add a KCP catalog URL first", catalog.sync().exceptionOrNull()?.message)
        // Binding a ServerSocket to port 0 and then closing it gives a port with nothing
        // listening, so the sync is refused.
        catalog.setEndpoint("http://localhost:${ServerSocket(0).use { it.localPort }}/catalog")
        assertTrue(catalog.sync().isFailure)
        assertTrue(catalog.status(), catalog.status().startsWith("Sync unavailable: Connection refused"))
        // A failed sync leaves the last-sync time at 0.
        assertEquals(0L, catalog.lastSyncMs())
    }

    @Test
    fun audioIsNamedFromItsFileAndFetchedAgainAfterABreak() = runBlocking {
        val audio = ByteArray(100) { it.toByte() }
        // breaks makes the first request for cut.mp3 fail after 50 bytes; every later request gets
        // the whole file.
        var breaks = 1
        // base is set once the server has a port. The handlers read it only when a request comes
        // in, which is after that.
        lateinit var base: String
        val server = serve(
            "/catalog" to { it.send("""{"tracks":[{"id":"beat","audioUrl":"$base/v1.2/beat"},{"id":"cut","audioUrl":"$base/cut.mp3"}]}""") },
            "/v1.2/" to { it.send(audio) },
            "/cut.mp3" to { exchange ->
                if (breaks-- > 0) {
                    // Half the file, then the connection drops.
                    exchange.sendResponseHeaders(200, 0)
                    exchange.responseBody.apply { write(audio, 0, 50); flush() }
                    // A length of 0 in sendResponseHeaders means a chunked body, so throwing after
                    // 50 bytes cuts that body off before it ends.
                    error("connection lost")
                }
                exchange.send(audio)
            },
        )
        base = "http://localhost:${server.address.port}"
        try {
            val catalog = KMusicCatalog(RuntimeEnvironment.getApplication()).apply { setEndpoint("$base/catalog") }
            // The second sync has to fetch cut.mp3 again, because the first one left it
            // incomplete; after it, both files hold all 100 bytes.
            repeat(2) { catalog.sync().getOrThrow() }
            assertEquals(listOf(100L, 100L), catalog.tracks().drop(3).map { File(it.assetPath.orEmpty().removePrefix("file:")).length() })
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aStalledDownloadTimesOut() {
        val release = CountDownLatch(1)
        lateinit var base: String
        val server = serve(
            "/catalog" to { it.send("""{"tracks":[{"id":"stall","audioUrl":"$base/stall.mp3"}]}""") },
            "/stall.mp3" to { release.await() },
        )
        base = "http://localhost:${server.address.port}"
        try {
            val catalog = KMusicCatalog(RuntimeEnvironment.getApplication()).apply { setEndpoint("$base/catalog") }
            // sync runs on another thread so that get can bound the wait at 40 seconds instead of
            // hanging the test.
            val sync = CompletableFuture.supplyAsync { runBlocking { catalog.sync() } }
            // The result counts the one listed track even though its download failed.
            assertEquals(1, sync.get(40, TimeUnit.SECONDS).getOrThrow())
            assertEquals(null, catalog.tracks().last().assetPath)
        } finally {
            // Counting down the latch lets the handler thread that is still blocked return.
            release.countDown()
            server.stop(0)
        }
    }

    /** A server on a free loopback port, each path answered by its handler. */
    private fun serve(vararg routes: Pair<String, (HttpExchange) -> Unit>) =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            // A context matches every path that starts with its own path, so /v1.2/ also serves
            // /v1.2/beat.
            routes.forEach { (path, handler) -> createContext(path) { handler(it) } }
            start()
        }

    private fun HttpExchange.send(body: String) = send(body.toByteArray())

    private fun HttpExchange.send(body: ByteArray) {
        // Giving the exact length makes the reply fixed-length, and use closes the body, which
        // ends the exchange.
        sendResponseHeaders(200, body.size.toLong())
        responseBody.use { it.write(body) }
    }
}
