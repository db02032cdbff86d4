// Stand-in for media3's video effects (media3 is not on Maven Central): the members VideoExporter
// calls, holding what the renderer stand-in reads.
package androidx.media3.effect

import android.text.SpannableString
import androidx.media3.common.Effect
import androidx.media3.common.OverlaySettings

/**
 * Unlike media3's Contrast, which rejects values outside -1 to 1, this stub takes any float.
 */
class Contrast(val contrast: Float) : Effect

class OverlayEffect(val overlays: List<TextOverlay>) : Effect

/**
 * media3's Presentation rejects a non-positive aspect ratio and an unknown layout; this stub keeps
 * any value.
 */
class Presentation private constructor(val aspectRatio: Float?, val height: Int?, val layout: Int) : Effect {
    companion object {
        const val LAYOUT_SCALE_TO_FIT = 0
        const val LAYOUT_SCALE_TO_FIT_WITH_CROP = 1

        fun createForAspectRatio(aspectRatio: Float, layout: Int) = Presentation(aspectRatio, null, layout)
        fun createForHeight(height: Int) = Presentation(null, height, LAYOUT_SCALE_TO_FIT)
    }
}

class ScaleAndRotateTransformation private constructor(val rotationDegrees: Float) : Effect {
    class Builder {
        private var rotation = 0f

        fun setRotationDegrees(degrees: Float) = apply { rotation = degrees }
        fun build() = ScaleAndRotateTransformation(rotation)
    }
}

/** Anchors in frame coordinates, -1 to 1. */
class StaticOverlaySettings private constructor(
    val backgroundFrameAnchorX: Float,
    val backgroundFrameAnchorY: Float,
    val overlayFrameAnchorX: Float,
    val overlayFrameAnchorY: Float,
) : OverlaySettings {
    class Builder {
        private var background = 0f to 0f
        private var overlay = 0f to 0f

        fun setBackgroundFrameAnchor(x: Float, y: Float) = apply { background = x to y }
        fun setOverlayFrameAnchor(x: Float, y: Float) = apply { overlay = x to y }
        fun build() = StaticOverlaySettings(background.first, background.second, overlay.first, overlay.second)
    }
}

/** Text drawn over each frame; the text may change with the frame's time. */
abstract class TextOverlay {
    abstract fun getText(presentationTimeUs: Long): SpannableString

    open fun getOverlaySettings(presentationTimeUs: Long): OverlaySettings = StaticOverlaySettings.Builder().build()

    companion object {
        fun createStaticTextOverlay(text: SpannableString, settings: OverlaySettings): TextOverlay = object : TextOverlay() {
            override fun getText(presentationTimeUs: Long) = text
            override fun getOverlaySettings(presentationTimeUs: Long) = settings
        }
    }
}
