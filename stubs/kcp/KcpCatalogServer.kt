// Stand-in for the KCP catalog server, which cannot be reached here: a small local HTTP server that
// serves a JSON catalog of the audio files in a folder, {"tracks":[{id, title, artist, duration,
// source, audioUrl}]}, at /catalog, with each audioUrl built from the request's Host, and serves
// the files themselves under /audio/. Its port is the setting kcp.port (0 picks a free one).
package kcp

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import javax.sound.sampled.AudioSystem
import org.json.JSONArray
import org.json.JSONObject

class KcpCatalogServer(folder: File, port: Int = Integer.getInteger("kcp.port", 8766)) {
    private val folder = folder.canonicalFile
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = server.address.port

    init {
        server.createContext("/catalog") { exchange ->
            val host = exchange.requestHeaders.getFirst("Host") ?: "localhost:$port"
            val tracks = JSONArray()
            audioFiles().forEach { file ->
                tracks.put(JSONObject().apply {
                    put("id", file.nameWithoutExtension)
                    put("title", file.nameWithoutExtension.split('_', '-', ' ').filter(String::isNotEmpty)
                        .joinToString(" ") { it.replaceFirstChar(Char::uppercase) })
                    put("artist", "K-Music")
                    durationOf(file)?.let { put("duration", it) }
                    put("source", "K-Music / KCP")
                    put("audioUrl", "http://$host/audio/" + URLEncoder.encode(file.name, "UTF-8").replace("+", "%20"))
                })
            }
            exchange.reply(200, "application/json", JSONObject().put("tracks", tracks).toString().toByteArray())
        }
        server.createContext("/audio/") { exchange ->
            val name = URLDecoder.decode(exchange.requestURI.rawPath.removePrefix("/audio/"), "UTF-8")
            val file = File(folder, name).canonicalFile
            if (file.parentFile == folder && file.isFile) {
                exchange.reply(200, "application/octet-stream", file.readBytes())
            } else {
                exchange.reply(404, "text/plain", "No such track".toByteArray())
            }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    /** Listed by name and extension, whether or not the file can be read. */
    private fun audioFiles(): List<File> =
        folder.listFiles().orEmpty().filter { it.extension.lowercase() in AUDIO_EXTENSIONS }.sortedBy { it.name }

    /** mm:ss where Java Sound reads the format (WAV, AIFF, AU); null otherwise. */
    private fun durationOf(file: File): String? = runCatching {
        val format = AudioSystem.getAudioFileFormat(file)
        val seconds = (format.frameLength / format.format.frameRate).toLong()
        "%02d:%02d".format(seconds / 60, seconds % 60)
    }.getOrNull()

    private fun HttpExchange.reply(code: Int, type: String, body: ByteArray) {
        responseHeaders.set("Content-Type", type)
        sendResponseHeaders(code, body.size.toLong())
        responseBody.use { it.write(body) }
    }

    companion object {
        private val AUDIO_EXTENSIONS = setOf("mp3", "m4a", "aac", "wav", "ogg", "flac")

        /** Serves the folder given as the first argument. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = KcpCatalogServer(File(args.firstOrNull() ?: "."))
            server.start()
            println("KCP catalog at http://localhost:${server.port}/catalog")
        }
    }
}
