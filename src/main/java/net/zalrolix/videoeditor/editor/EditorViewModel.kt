/*
 * Keeps the video editor's working state as one immutable EditorState exposed through a StateFlow,
 * and replaces that state with a modified copy on every edit. Most edits go through mutate, which
 * records an undo snapshot and clears redo. select, undo, redo and load set the state directly, so
 * they add no history entry. Per-clip trim, speed and transition live in clipEdits, which padTo
 * keeps index-aligned with media, while the top-level trim and speed fields mirror the selected
 * clip. load rebuilds the state from a stored project's columns plus a JSON metadata string, and
 * save writes the state back in the same shape.
 */
package net.zalrolix.videoeditor.editor

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.zalrolix.videoeditor.KVideoApplication
import net.zalrolix.videoeditor.kcp.KMusicCatalog
import net.zalrolix.videoeditor.projects.VideoProject
import org.json.JSONArray
import org.json.JSONObject

class EditorViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * The cast needs the Application to be a KVideoApplication; any other Application type fails
     * here with a ClassCastException when the view model is created.
     */
    private val dao = (app as KVideoApplication).database.projects()
    private val _state = MutableStateFlow(EditorState())
    val state: StateFlow<EditorState> = _state.asStateFlow()
    /**
     * Zero means the project has not been saved yet. save replaces it with the id returned by
     * dao.save, and load uses it to skip reloading the project already open.
     */
    private var projectId = 0L

    fun import(uris: List<Uri>) {
        if (uris.isEmpty()) return
        // clipEdits is first padded to the old media size, then gets one default ClipEdit per new
        // uri, so the indices stay aligned. For example, 2 clips with 1 edit plus 3 imports gives
        // 2 + 3 = 5 edits. The last imported clip becomes selected, and the top-level trim and
        // speed reset to defaults.
        mutate { it.copy(media = it.media + uris, selected = (it.media + uris).lastIndex, trimStartMs = 0L, trimEndMs = 0L, speed = 1f, clipEdits = it.clipEdits.padTo(it.media.size) + List(uris.size) { ClipEdit() }) }
    }

    fun aspect(value: String) = mutate { it.copy(aspect = value) }
    fun text(value: String) = mutate { it.copy(text = value) }
    fun reverse(value: Boolean) = mutate { it.copy(reverse = value) }
    fun speedRamp(value: String) = mutate { it.copy(speedRamp = value) }
    /**
     * At most 30 keyframes are counted; further calls still record an undo entry but leave the
     * count unchanged.
     */
    fun addKeyframe() = mutate { it.copy(keyframeCount = (it.keyframeCount + 1).coerceAtMost(30)) }
    fun blendMode(value: String) = mutate { it.copy(blendMode = value) }
    /**
     * The default argument reads the current state at call time, so omitting color keeps the
     * existing chroma color.
     */
    fun chroma(enabled: Boolean, color: Long = _state.value.chromaColor) = mutate { it.copy(chromaEnabled = enabled, chromaColor = color) }
    fun canvasBackground(value: String) = mutate { it.copy(canvasBackground = value) }
    fun cropMode(value: String) = mutate { it.copy(cropMode = value) }
    /**
     * Cycles 0, 90, 180, 270 and back to 0.
     */
    fun rotate() = mutate { it.copy(rotationDegrees = (it.rotationDegrees + 90) % 360) }
    fun trim(start: Long, end: Long) = mutate {
        // Padding ensures the selected index exists when clipEdits is shorter than media; the
        // top-level trim is set even when the index check below fails.
        val edits = it.clipEdits.padTo(it.media.size).toMutableList()
        if (it.selected in edits.indices) edits[it.selected] = edits[it.selected].copy(trimStartMs = start, trimEndMs = end)
        it.copy(trimStartMs = start, trimEndMs = end, clipEdits = edits)
    }

    fun filter(value: String, intensity: Float = _state.value.filterIntensity) = mutate { it.copy(filterId = value, filterIntensity = intensity) }
    fun filterIntensity(value: Float) = mutate { it.copy(filterIntensity = value) }
    /**
     * Each omitted volume keeps its current value, because the defaults are read from the state at
     * call time.
     */
    fun volumes(video: Float = _state.value.videoVolume, music: Float = _state.value.musicVolume) = mutate { it.copy(videoVolume = video, musicVolume = music) }
    fun audioTiming(offsetMs: Long = _state.value.musicOffsetMs, fadeIn: Long = _state.value.fadeInMs, fadeOut: Long = _state.value.fadeOutMs) = mutate {
        // Negative times are clamped to 0; no upper bound is applied.
        it.copy(musicOffsetMs = offsetMs.coerceAtLeast(0L), fadeInMs = fadeIn.coerceAtLeast(0L), fadeOutMs = fadeOut.coerceAtLeast(0L))
    }

    fun speed(value: Float) = mutate {
        val edits = it.clipEdits.padTo(it.media.size).toMutableList()
        // Speed is stored unclamped, both on the selected clip and at top level.
        if (it.selected in edits.indices) edits[it.selected] = edits[it.selected].copy(speed = value)
        it.copy(speed = value, clipEdits = edits)
    }

    /**
     * A catalog track and an imported music uri exclude each other; setting one clears the other.
     */
    fun music(track: MusicTrack?) = mutate { it.copy(music = track, importedMusic = null) }
    fun importedMusic(uri: Uri) = mutate { it.copy(music = null, importedMusic = uri) }
    fun voiceOver(uri: Uri?) = mutate { it.copy(voiceOver = uri) }
    /**
     * Clamped to the 0..1 range.
     */
    fun voiceOverVolume(value: Float) = mutate { it.copy(voiceOverVolume = value.coerceIn(0f, 1f)) }
    fun stabilization(value: Boolean) = mutate { it.copy(stabilizationEnabled = value) }
    fun addGraphic(asset: GraphicAsset) = mutate { it.copy(graphics = it.graphics + asset) }
    fun removeGraphic(asset: GraphicAsset) = mutate { it.copy(graphics = it.graphics - asset) }
    fun graphicTransform(scale: Float = _state.value.graphicScale, rotation: Float = _state.value.graphicRotation, offsetX: Float = _state.value.graphicOffsetX, offsetY: Float = _state.value.graphicOffsetY) = mutate {
        // Scale is kept within 0.35..3 and the offsets within -1..1; rotation is stored as given.
        it.copy(graphicScale = scale.coerceIn(0.35f, 3f), graphicRotation = rotation, graphicOffsetX = offsetX.coerceIn(-1f, 1f), graphicOffsetY = offsetY.coerceIn(-1f, 1f))
    }
    fun textAnimation(value: String) = mutate { it.copy(textAnimationId = value) }
    fun caption(value: String) = mutate { it.copy(captionText = value) }
    fun captionStyle(value: String) = mutate { it.copy(captionStyleId = value) }
    /**
     * The end is pushed to at least 250 ms after the requested start, e.g. start 1000 and end 1100
     * gives end 1250.
     */
    fun captionTiming(startMs: Long, endMs: Long) = mutate { it.copy(captionStartMs = startMs.coerceAtLeast(0L), captionEndMs = endMs.coerceAtLeast(startMs + 250L)) }
    /**
     * An unknown template name returns the state unchanged, but mutate still pushes an undo entry
     * for it.
     */
    fun applyTemplate(name: String) = mutate {
        when (name) {
            "Wedding Teaser" -> it.copy(aspect = "9:16", text = "Our story", filterId = "dream", captionText = "Forever starts here", captionStyleId = "clean", captionStartMs = 1_000L, captionEndMs = 4_000L)
            "Product Promo" -> it.copy(aspect = "1:1", text = "New arrival", filterId = "vivid", captionText = "Shop now", captionStyleId = "neon", captionStartMs = 0L, captionEndMs = 2_500L)
            "Before / After" -> it.copy(aspect = "4:5", text = "Before / After", filterId = "clarity", captionText = "The result", captionStyleId = "bold", captionStartMs = 1_000L, captionEndMs = 4_000L)
            "Food Reel" -> it.copy(aspect = "4:5", text = "Taste this", filterId = "golden", captionText = "Made fresh", captionStyleId = "clean", captionStartMs = 0L, captionEndMs = 3_000L)
            "Travel Vlog" -> it.copy(aspect = "9:16", text = "Travel diary", filterId = "c1", captionText = "Explore more", captionStyleId = "clean", captionStartMs = 500L, captionEndMs = 3_500L)
            "Birthday Reel" -> it.copy(aspect = "9:16", text = "Birthday memories", filterId = "warm", captionText = "Make a wish", captionStyleId = "bold", captionStartMs = 0L, captionEndMs = 3_000L)
            else -> it
        }
    }
    fun addSticker(asset: StickerAsset) = mutate { it.copy(stickers = it.stickers + asset) }
    fun removeSticker(asset: StickerAsset) = mutate { it.copy(stickers = it.stickers - asset) }
    /**
     * A transition is stored only on the selected clip's entry; there is no top-level copy of it.
     */
    fun transition(value: String) = mutate {
        val edits = it.clipEdits.padTo(it.media.size).toMutableList()
        if (it.selected in edits.indices) edits[it.selected] = edits[it.selected].copy(transition = value)
        it.copy(clipEdits = edits)
    }

    /**
     * Out-of-range indices are ignored. The top-level trim and speed are loaded from the clip's
     * entry, or from a default ClipEdit when clipEdits is shorter than media.
     */
    fun select(index: Int) {
        if (index !in _state.value.media.indices) return
        val clip = _state.value.clipEdits.getOrNull(index) ?: ClipEdit()
        _state.value = _state.value.copy(selected = index, trimStartMs = clip.trimStartMs, trimEndMs = clip.trimEndMs, speed = clip.speed)
    }

    fun moveSelected(direction: Int) = mutate {
        if (it.media.isEmpty()) return@mutate it
        // The target is clamped to the list, so moving the first clip by -1 gives to == selected
        // and returns the state as is.
        val to = (it.selected + direction).coerceIn(it.media.indices)
        if (to == it.selected) it else {
            // removeAt runs first, and add then inserts that same element at the target index;
            // clipEdits is moved the same way so it stays paired with media.
            val media = it.media.toMutableList().apply { add(to, removeAt(it.selected)) }
            val edits = it.clipEdits.padTo(it.media.size).toMutableList().apply { add(to, removeAt(it.selected)) }
            it.copy(media = media, selected = to, clipEdits = edits)
        }
    }

    /**
     * Splits the selected clip at the midpoint of its trim range. The clip's uri is duplicated at
     * selected + 1, and the selection moves to the second half.
     */
    fun split() = mutate {
        if (it.media.isEmpty()) return@mutate it
        val edits = it.clipEdits.padTo(it.media.size).toMutableList()
        // Indexes directly with selected, so selected must be within media's bounds.
        val current = edits[it.selected]
        // A clip whose end is not after its start falls back to the top-level trimEndMs.
        val end = current.trimEndMs.takeIf { value -> value > current.trimStartMs } ?: it.trimEndMs
        // Ranges of 200 ms or less are not split. For example, start 1000 and end 5000 give mid
        // 3000, a first half of 1000..3000 and a second half of 3000..5000.
        if (end <= current.trimStartMs + 200) it else {
            val mid = current.trimStartMs + (end - current.trimStartMs) / 2
            val first = current.copy(trimEndMs = mid)
            val second = current.copy(trimStartMs = mid, trimEndMs = end)
            it.copy(
                media = it.media.toMutableList().apply { add(it.selected + 1, this[it.selected]) },
                selected = it.selected + 1,
                trimStartMs = mid,
                trimEndMs = end,
                clipEdits = edits.apply {
                    // Inside apply, it still refers to the mutate argument, so it.selected is the
                    // original index and the second half lands right after the first.
                    this[it.selected] = first
                    add(it.selected + 1, second)
                }
            )
        }
    }

    /**
     * Like split, but cuts at a given position instead of the midpoint.
     */
    fun splitAt(positionMs: Long) = mutate {
        if (it.media.isEmpty() || it.selected !in it.media.indices) return@mutate it
        val edits = it.clipEdits.padTo(it.media.size).toMutableList()
        val current = edits[it.selected]
        val start = current.trimStartMs
        // The end falls back first to the top-level trim end and then to 0; an end of 0 always
        // fails the 200 ms check below.
        val end = current.trimEndMs.takeIf { value -> value > start } ?: it.trimEndMs.takeIf { value -> value > start } ?: 0L
        // The position is kept strictly inside the range, e.g. range 0..4000 with position 5000
        // gives mid 3999.
        val mid = if (end > start + 1L) positionMs.coerceIn(start + 1L, end - 1L) else start
        if (end <= start + 200 || mid <= start || mid >= end) return@mutate it
        val first = current.copy(trimEndMs = mid)
        val second = current.copy(trimStartMs = mid, trimEndMs = end)
        it.copy(
            media = it.media.toMutableList().apply { add(it.selected + 1, this[it.selected]) },
            selected = it.selected + 1,
            trimStartMs = mid,
            trimEndMs = end,
            clipEdits = edits.apply {
                this[it.selected] = first
                add(it.selected + 1, second)
            }
        )
    }

    /**
     * The copy is appended at the end of the list rather than after the selected clip, and the
     * selection is not changed.
     */
    fun duplicate() = mutate {
        if (it.media.isEmpty()) return@mutate it
        it.copy(
            media = it.media + it.media[it.selected],
            clipEdits = it.clipEdits.padTo(it.media.size) + (it.clipEdits.getOrNull(it.selected) ?: ClipEdit())
        )
    }

    /**
     * After removal the selection goes to index 0, and trim and speed reset to defaults rather
     * than to that clip's stored values.
     */
    fun delete() = mutate {
        if (it.media.isEmpty()) return@mutate it
        it.copy(
            media = it.media.filterIndexed { i, _ -> i != it.selected },
            selected = 0,
            trimStartMs = 0L,
            trimEndMs = 0L,
            speed = 1f,
            clipEdits = it.clipEdits.padTo(it.media.size).filterIndexed { i, _ -> i != it.selected }
        )
    }

    /**
     * Snapshots carry empty history, so the restored state takes its history from the current
     * state: one undo entry is dropped, and the current state, stripped of history, is pushed onto
     * redo.
     */
    fun undo() {
        val current = _state.value
        val previous = current.undo.lastOrNull() ?: return
        _state.value = previous.copy(undo = current.undo.dropLast(1), redo = current.redo + current.copy(undo = emptyList(), redo = emptyList()))
    }

    /**
     * Mirrors undo: the last redo entry is restored, and the stripped current state is pushed onto
     * undo.
     */
    fun redo() {
        val current = _state.value
        val next = current.redo.lastOrNull() ?: return
        _state.value = next.copy(undo = current.undo + current.copy(undo = emptyList(), redo = emptyList()), redo = current.redo.dropLast(1))
    }

    /**
     * Runs asynchronously in viewModelScope. Ids of 0 or below and the project already loaded are
     * ignored, and an id the DAO does not find leaves the state untouched.
     */
    fun load(id: Long) = viewModelScope.launch {
        if (id <= 0L || projectId == id) return@launch
        dao.get(id)?.let { project ->
            projectId = project.id
            // A fresh EditorState clears all undo and redo history. mediaUris holds one uri per
            // line, blank lines are skipped, and each clip starts with a default ClipEdit.
            _state.value = EditorState(
                media = project.mediaUris.lineSequence().filter(String::isNotBlank).map(Uri::parse).toList(),
                aspect = project.aspectRatio,
                trimStartMs = project.trimStartMs,
                trimEndMs = project.trimEndMs,
                text = project.textOverlay,
                clipEdits = project.mediaUris.lineSequence().filter(String::isNotBlank).map { ClipEdit() }.toList()
            )
            // Missing or unparsable metadata leaves the state built from the columns above. Absent
            // keys fall back to the given defaults, and a music id not found in KMusicCatalog
            // gives null. Saved clip edits are trimmed or padded to the loaded media count.
            parseMetadata(project.editorMetadata)?.let { metadata ->
                _state.value = _state.value.copy(
                    reverse = metadata.optBoolean("reverse"),
                    speedRamp = metadata.optString("speedRamp", "Normal"),
                    speed = metadata.optDouble("speed", 1.0).toFloat(),
                    keyframeCount = metadata.optInt("keyframeCount"),
                    blendMode = metadata.optString("blendMode", "Normal"),
                    chromaEnabled = metadata.optBoolean("chromaEnabled"),
                    chromaColor = metadata.optLong("chromaColor", 0xFF00FF00),
                    canvasBackground = metadata.optString("canvasBackground", "Black"),
                    cropMode = metadata.optString("cropMode", "Fit"),
                    rotationDegrees = metadata.optInt("rotationDegrees"),
                    filterId = metadata.optString("filterId", "original"),
                    filterIntensity = metadata.optDouble("filterIntensity", 0.8).toFloat(),
                    videoVolume = metadata.optDouble("videoVolume", 1.0).toFloat(),
                    musicVolume = metadata.optDouble("musicVolume", 0.8).toFloat(),
                    musicOffsetMs = metadata.optLong("musicOffsetMs"),
                    fadeInMs = metadata.optLong("fadeInMs"),
                    fadeOutMs = metadata.optLong("fadeOutMs"),
                    music = KMusicCatalog(getApplication()).tracks().firstOrNull { it.id == metadata.optString("musicId") },
                    importedMusic = metadata.optString("importedMusic").takeIf(String::isNotBlank)?.let(Uri::parse),
                    voiceOver = metadata.optString("voiceOver").takeIf(String::isNotBlank)?.let(Uri::parse),
                    voiceOverVolume = metadata.optDouble("voiceOverVolume", 1.0).toFloat(),
                    stabilizationEnabled = metadata.optBoolean("stabilizationEnabled"),
                    graphicScale = metadata.optDouble("graphicScale", 1.0).toFloat(),
                    graphicRotation = metadata.optDouble("graphicRotation", 0.0).toFloat(),
                    graphicOffsetX = metadata.optDouble("graphicOffsetX", 0.0).toFloat(),
                    graphicOffsetY = metadata.optDouble("graphicOffsetY", 0.0).toFloat(),
                    textAnimationId = metadata.optString("textAnimationId", "none"),
                    captionText = metadata.optString("captionText"),
                    captionStyleId = metadata.optString("captionStyleId", "clean"),
                    captionStartMs = metadata.optLong("captionStartMs"),
                    captionEndMs = metadata.optLong("captionEndMs", 3_000L),
                    stickers = metadata.optJSONArray("stickers")?.toStickers() ?: emptyList(),
                    graphics = metadata.optJSONArray("graphics")?.toGraphics() ?: emptyList(),
                    clipEdits = metadata.optJSONArray("clipEdits")?.toClipEdits(_state.value.media.size) ?: _state.value.clipEdits
                )
            }
        }
    }

    /**
     * Nothing is saved while the media list is empty.
     */
    fun save() = viewModelScope.launch {
        val state = _state.value
        if (state.media.isNotEmpty()) {
            // A new project is named from the last four digits of the current time in
            // milliseconds. An existing project keeps its stored name, or gets "Project <id>" if
            // the row is gone.
            projectId = dao.save(VideoProject(
                id = projectId,
                name = if (projectId == 0L) "Project ${System.currentTimeMillis().toString().takeLast(4)}" else dao.get(projectId)?.name ?: "Project $projectId",
                aspectRatio = state.aspect,
                mediaUris = state.media.joinToString("\n"),
                updatedAt = System.currentTimeMillis(),
                trimStartMs = state.trimStartMs,
                trimEndMs = state.trimEndMs,
                textOverlay = state.text,
                editorMetadata = JSONObject().apply {
                    // These keys must match the ones read in load; a key renamed on one side
                    // silently falls back to its default on the other.
                    put("filterId", state.filterId); put("filterIntensity", state.filterIntensity)
                    put("videoVolume", state.videoVolume); put("musicVolume", state.musicVolume)
                    put("speed", state.speed); put("reverse", state.reverse); put("speedRamp", state.speedRamp); put("keyframeCount", state.keyframeCount); put("blendMode", state.blendMode)
                    put("chromaEnabled", state.chromaEnabled); put("chromaColor", state.chromaColor); put("canvasBackground", state.canvasBackground)
                    put("cropMode", state.cropMode); put("rotationDegrees", state.rotationDegrees)
                    put("musicOffsetMs", state.musicOffsetMs); put("fadeInMs", state.fadeInMs); put("fadeOutMs", state.fadeOutMs)
                    put("musicId", state.music?.id ?: ""); put("importedMusic", state.importedMusic?.toString() ?: "")
                    put("voiceOver", state.voiceOver?.toString() ?: ""); put("voiceOverVolume", state.voiceOverVolume)
                    put("stabilizationEnabled", state.stabilizationEnabled)
                    put("graphicScale", state.graphicScale); put("graphicRotation", state.graphicRotation)
                    put("graphicOffsetX", state.graphicOffsetX); put("graphicOffsetY", state.graphicOffsetY)
                    put("textAnimationId", state.textAnimationId)
                    put("captionText", state.captionText); put("captionStyleId", state.captionStyleId)
                    put("captionStartMs", state.captionStartMs); put("captionEndMs", state.captionEndMs)
                    // Stickers and graphics are stored by id only. load resolves them through
                    // CreativeCatalog, and ids missing from the catalog are dropped.
                    put("stickers", JSONArray().apply { state.stickers.forEach { put(JSONObject().put("id", it.id)) } })
                    put("graphics", JSONArray().apply { state.graphics.forEach { put(JSONObject().put("id", it.id)) } })
                    // Each clip's full edit is written, so per-clip trim, speed and transition
                    // survive a reload.
                    put("clipEdits", JSONArray().apply { state.clipEdits.forEach { put(JSONObject().put("trimStartMs", it.trimStartMs).put("trimEndMs", it.trimEndMs).put("speed", it.speed).put("transition", it.transition)) } })
                }.toString()
            ))
        }
    }

    // Applies an edit, pushing the previous state onto the undo history (last 30 kept) and clearing redo.
    private fun mutate(block: (EditorState) -> EditorState) {
        val current = _state.value
        // History is stripped from the snapshot so that stored states do not nest their own
        // histories. Every call records an entry, even when block returns the state unchanged.
        val snapshot = current.copy(undo = emptyList(), redo = emptyList())
        _state.value = block(current).copy(undo = (current.undo + snapshot).takeLast(30), redo = emptyList())
    }

    /**
     * Blank text and text that is not a valid JSON object both give null.
     */
    private fun parseMetadata(value: String): JSONObject? = value.takeIf(String::isNotBlank)?.let { runCatching { JSONObject(it) }.getOrNull() }

    /**
     * The list is only extended, never truncated: a list already at least size long is returned as
     * is.
     */
    private fun List<ClipEdit>.padTo(size: Int) = this + List((size - this.size).coerceAtLeast(0)) { ClipEdit() }
    /**
     * Reads at most size entries and pads the rest with defaults. For example, 3 saved entries for
     * 5 clips gives 3 parsed edits and 2 defaults, and 6 entries for 4 clips keeps the first 4.
     */
    private fun JSONArray.toClipEdits(size: Int) = (0 until minOf(length(), size)).map { index ->
        val item = getJSONObject(index)
        ClipEdit(item.optLong("trimStartMs"), item.optLong("trimEndMs"), item.optDouble("speed", 1.0).toFloat(), item.optString("transition", "None"))
    }.padTo(size)
    private fun JSONArray.toStickers() = (0 until length()).mapNotNull { index ->
        val id = getJSONObject(index).optString("id")
        // mapNotNull discards ids with no match in the catalog, so the result can be shorter than
        // the array.
        CreativeCatalog.stickers.firstOrNull { it.id == id }
    }
    private fun JSONArray.toGraphics() = (0 until length()).mapNotNull { index ->
        val id = getJSONObject(index).optString("id")
        CreativeCatalog.graphics.firstOrNull { it.id == id }
    }
}
