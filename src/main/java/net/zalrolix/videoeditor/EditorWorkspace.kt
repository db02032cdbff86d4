/*
 * Lays out the editor's tool area: a clip strip, a playhead slider with undo and redo, and one of
 * four tool sets picked by mode. Each control reads from EditorState and calls one view-model
 * method. Imports, capture and catalogue panels are handed back to the host through callbacks.
 * Sliders hold the dragged value locally and commit once when the drag ends. The timeline lengths
 * shared with the preview let the playhead be turned into a point in the selected clip's source.
 */
package net.zalrolix.videoeditor

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import net.zalrolix.videoeditor.editor.CreativeCatalog
import net.zalrolix.videoeditor.editor.EditorState
import net.zalrolix.videoeditor.editor.EditorViewModel

/** The workspace's tool modes. */
internal val editorModes = listOf("Clips", "Look", "Text", "Audio")

@Composable
fun EditorModePicker(mode: String, onModeChange: (String) -> Unit) {
    Row(Modifier.padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Mode strings must match the when branches in EditorWorkspace; any other string shows no
        // tools.
        editorModes.forEach { FilterChip(selected = it == mode, onClick = { onModeChange(it) }, label = { Text(it) }) }
    }
}

/**
 * The clip strip with the playhead, undo and redo, and the tools of the chosen mode.
 */
@Composable
fun EditorWorkspace(
    state: EditorState,
    vm: EditorViewModel,
    mode: String,
    positionMs: Long,
    durationMs: Long,
    onSeek: (Long) -> Unit,
    onImportMedia: () -> Unit,
    onImportAudio: () -> Unit,
    onCapture: () -> Unit,
    onPanel: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val sources = rememberSourceDurations(state)
    // These are the same lengths the preview computes, so the playhead here and there agree.
    val lengths = clipLengths(state, sources)
    Column(modifier.verticalScroll(rememberScrollState()).padding(8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Chips only select a clip; the selected index then drives the Clips tools below.
            itemsIndexed(state.media) { index, _ ->
                FilterChip(selected = index == state.selected, onClick = { vm.select(index) }, label = { Text("Clip ${index + 1}") })
            }
        }
        // With no media the duration is 0, so the range is widened to 0..1 to stay valid and the
        // slider is disabled.
        Slider(positionMs.coerceIn(0L, durationMs).toFloat(), { onSeek(it.toLong().coerceIn(0L, durationMs)) },
            Modifier.semantics { contentDescription = "Playhead" }, enabled = durationMs > 0, valueRange = 0f..durationMs.coerceAtLeast(1L).toFloat())
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("${formatMs(positionMs)} / ${formatMs(durationMs)}", Modifier.weight(1f))
            // Undo and redo are enabled only while their stacks hold entries.
            TextButton(onClick = vm::undo, enabled = state.undo.isNotEmpty()) { Text("Undo") }
            TextButton(onClick = vm::redo, enabled = state.redo.isNotEmpty()) { Text("Redo") }
        }
        val hasMedia = state.media.isNotEmpty()
        // clip is null when the selected index has no edit entry, so its trim start and transition
        // fall back to 0 and None.
        val clip = state.clipEdits.getOrNull(state.selected)
        when (mode) {
            "Clips" -> {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Tool("Import", onImportMedia)
                    Tool("Camera", onCapture)
                    // Moves are offered only where a neighbour exists: left from index 1 on, right
                    // up to the last index but one.
                    Tool("Move left", { vm.moveSelected(-1) }, state.selected > 0)
                    Tool("Move right", { vm.moveSelected(1) }, state.selected < state.media.lastIndex)
                    Tool("Split", vm::split, hasMedia)
                    // The playhead is on the project's timeline; the split point is in the selected clip's source.
                    Tool("Split at playhead", {
                        // Sums the lengths of earlier clips, scales the offset into the clip by
                        // speed, then adds the trim start. With clips of 4000 and 6000 ms, the
                        // second selected, the playhead at 5000, speed 2 and trim start 1000, this
                        // gives 1000 + 1000 × 2 = 3000.
                        val before = lengths.take(state.selected).sum()
                        vm.splitAt((clip?.trimStartMs ?: 0L) + ((positionMs - before) * state.speed).toLong())
                    }, hasMedia)
                    Tool("Duplicate", vm::duplicate, hasMedia)
                    Tool("Delete", vm::delete, hasMedia)
                    Tool("Transition: ${clip?.transition ?: "None"}", { onPanel("transitions") }, hasMedia)
                }
                // A missing duration counts as 0, so the range below still has an upper bound.
                val source = sources.getOrElse(state.selected) { 0L }
                // The upper bound is at least the current trim end and at least 1, so the current
                // end fits and the range is never empty.
                EditRange("Trim", state.trimStartMs.toFloat()..state.trimEndMs.toFloat(),
                    0f..maxOf(source, state.trimEndMs, 1L).toFloat(), hasMedia) { vm.trim(it.start.toLong(), it.endInclusive.toLong()) }
                // Speed runs from a quarter to four times, shown as, for example, 1.50x.
                EditSlider("Speed", state.speed, .25f..4f, hasMedia, { "%.2fx".format(it) }, vm::speed)
            }
            "Look" -> {
                // Aspect strings feed aspectRatio, which splits them on the colon.
                Choices("Aspect", listOf("9:16", "1:1", "4:5", "16:9"), state.aspect, vm::aspect)
                Choices("Crop", listOf("Fit", "Crop"), state.cropMode, vm::cropMode)
                Choices("Canvas", listOf("Black", "White", "Blur"), state.canvasBackground, vm::canvasBackground)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Tool("Rotate (${state.rotationDegrees}°)", vm::rotate)
                    Tool("Filter: ${CreativeCatalog.filters.firstOrNull { it.id == state.filterId }?.name ?: state.filterId}", { onPanel("filters") })
                    Tool("Add keyframe (${state.keyframeCount})", vm::addKeyframe)
                }
                // Intensity 0..1 also scales the preview's tint alpha.
                EditSlider("Filter intensity", state.filterIntensity, 0f..1f, onCommit = vm::filterIntensity)
                Choices("Blend", listOf("Normal", "Screen", "Multiply", "Overlay"), state.blendMode, vm::blendMode)
                Choices("Speed ramp", listOf("Normal", "Slow Motion", "Fast Motion"), state.speedRamp, vm::speedRamp)
                Toggle("Chroma key", state.chromaEnabled) { vm.chroma(it) }
                Toggle("Reverse", state.reverse, vm::reverse)
                Toggle("Stabilization", state.stabilizationEnabled, vm::stabilization)
            }
            "Text" -> {
                // Text fields call the view model on every keystroke, unlike the sliders.
                OutlinedTextField(state.text, vm::text, Modifier.fillMaxWidth(), label = { Text("Text") })
                OutlinedTextField(state.captionText, vm::caption, Modifier.fillMaxWidth(), label = { Text("Caption") })
                Choices("Caption style", listOf("clean", "bold", "neon"), state.captionStyleId, vm::captionStyle)
                // The range reaches at least the current caption end, so a caption set past the
                // project end stays inside it.
                EditRange("Caption timing", state.captionStartMs.toFloat()..state.captionEndMs.toFloat(),
                    0f..maxOf(durationMs, state.captionEndMs).toFloat()) { vm.captionTiming(it.start.toLong(), it.endInclusive.toLong()) }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Tool("Animation: ${CreativeCatalog.textAnimations.firstOrNull { it.id == state.textAnimationId }?.name ?: state.textAnimationId}",
                        { onPanel("textAnimations") })
                    Tool("Stickers", { onPanel("stickers") })
                    Tool("Graphics", { onPanel("graphics") })
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    state.stickers.forEach { InputChip(true, { vm.removeSticker(it) }, { Text("${it.emoji} ✕") }) }
                    state.graphics.forEach { InputChip(true, { vm.removeGraphic(it) }, { Text("${it.emoji} ✕") }) }
                }
                // Graphic controls appear only when a graphic exists. Offsets of -1..1 match the
                // preview's half-size shift.
                if (state.graphics.isNotEmpty()) {
                    EditSlider("Graphic scale", state.graphicScale, .35f..3f) { vm.graphicTransform(scale = it) }
                    EditSlider("Graphic rotation", state.graphicRotation, -180f..180f) { vm.graphicTransform(rotation = it) }
                    EditSlider("Graphic offset X", state.graphicOffsetX, -1f..1f) { vm.graphicTransform(offsetX = it) }
                    EditSlider("Graphic offset Y", state.graphicOffsetY, -1f..1f) { vm.graphicTransform(offsetY = it) }
                }
            }
            "Audio" -> {
                // This launcher is created only while Audio mode is shown.
                val voicePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let(vm::voiceOver) }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Tool("Music: ${state.music?.title ?: state.importedMusic?.lastPathSegment ?: "None"}", { onPanel("music") })
                    Tool("Import audio", onImportAudio)
                    // One button both adds and removes. With no voice-over it opens an audio
                    // picker; otherwise it clears the voice-over.
                    Tool(if (state.voiceOver == null) "Add voice-over" else "Remove voice-over",
                        { if (state.voiceOver == null) voicePicker.launch(arrayOf("audio/*")) else vm.voiceOver(null) })
                }
                EditSlider("Video volume", state.videoVolume, 0f..1f) { vm.volumes(video = it) }
                EditSlider("Music volume", state.musicVolume, 0f..1f) { vm.volumes(music = it) }
                if (state.voiceOver != null) EditSlider("Voice-over volume", state.voiceOverVolume, 0f..1f, onCommit = vm::voiceOverVolume)
                // Music offset goes up to 30 s and fades up to 5 s, all labelled as times.
                EditSlider("Music offset", state.musicOffsetMs.toFloat(), 0f..30_000f, format = msLabel) { vm.audioTiming(offsetMs = it.toLong()) }
                EditSlider("Fade in", state.fadeInMs.toFloat(), 0f..5_000f, format = msLabel) { vm.audioTiming(fadeIn = it.toLong()) }
                EditSlider("Fade out", state.fadeOutMs.toFloat(), 0f..5_000f, format = msLabel) { vm.audioTiming(fadeOut = it.toLong()) }
            }
        }
    }
}

/**
 * Shared label for millisecond sliders; for example, 1500 becomes 0:01.5.
 */
private val msLabel: (Float) -> String = { formatMs(it.toLong()) }

@Composable
private fun Tool(label: String, onClick: () -> Unit, enabled: Boolean = true) =
    OutlinedButton(onClick = onClick, enabled = enabled) { Text(label) }

/** A labelled row of choices; the chosen one is selected. */
@Composable
internal fun Choices(label: String, options: List<String>, selected: String, onSelect: (String) -> Unit) {
    Text(label, style = MaterialTheme.typography.labelLarge)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Selection is by string equality, so a value not among the options leaves none selected.
        options.forEach { FilterChip(selected = it == selected, onClick = { onSelect(it) }, label = { Text(it) }) }
    }
}

@Composable
private fun Toggle(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        // The label doubles as the switch's content description for accessibility services.
        Switch(checked, onChange, Modifier.semantics { contentDescription = label })
    }
}

/** A slider that commits one edit when the drag ends. */
@Composable
private fun EditSlider(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    enabled: Boolean = true,
    format: (Float) -> String = { "%.2f".format(it) },
    onCommit: (Float) -> Unit,
) {
    // Holds the value while dragging; null means the committed value from state is shown.
    var drag by remember { mutableStateOf<Float?>(null) }
    Text("$label: ${format(drag ?: value)}")
    // onCommit runs once per gesture with the last dragged value. The local value is then dropped
    // so state shows again, and a finish with no dragged value commits nothing.
    Slider(drag ?: value, { drag = it }, Modifier.semantics { contentDescription = label }, enabled, range,
        onValueChangeFinished = { drag?.let(onCommit); drag = null })
}

/** A range slider that commits one edit when the drag ends. */
@Composable
private fun EditRange(
    label: String,
    value: ClosedFloatingPointRange<Float>,
    range: ClosedFloatingPointRange<Float>,
    enabled: Boolean = true,
    onCommit: (ClosedFloatingPointRange<Float>) -> Unit,
) {
    // Follows the same pattern as EditSlider, for a start and end pair in milliseconds.
    var drag by remember { mutableStateOf<ClosedFloatingPointRange<Float>?>(null) }
    val shown = drag ?: value
    Text("$label: ${formatMs(shown.start.toLong())} – ${formatMs(shown.endInclusive.toLong())}")
    RangeSlider(shown, { drag = it }, Modifier.semantics { contentDescription = label }, enabled, range,
        onValueChangeFinished = { drag?.let(onCommit); drag = null })
}
