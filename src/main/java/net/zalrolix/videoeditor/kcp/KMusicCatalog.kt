/*
 * Keeps music tracks from a configurable JSON endpoint next to the bundled catalog, and stores
 * each track's audio in a private folder. sync reads the endpoint's "tracks" array and downloads
 * each item's audio through downloadAudio. It then saves the cleaned entries, the sync time and a
 * status text in one preferences write. tracks reads the saved entries back through
 * readCachedTracks, so synced tracks stay listed offline. setEndpoint needs a non-blank URL before
 * sync does anything.
 */
package net.zalrolix.videoeditor.kcp

import android.content.Context
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.zalrolix.videoeditor.editor.CreativeCatalog
import net.zalrolix.videoeditor.editor.MusicTrack
import org.json.JSONArray
import org.json.JSONObject

/**
 * K-Music tracks synced from a KCP catalog endpoint. Audio is
 * stored locally after synchronization so the editor remains usable offline.
 */
class KMusicCatalog(private val context: Context) {
    private val prefs = context.getSharedPreferences("k_music_catalog", Context.MODE_PRIVATE)
    /**
     * The folder is created when the catalog is built, so downloadAudio can write without checking
     * for it.
     */
    private val audioDir = File(context.filesDir, "k-music").apply { mkdirs() }

    /**
     * Returns an empty string until an endpoint is set, and sync treats a blank value as missing.
     */
    fun endpoint(): String = prefs.getString("endpoint", "") ?: ""
    fun setEndpoint(value: String) = prefs.edit().putString("endpoint", value.trim()).apply()
    fun lastSyncMs(): Long = prefs.getLong("lastSyncMs", 0L)
    fun status(): String = prefs.getString("status", "Bundled catalog ready offline") ?: "Bundled catalog ready offline"

    /**
     * Bundled tracks come first, and cached ones are appended without removing duplicates.
     */
    fun tracks(): List<MusicTrack> = CreativeCatalog.bundledMusic + readCachedTracks()

    /**
     * A blank endpoint fails at once and leaves the status unchanged. Any other error, such as a
     * network failure, an HTTP error status or bad JSON, is caught and written to status.
     */
    suspend fun sync(): Result<Int> = withContext(Dispatchers.IO) {
        val url = endpoint()
        if (url.isBlank()) return@withContext Result.failure(IllegalArgumentException("Add a KCP catalog URL first"))
        runCatching {
            val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 10_000
                readTimeout = 20_000
                setRequestProperty("Accept", "application/json")
            }
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            val catalog = JSONObject(body)
            // A response without a "tracks" array counts as zero tracks and replaces the cache
            // with an empty list.
            val items = catalog.optJSONArray("tracks") ?: JSONArray()
            val cached = JSONArray()
            for (index in 0 until items.length()) {
                val item = items.getJSONObject(index)
                // An item without an id takes its position, so the third item becomes "kcp_2".
                val id = item.optString("id").ifBlank { "kcp_$index" }
                val sourceUrl = item.optString("audioUrl").ifBlank { item.optString("url") }
                // A failed download gives null and does not fail the sync; the entry is still
                // saved, with an empty localPath.
                val local = if (sourceUrl.isNotBlank()) downloadAudio(id, sourceUrl) else null
                cached.put(JSONObject().apply {
                    put("id", id)
                    put("title", item.optString("title", "K-Music track"))
                    put("artist", item.optString("artist", "K-Music / KCP"))
                    put("duration", item.optString("duration", "--:--"))
                    put("source", item.optString("source", "K-Music / KCP"))
                    put("localPath", local?.absolutePath ?: "")
                })
            }
            // Everything is saved together only after the loop ends, so an error part way through
            // keeps the previous cache.
            prefs.edit()
                .putString("tracks", cached.toString())
                .putLong("lastSyncMs", System.currentTimeMillis())
                .putString("status", "Synced ${items.length()} K-Music tracks")
                .apply()
            // The count includes items whose audio could not be downloaded.
            items.length()
        }.onFailure { error ->
            prefs.edit().putString("status", "Sync unavailable: ${error.message ?: "server error"}").apply()
        }
    }

    /**
     * Unreadable cache data gives an empty list, and a stored path such as "/x/a.mp3" becomes
     * "file:/x/a.mp3".
     */
    private fun readCachedTracks(): List<MusicTrack> = runCatching {
        val raw = JSONArray(prefs.getString("tracks", "[]"))
        (0 until raw.length()).map { index ->
            val item = raw.getJSONObject(index)
            MusicTrack(item.optString("id"), item.optString("title"), item.optString("artist"),
                item.optString("duration"), item.optString("source", "K-Music / KCP"),
                item.optString("localPath").takeIf { it.isNotBlank() }?.let { "file:$it" }
            )
        }
    }.getOrDefault(emptyList())

    private fun downloadAudio(id: String, audioUrl: String): File? = runCatching {
        // Extension comes from the last dot in the file name before any query string, falling back
        // to mp3 and capped at four characters, e.g. "a/b.flac?x=1" gives "flac".
        val extension = audioUrl.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "mp3").take(4)
        val destination = File(audioDir, "$id.$extension")
        val baseDir = audioDir.canonicalFile
        // An id that would put the file outside the audio folder fails here, and the track is then
        // saved without local audio.
        require(destination.canonicalFile.parentFile == baseDir) { "Audio file must stay in ${baseDir.name}" }
        // An existing file is reused without re-downloading, so a changed audio URL under the same
        // id keeps the old audio; a download that breaks off is deleted, so the next sync fetches it
        // again.
        if (!destination.exists()) runCatching {
            URL(audioUrl).openConnection().apply { connectTimeout = 10_000; readTimeout = 20_000 }.getInputStream()
                .use { input -> destination.outputStream().use { output -> input.copyTo(output) } }
        }.onFailure { destination.delete() }.getOrThrow()
        destination
    }.getOrNull()

}
