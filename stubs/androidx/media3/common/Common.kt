// Stand-in for media3's common classes (media3 is not on Maven Central): the members VideoExporter
// calls, holding what the renderer stand-in (androidx.media3.transformer.Transformer) reads.
package androidx.media3.common

import android.net.Uri

object C {
    const val TIME_END_OF_SOURCE = Long.MIN_VALUE
}

object MimeTypes {
    const val AUDIO_AAC = "audio/mp4a-latm"
}

/** A video effect. */
interface Effect

/** Where an overlay is drawn on the frame. */
interface OverlaySettings

class MediaItem private constructor(
    val uri: Uri,
    val clippingConfiguration: ClippingConfiguration,
    val imageDurationMs: Long,
) {
    class Builder {
        private var uri: Uri = Uri.EMPTY
        private var clipping = ClippingConfiguration(0L, C.TIME_END_OF_SOURCE)
        private var imageDurationMs = C.TIME_END_OF_SOURCE

        fun setUri(uri: Uri) = apply { this.uri = uri }
        fun setImageDurationMs(durationMs: Long) = apply { imageDurationMs = durationMs }
        fun setClippingConfiguration(configuration: ClippingConfiguration) = apply { clipping = configuration }
        fun build() = MediaItem(uri, clipping, imageDurationMs)
    }

    class ClippingConfiguration internal constructor(val startPositionMs: Long, val endPositionMs: Long) {
        class Builder {
            private var start = 0L
            private var end = C.TIME_END_OF_SOURCE

            /**
             * No check here; the library rejects a negative start.
             */
            fun setStartPositionMs(positionMs: Long) = apply { start = positionMs }
            fun setEndPositionMs(positionMs: Long) = apply { end = positionMs }
            fun build() = ClippingConfiguration(start, end)
        }
    }
}
