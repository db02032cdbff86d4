/*
 * Draws the frame under the playhead and supplies the timeline arithmetic that the workspace
 * reuses. Source durations are read once per media list and turned into per-clip timeline lengths
 * by trim and speed. Those lengths are summed into the project length and searched to find the
 * clip under the position. The preview stacks the canvas colour, a placeholder for that clip with
 * the filter tint, then the text, caption, stickers and last graphic. Horizontal drags turn pixels
 * into milliseconds and go back out through onSeek.
 */
package net.zalrolix.videoeditor

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.zalrolix.videoeditor.editor.CreativeCatalog
import net.zalrolix.videoeditor.editor.EditorState

/**
 * The frame at the playhead: canvas, the clip (rotated, tinted by the filter), the text, the
 * caption inside its window, the stickers and the graphic. Dragging across it scrubs; the
 * project's duration is reported through onDuration.
 */
@Composable
fun EditorPreview(state: EditorState, positionMs: Long, onSeek: (Long) -> Unit, onDuration: (Long) -> Unit, modifier: Modifier = Modifier) {
    val lengths = clipLengths(state, rememberSourceDurations(state))
    val total = lengths.sum()
    // Keyed on the sum, so the length is reported again only when it changes, not on every
    // recomposition.
    LaunchedEffect(total) { onDuration(total) }
    // The drag handler below restarts only when total changes, so it reads the position through
    // this holder. That way it sees the current value rather than the one from when it started.
    val position = rememberUpdatedState(positionMs)
    val clip = clipAt(lengths, positionMs)
    val filter = CreativeCatalog.filters.firstOrNull { it.id == state.filterId }
    val canvas = when (state.canvasBackground) {
        "White" -> Color.White
        "Blur" -> Color(0xFF4A4A58)
        else -> Color.Black
    }
    Column(modifier.padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            BoxWithConstraints(Modifier.aspectRatio(aspectRatio(state.aspect), matchHeightConstraintsFirst = maxWidth > maxHeight)
                .background(canvas).pointerInput(total) {
                    // A drag moves the playhead in proportion to the box width. With total 60 000
                    // ms and a 1000 px wide box, a 50 px drag moves 3000 ms, clamped to 0..total.
                    detectHorizontalDragGestures { _, dx -> onSeek((position.value + (total * dx / size.width).toLong()).coerceIn(0L, total)) }
                }) {
                if (clip >= 0) {
                    // Fit shrinks the clip to 86 % of the canvas so the background colour shows
                    // around it; Crop fills it.
                    Box(Modifier.fillMaxSize(if (state.cropMode == "Crop") 1f else .86f).align(Alignment.Center).rotate(state.rotationDegrees.toFloat())
                        .background(Color(0xFF2E3A4F)), contentAlignment = Alignment.Center) {
                        Text("Clip ${clip + 1} of ${state.media.size}\n${state.media[clip].lastPathSegment.orEmpty()}", color = Color.White, textAlign = TextAlign.Center)
                        if (filter != null && filter.id != "original") {
                            // The tint's alpha scales with intensity, reaching 0.35 at intensity
                            // 1.
                            Box(Modifier.matchParentSize().background(Color(filter.tint).copy(alpha = .35f * state.filterIntensity)))
                        }
                    }
                } else {
                    Text("Import videos or photos to start", Modifier.align(Alignment.Center), color = Color.Gray)
                }
                if (state.text.isNotBlank()) Text(state.text, Modifier.align(Alignment.TopCenter).padding(12.dp), color = Color.White, fontSize = 20.sp)
                // The caption window is half-open: the caption shows from captionStartMs up to but
                // not including captionEndMs.
                if (state.captionText.isNotBlank() && positionMs in state.captionStartMs until state.captionEndMs) {
                    Text(state.captionText, Modifier.align(Alignment.BottomCenter).padding(16.dp)
                        .background(if (state.captionStyleId == "neon") Color(0xB41E003C) else Color(0xE1FFFFFF)).padding(6.dp),
                        color = if (state.captionStyleId == "neon") Color.Cyan else Color.Black)
                }
                Column(Modifier.align(Alignment.CenterEnd).padding(8.dp)) { state.stickers.forEach { Text(it.emoji, fontSize = 28.sp) } }
                // Only the last added graphic is drawn. Offsets of -1..1 move it up to half the
                // box's width or height away from the centre.
                state.graphics.lastOrNull()?.let { graphic ->
                    Text(graphic.emoji, Modifier.align(Alignment.Center).offset(maxWidth * state.graphicOffsetX / 2, maxHeight * state.graphicOffsetY / 2)
                        .graphicsLayer(scaleX = state.graphicScale, scaleY = state.graphicScale, rotationZ = state.graphicRotation),
                        color = Color(graphic.colors.first()), fontSize = 40.sp)
                }
            }
        }
        Text("${formatMs(positionMs)} / ${formatMs(total)}" + if (clip >= 0) " • Clip ${clip + 1}" else "",
            color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** Each clip's source duration. */
@Composable
internal fun rememberSourceDurations(state: EditorState): List<Long> {
    val context = LocalContext.current
    // Keyed on the media list, so retrievers run again only when the clips change, not when other
    // edits recompose.
    return remember(context, state.media) { state.media.map { sourceDurationMs(context, it) } }
}

/** Each clip's length on the timeline: its trimmed span, or else the source's, over its speed. */
internal fun clipLengths(state: EditorState, sources: List<Long>): List<Long> =
    state.media.indices.map { index ->
        val edit = state.clipEdits.getOrNull(index)
        // A trim counts only when its end is after its start; otherwise the whole source is used.
        // Trim 2000..8000 at speed 2 gives 3000 ms, and with no edit the speed is 1.
        val span = if (edit != null && edit.trimEndMs > edit.trimStartMs) edit.trimEndMs - edit.trimStartMs else sources[index]
        (span / (edit?.speed ?: 1f)).toLong()
    }

/** The source's duration: 3 s for a photo, else what MediaMetadataRetriever reads (0 if nothing). */
internal fun sourceDurationMs(context: Context, uri: Uri): Long {
    // Photos have no duration of their own, so each one lasts a fixed 3 s on the timeline.
    if (context.contentResolver.getType(uri)?.startsWith("image/") == true) return 3_000L
    return MediaMetadataRetriever().run {
        try {
            setDataSource(context, uri)
            extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (error: RuntimeException) {
            0L
        } finally {
            // The retriever is released whether reading succeeded or threw.
            release()
        }
    }
}

/** The index of the clip the position falls in, or -1 with no clips. */
internal fun clipAt(lengths: List<Long>, positionMs: Long): Int {
    var end = 0L
    lengths.forEachIndexed { index, length ->
        end += length
        if (positionMs < end) return index
    }
    // Positions at or past the end map to the last clip, and with no clips lastIndex is -1. For
    // lengths [3000, 5000], a position of 4000 gives 1, and 9000 also gives 1.
    return lengths.lastIndex
}

/**
 * Shows minutes, seconds and tenths: 83 450 ms becomes 1:23.4.
 */
internal fun formatMs(ms: Long) = "%d:%02d.%d".format(ms / 60_000, ms / 1000 % 60, ms / 100 % 10)
