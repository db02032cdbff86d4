// Stand-in for media3 transformer's composition types (media3 is not on Maven Central): the members
// VideoExporter calls, holding what the renderer stand-in reads.
package androidx.media3.transformer

import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.SpeedProvider

class Effects(val audioProcessors: List<AudioProcessor>, val videoEffects: List<Effect>) {
    companion object {
        val EMPTY = Effects(emptyList(), emptyList())
    }
}

class EditedMediaItem private constructor(
    val mediaItem: MediaItem,
    val removeVideo: Boolean,
    val frameRate: Int,
    val speedProvider: SpeedProvider?,
    val effects: Effects,
) {
    class Builder(private val mediaItem: MediaItem) {
        private var removeVideo = false
        private var frameRate = 0
        private var speedProvider: SpeedProvider? = null
        private var effects = Effects.EMPTY

        fun setRemoveVideo(removeVideo: Boolean) = apply { this.removeVideo = removeVideo }
        fun setFrameRate(frameRate: Int) = apply { require(frameRate > 0) { "frameRate must be positive" }; this.frameRate = frameRate }
        fun setSpeed(provider: SpeedProvider) = apply { speedProvider = provider }
        fun setEffects(effects: Effects) = apply { this.effects = effects }
        fun build() = EditedMediaItem(mediaItem, removeVideo, frameRate, speedProvider, effects)
    }
}

class EditedMediaItemSequence private constructor(val editedMediaItems: List<EditedMediaItem>, val isLooping: Boolean) {
    class Builder(private val items: List<EditedMediaItem>) {
        private var looping = false

        fun setIsLooping(looping: Boolean) = apply { this.looping = looping }
        fun build() = EditedMediaItemSequence(items, looping)
    }

    companion object {
        fun withAudioAndVideoFrom(items: List<EditedMediaItem>) = EditedMediaItemSequence(items, false)
    }
}

/**
 * media3 rejects a Composition with no sequences and a sequence with no items; these stubs build
 * either one.
 */
class Composition private constructor(val sequences: List<EditedMediaItemSequence>, val effects: Effects) {
    class Builder(private val sequences: List<EditedMediaItemSequence>) {
        private var effects = Effects.EMPTY

        fun setEffects(effects: Effects) = apply { this.effects = effects }
        fun build() = Composition(sequences, effects)
    }
}

class ExportException(message: String, cause: Throwable?) : Exception(message, cause)

/**
 * media3's ExportResult carries the output's duration, file size and other figures; this one
 * carries nothing.
 */
class ExportResult

class ProgressHolder {
    var progress = 0
}
