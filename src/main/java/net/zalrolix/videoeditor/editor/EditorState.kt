/*
 * Holds every editor setting as one immutable value, covering media selection, trim, audio levels,
 * filters, graphics, captions and per-clip edits. Because it is a data class, a change is made
 * with copy(). The undo and redo lists hold earlier whole states, so history nests inside each
 * snapshot.
 */
package net.zalrolix.videoeditor.editor

import android.net.Uri

/**
 * Generated equals and hashCode include the undo and redo lists, so two states with the same
 * settings but different history are unequal. By default the caption spans 0 to 3,000 ms.
 */
data class EditorState(
    val media: List<Uri> = emptyList(),
    val selected: Int = 0,
    val aspect: String = "9:16",
    val trimStartMs: Long = 0,
    val trimEndMs: Long = 0,
    val text: String = "",
    val reverse: Boolean = false,
    val speedRamp: String = "Normal",
    val keyframeCount: Int = 0,
    val blendMode: String = "Normal",
    val chromaEnabled: Boolean = false,
    val chromaColor: Long = 0xFF00FF00,
    val canvasBackground: String = "Black",
    val cropMode: String = "Fit",
    val rotationDegrees: Int = 0,
    val filterId: String = "original",
    val filterIntensity: Float = 0.8f,
    val videoVolume: Float = 1f,
    val musicVolume: Float = 0.80f,
    val speed: Float = 1f,
    val musicOffsetMs: Long = 0,
    val fadeInMs: Long = 0,
    val fadeOutMs: Long = 0,
    val music: MusicTrack? = null,
    val importedMusic: Uri? = null,
    val graphics: List<GraphicAsset> = emptyList(),
    val voiceOver: Uri? = null,
    val voiceOverVolume: Float = 1f,
    val stabilizationEnabled: Boolean = false,
    val graphicScale: Float = 1f,
    val graphicRotation: Float = 0f,
    val graphicOffsetX: Float = 0f,
    val graphicOffsetY: Float = 0f,
    val textAnimationId: String = "none",
    val captionText: String = "",
    val captionStyleId: String = "clean",
    val captionStartMs: Long = 0,
    val captionEndMs: Long = 3_000,
    val stickers: List<StickerAsset> = emptyList(),
    val clipEdits: List<ClipEdit> = emptyList(),
    val undo: List<EditorState> = emptyList(),
    val redo: List<EditorState> = emptyList(),
)
