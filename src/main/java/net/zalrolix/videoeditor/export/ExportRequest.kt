package net.zalrolix.videoeditor.export

import android.net.Uri
import net.zalrolix.videoeditor.editor.ClipEdit

/** Everything the export pipeline needs. */
data class ExportRequest(
    /** Source media. */
    val media: List<Uri>,
    val trimStartMs: Long = 0L,
    val trimEndMs: Long = 0L,
    val text: String = "",
    val reverse: Boolean = false,
    val speedRamp: String = "Normal",
    val keyframeCount: Int = 0,
    val blendMode: String = "Normal",
    /** Chroma-key (green screen) removal. */
    val chromaEnabled: Boolean = false,
    val chromaColor: Long = 0xFF00FF00, // key colour, ARGB
    /** Canvas background behind the video. */
    val canvasBackground: String = "Black",
    /** Whether the output includes a watermark. */
    val includeWatermark: Boolean = true,
    /** Output video MIME type. */
    val videoMimeType: String = "video/avc",
    /** Output height in pixels (null = keep source resolution). */
    val outputHeight: Int? = null,
    /** Target aspect width/height (null = keep source aspect). */
    val outputAspectRatio: Float? = null,
    /** Colour-filter id ("original" = none). */
    val filterId: String = "original",
    /** 0‒1 strength of the colour filter. */
    val filterIntensity: Float = 0.8f,
    /** Optional background music from the device. */
    val musicUri: Uri? = null,
    /** Optional built-in track asset path. */
    val musicAssetPath: String? = null,
    val videoVolume: Float = 1.0f,
    val musicVolume: Float = 0.8f,
    /** Optional voice-over recording. */
    val voiceOverUri: Uri? = null,
    val voiceOverVolume: Float = 1.0f,
    /** Deshake / stabilisation. */
    val stabilizationEnabled: Boolean = false,
    /** Per-clip edits. */
    val clipEdits: List<ClipEdit> = emptyList(),
    /** Offset applied to the music track. */
    val musicOffsetMs: Long = 0L,
    val fadeInMs: Long = 0L,
    val fadeOutMs: Long = 0L,
    /** Output container format. */
    val container: String = "mp4",
    val frameRate: Int = 30,
    /** Text animation preset. */
    val textAnimationId: String = "none",
    /** Caption text. */
    val captionText: String = "",
    val captionStyleId: String = "clean",
    /** Sticker overlays. */
    val stickers: List<String> = emptyList(),
    /** Optional emoji graphic overlay. Null = none. */
    val graphicEmoji: String? = null,
    val graphicScale: Float = 1f,
    val graphicRotation: Float = 0f,
    /** User rotation in degrees. */
    val rotationDegrees: Int = 0,
    /** Crop mode. */
    val cropMode: String = "Fit",
    /** Time window in which the caption is shown. */
    val captionStartMs: Long = 0L,
    val captionEndMs: Long = 3_000L,
)
