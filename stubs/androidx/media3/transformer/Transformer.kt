// Stand-in for media3's Transformer, a plain renderer (media3 is not on Maven Central). It reads
// every source of the Composition it is given, steps through the output's frames at the frame rate
// to see when each overlay shows its text, and writes to the output path a plain description of
// what it rendered: sequences, items (clipping, speed, looping, removed video, audio gains), the
// video effects and the overlays. Progress and the listener's calls come on the looper the
// Transformer was built on; a source that cannot be read ends in onError.
package androidx.media3.transformer

import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.audio.ChannelMixingAudioProcessor
import androidx.media3.effect.Contrast
import androidx.media3.effect.OverlayEffect
import androidx.media3.effect.Presentation
import androidx.media3.effect.ScaleAndRotateTransformation
import androidx.media3.effect.StaticOverlaySettings
import java.io.File
import java.io.FileNotFoundException
import java.io.OutputStream

class Transformer private constructor(
    private val context: Context,
    private val videoMimeType: String,
    private val audioMimeType: String,
    private val portraitEncoding: Boolean,
    private val listeners: List<Listener>,
    looper: Looper,
) {
    interface Listener {
        fun onCompleted(composition: Composition, exportResult: ExportResult) {}
        fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) {}
    }

    class Builder(private val context: Context) {
        private var videoMimeType = "video/avc"
        private var audioMimeType = "audio/mp4a-latm"
        private var portraitEncoding = false
        private val listeners = mutableListOf<Listener>()

        fun setVideoMimeType(mimeType: String) = apply { videoMimeType = mimeType }
        fun setAudioMimeType(mimeType: String) = apply { audioMimeType = mimeType }
        fun setPortraitEncodingEnabled(enabled: Boolean) = apply { portraitEncoding = enabled }
        fun addListener(listener: Listener) = apply { listeners += listener }
        fun build() = Transformer(context, videoMimeType, audioMimeType, portraitEncoding, listeners.toList(),
            Looper.myLooper() ?: Looper.getMainLooper())
    }

    private val handler = Handler(looper)
    private var current: Render? = null

    /**
     * Unlike media3's Transformer, which throws an IllegalStateException when start is called from
     * a thread other than the one of its looper, this stub checks only that no export is running,
     * so it can be called from any thread.
     */
    fun start(composition: Composition, path: String) {
        check(current == null) { "An export is already running" }
        current = Render(composition, File(path)).also { handler.post(it) }
    }

    fun getProgress(holder: ProgressHolder): Int {
        val render = current ?: return PROGRESS_STATE_NOT_STARTED
        if (render.frames < 0) return PROGRESS_STATE_WAITING_FOR_AVAILABILITY
        holder.progress = if (render.frames == 0) 100 else (render.frame * 100L / render.frames).toInt()
        return PROGRESS_STATE_AVAILABLE
    }

    fun cancel() {
        current = null
    }

    private inner class Render(private val composition: Composition, private val output: File) : Runnable {
        private val lines = mutableListOf<String>()
        private val overlays = composition.effects.videoEffects.filterIsInstance<OverlayEffect>().flatMap { it.overlays }
        /** Per overlay: the text it showed and the first and last frame time (ms) it showed it. */
        private val shown = arrayOfNulls<Triple<String, Long, Long>>(overlays.size)
        private var frameRate = 30
        var frames = -1
        var frame = 0

        override fun run() {
            if (current !== this) return
            try {
                if (frames < 0) readSources() else renderFrames()
            } catch (error: Exception) {
                current = null
                val exception = ExportException("Could not read a source: ${error.message}", error)
                listeners.forEach { it.onError(composition, ExportResult(), exception) }
                return
            }
            if (frame < frames) handler.post(this) else finish()
        }

        private fun readSources() {
            var durationUs = 0L
            composition.sequences.forEachIndexed { index, sequence ->
                lines += "sequence $index" + if (sequence.isLooping) " looping" else ""
                sequence.editedMediaItems.forEach { item ->
                    val media = item.mediaItem
                    val bytes = (context.contentResolver.openInputStream(media.uri) ?: throw FileNotFoundException(media.uri.toString()))
                        .use { it.copyTo(OutputStream.nullOutputStream()) }
                    val clip = media.clippingConfiguration
                    // The speed at time 0 is used for the whole item, both in its line and in its
                    // share of the duration. Media3's Transformer asks the SpeedProvider again at
                    // each speed change, so an item whose speed changes part way through ends up
                    // with a different length there than in this stub.
                    val speed = item.speedProvider?.getSpeed(0L) ?: 1f
                    val gains = item.effects.audioProcessors.filterIsInstance<ChannelMixingAudioProcessor>()
                        .joinToString(" ") { mixer -> mixer.matrices.values.joinToString(" ") { "${it.inputChannelCount}ch:" + it.coefficients.joinToString(",") } }
                    lines += "  item ${media.uri} bytes=$bytes clip=${clip.startPositionMs}.." +
                        (if (clip.endPositionMs == C.TIME_END_OF_SOURCE) "end" else clip.endPositionMs) +
                        (if (media.imageDurationMs != C.TIME_END_OF_SOURCE) " image=${media.imageDurationMs}ms" else "") +
                        " speed=$speed" + (if (item.frameRate > 0) " fps=${item.frameRate}" else "") +
                        (if (item.removeVideo) " removeVideo" else "") + (if (gains.isNotEmpty()) " gain $gains" else "")
                    // Only the first sequence adds to the duration and the frame count, and
                    // looping plays no part in them. Media3's Transformer repeats a looping
                    // sequence to fill the length of the other sequences.
                    if (index == 0) {
                        if (durationUs == 0L && item.frameRate > 0) frameRate = item.frameRate
                        val endMs = when {
                            clip.endPositionMs != C.TIME_END_OF_SOURCE -> clip.endPositionMs
                            media.imageDurationMs != C.TIME_END_OF_SOURCE -> media.imageDurationMs
                            else -> sourceDurationMs(item)
                        }
                        durationUs += ((endMs - clip.startPositionMs).coerceAtLeast(0L) * 1000 / speed).toLong()
                    }
                }
            }
            frames = (durationUs * frameRate / 1_000_000).toInt()
            lines += "duration ${durationUs / 1000}ms frames=$frames fps=$frameRate video=$videoMimeType audio=$audioMimeType" +
                if (portraitEncoding) " portrait" else ""
        }

        private fun sourceDurationMs(item: EditedMediaItem): Long = MediaMetadataRetriever().run {
            try {
                setDataSource(context, item.mediaItem.uri)
                extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
            } finally {
                release()
            }
        }

        private fun renderFrames() {
            val last = minOf(frames, frame + frameRate)
            while (frame < last) {
                val timeUs = frame * 1_000_000L / frameRate
                overlays.forEachIndexed { index, overlay ->
                    val text = overlay.getText(timeUs).toString()
                    if (text.isNotEmpty()) shown[index] = Triple(text, shown[index]?.second ?: (timeUs / 1000), timeUs / 1000)
                }
                frame++
            }
        }

        private fun finish() {
            current = null
            lines += "video effects"
            composition.effects.videoEffects.forEach { effect ->
                lines += when (effect) {
                    is Presentation -> "  presentation " + (effect.aspectRatio?.let { "aspect=$it" } ?: "height=${effect.height}") +
                        if (effect.layout == Presentation.LAYOUT_SCALE_TO_FIT_WITH_CROP) " crop" else " fit"
                    is ScaleAndRotateTransformation -> "  rotate ${effect.rotationDegrees}"
                    is Contrast -> "  contrast ${effect.contrast}"
                    is OverlayEffect -> "  overlays ${effect.overlays.size}"
                    else -> "  ${effect.javaClass.simpleName}"
                }
            }
            overlays.forEachIndexed { index, overlay ->
                val settings = overlay.getOverlaySettings(0L) as? StaticOverlaySettings
                val at = settings?.let { " at ${it.backgroundFrameAnchorX},${it.backgroundFrameAnchorY}" }.orEmpty()
                lines += shown[index]?.let { (text, from, to) -> "  overlay \"$text\" ${from}..${to}ms$at" } ?: "  overlay hidden$at"
            }
            output.writeText(lines.joinToString("\n", postfix = "\n"))
            listeners.forEach { it.onCompleted(composition, ExportResult()) }
        }
    }

    companion object {
        const val PROGRESS_STATE_NOT_STARTED = 0
        const val PROGRESS_STATE_WAITING_FOR_AVAILABILITY = 1
        const val PROGRESS_STATE_AVAILABLE = 2
    }
}
