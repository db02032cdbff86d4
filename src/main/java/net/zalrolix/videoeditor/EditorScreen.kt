/*
 * Hosts the editor: it owns the view model, the activity-result launchers and the screen's state
 * holders, and passes them to a content object built once per view model. Panels and the export
 * sheet float over that content inside a constraints box. Choosing export turns the editor state
 * and licence into an ExportRequest and starts VideoExporter. Progress, estimated time left and a
 * final message come back into state holders on the main thread, and the running session is kept
 * so leaving can cancel it. Messages clear themselves after four seconds.
 */
package net.zalrolix.videoeditor

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.delay
import net.zalrolix.videoeditor.editor.CreativeCatalog
import net.zalrolix.videoeditor.editor.EditorState
import net.zalrolix.videoeditor.editor.EditorViewModel
import net.zalrolix.videoeditor.export.ExportRequest
import net.zalrolix.videoeditor.export.ExportSession
import net.zalrolix.videoeditor.export.VideoExporter
import net.zalrolix.videoeditor.kcp.KMusicCatalog
import net.zalrolix.videoeditor.license.LicenseState

/**
 * The editor: creates the view model for the project (or template) it opens, the pickers, the
 * camera capture and the screen's states, and hosts EditorScreenContent. mask bit 16 means
 * modifier was left to its default.
 */
fun EditorScreen(
    license: LicenseState,
    projectId: Long,
    initialTemplateName: String?,
    onBackHome: () -> Unit,
    modifier: Modifier?,
    composer: Composer,
    changed: Int,
    mask: Int,
) = runComposable(composer) {
    val context = LocalContext.current
    // A new view model is made whenever the project id or template name changes, and the effect
    // keyed on it loads or seeds that one.
    val vm = remember(projectId, initialTemplateName) { EditorViewModel(context.applicationContext as Application) }
    // A non-zero id loads a saved project. Id 0 applies the named template, or leaves the project
    // empty when there is none.
    LaunchedEffect(vm) { if (projectId != 0L) vm.load(projectId) else initialTemplateName?.let(vm::applyTemplate) }
    val editorState = vm.state.collectAsState()
    val editorMode = remember { mutableStateOf(editorModes.first()) }
    val position = remember { mutableLongStateOf(0L) }
    val duration = remember { mutableLongStateOf(0L) }
    val captureUri = remember { mutableStateOf<Uri?>(null) }
    val panel = remember { mutableStateOf<String?>(null) }
    val message = remember { mutableStateOf<String?>(null) }
    val showExport = remember { mutableStateOf(false) }
    val exporting = remember { mutableStateOf(false) }
    val progress = remember { mutableIntStateOf(0) }
    val remainingMs = remember { mutableLongStateOf(0L) }
    val session = remember { mutableStateOf<ExportSession?>(null) }
    // A cancelled multi-pick hands import an empty list; the single audio pick gives null on
    // cancel, which is skipped.
    val mediaPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { vm.import(it) }
    val audioPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let(vm::importedMusic) }
    // Imports whatever URI captureUri holds when the camera returns, and only if the camera
    // reported the video saved.
    val cameraCapture = rememberLauncherForActivityResult(ActivityResultContracts.CaptureVideo()) { saved ->
        if (saved) captureUri.value?.let { vm.import(listOf(it)) }
    }
    // Keyed on the message, so a new message restarts the four-second timer instead of being
    // cleared early by an older one.
    LaunchedEffect(message.value) {
        if (message.value != null) {
            delay(4_000)
            message.value = null
        }
    }
    // Leaving the editor cancels a running export.
    DisposableEffect(Unit) { onDispose { session.value?.cancel() } }
    // The content receives the state holders rather than their values, so it stays current without
    // being rebuilt. It is rebuilt only for a new view model or a new back callback.
    val content = remember(vm, onBackHome) {
        EditorScreenContent(editorMode, position, duration, vm, mediaPicker, audioPicker, context, cameraCapture, panel, onBackHome,
            message, showExport, editorState, captureUri, exporting, progress, remainingMs)
    }
    BoxWithConstraints((if (mask and 16 != 0) Modifier else modifier!!).fillMaxSize()) {
        with(content) { Content() }
        // Drawn after the content so the sheet sits on top; Done clears panel, which removes the
        // sheet.
        panel.value?.let { EditorPanel(it, editorState.value, vm) { panel.value = null } }
        if (showExport.value) ExportSheet(onClose = { showExport.value = false }) { choice ->
            showExport.value = false
            startExport(context, exportRequest(editorState.value, license, choice), exporting, progress, remainingMs, message, session)
        }
    }
}

/**
 * A new file under the app's cache, shared through the FileProvider for the camera to write into.
 */
fun newCaptureUri(context: Context): Uri {
    // Files go under cache/captures, which is created if missing, and each is named by the current
    // time in milliseconds.
    val file = File(File(context.cacheDir, "captures").apply { mkdirs() }, "capture-${System.currentTimeMillis()}.mp4")
    // The authority must match a FileProvider declared for the package that covers that cache
    // folder, or getUriForFile throws.
    return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
}

@Composable
fun ExportProgressCard(progress: Int, remainingMs: Long, modifier: Modifier = Modifier) {
    Card(modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Exporting $progress%")
            // The indicator takes a 0..1 fraction, so the percent is divided by 100.
            LinearProgressIndicator(progress = { progress / 100f }, modifier = Modifier.fillMaxWidth())
            // Rounds up to whole seconds, so 1001 ms left shows as 2 s. Until the first progress
            // report above 0 there is no estimate.
            Text(if (progress > 0) "About ${(remainingMs + 999) / 1000} s left" else "Estimating time left…",
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** The export sheet's choices. */
internal data class ExportChoice(val container: String = "mp4", val outputHeight: Int? = null, val frameRate: Int = 30, val videoMimeType: String = "video/avc")

/**
 * The export request for the editor's state and the sheet's choices; Free exports carry the
 * watermark.
 */
internal fun exportRequest(state: EditorState, license: LicenseState, choice: ExportChoice) = ExportRequest(
    media = state.media, trimStartMs = state.trimStartMs, trimEndMs = state.trimEndMs, text = state.text,
    reverse = state.reverse, speedRamp = state.speedRamp, keyframeCount = state.keyframeCount, blendMode = state.blendMode,
    chromaEnabled = state.chromaEnabled, chromaColor = state.chromaColor, canvasBackground = state.canvasBackground,
    includeWatermark = license != LicenseState.Pro, videoMimeType = choice.videoMimeType, outputHeight = choice.outputHeight,
    outputAspectRatio = aspectRatio(state.aspect), filterId = state.filterId, filterIntensity = state.filterIntensity,
    musicUri = state.importedMusic, musicAssetPath = state.music?.assetPath, videoVolume = state.videoVolume,
    musicVolume = state.musicVolume, voiceOverUri = state.voiceOver, voiceOverVolume = state.voiceOverVolume,
    stabilizationEnabled = state.stabilizationEnabled, clipEdits = state.clipEdits, musicOffsetMs = state.musicOffsetMs,
    fadeInMs = state.fadeInMs, fadeOutMs = state.fadeOutMs, container = choice.container, frameRate = choice.frameRate,
    textAnimationId = state.textAnimationId, captionText = state.captionText, captionStyleId = state.captionStyleId,
    stickers = state.stickers.map { it.emoji }, graphicEmoji = state.graphics.lastOrNull()?.emoji,
    graphicScale = state.graphicScale, graphicRotation = state.graphicRotation, rotationDegrees = state.rotationDegrees,
    cropMode = state.cropMode, captionStartMs = state.captionStartMs, captionEndMs = state.captionEndMs,
)

/** "9:16" as width over height. */
internal fun aspectRatio(aspect: String): Float =
    aspect.split(':').let { (w, h) -> w.toFloat() / h.toFloat() }

/**
 * Runs the export; progress and the outcome come back on the main thread. The time left is
 * estimated from the time so far and the progress.
 */
private fun startExport(
    context: Context,
    request: ExportRequest,
    exporting: MutableState<Boolean>,
    progress: MutableIntState,
    remainingMs: MutableLongState,
    message: MutableState<String?>,
    session: MutableState<ExportSession?>,
) {
    // Callbacks are posted to the main looper so the Compose state holders are written only from
    // the main thread, whatever thread the exporter calls back on.
    val main = Handler(Looper.getMainLooper())
    // elapsedRealtime is monotonic, so the estimate is not skewed by wall-clock changes.
    val started = SystemClock.elapsedRealtime()
    exporting.value = true
    progress.intValue = 0
    // The session returned by export is stored for cancellation. If export throws at once,
    // runCatching stores null and reports the error instead.
    session.value = runCatching {
        VideoExporter(context).export(request, onProgress = { percent ->
            main.post {
                progress.intValue = percent
                // The time left assumes a steady rate: 20 s elapsed at 25 % gives 20 000 × 75 / 25
                // = 60 000 ms. Percent 0 is skipped to avoid dividing by zero.
                if (percent > 0) remainingMs.longValue = (SystemClock.elapsedRealtime() - started) * (100 - percent) / percent
            }
        }, onDone = { result ->
            main.post {
                exporting.value = false
                session.value = null
                // Success names the exported file; failure shows the error's message.
                message.value = result.fold({ "Exported ${it.file.name} to the gallery" }, { "Export failed: ${it.message}" })
            }
        })
    }.onFailure { error ->
        exporting.value = false
        message.value = "Export failed: ${error.message}"
    }.getOrNull()
}

@Composable
private fun BoxWithConstraintsScope.Sheet(title: String, onClose: () -> Unit, content: @Composable () -> Unit) {
    // Anchored to the bottom and capped at 60 % of the host box's height.
    Surface(Modifier.align(Alignment.BottomCenter).fillMaxWidth().heightIn(max = maxHeight * .6f), tonalElevation = 6.dp) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                TextButton(onClick = onClose) { Text("Done") }
            }
            content()
        }
    }
}

@Composable
private fun BoxWithConstraintsScope.ExportSheet(onClose: () -> Unit, onExport: (ExportChoice) -> Unit) {
    // Choices live only while the sheet is in composition, so each opening starts from the
    // defaults.
    var choice by remember { mutableStateOf(ExportChoice()) }
    Sheet("Export", onClose) {
        Choices("Container", listOf("mp4", "mov"), choice.container) { choice = choice.copy(container = it) }
        // Heights are shown with a p suffix, such as 720p. Picking Source yields null, because
        // removing the suffix leaves no number.
        Choices("Resolution", listOf("Source", "720p", "1080p"), choice.outputHeight?.let { "${it}p" } ?: "Source") {
            choice = choice.copy(outputHeight = it.removeSuffix("p").toIntOrNull())
        }
        Choices("Frame rate", listOf("24", "30", "60"), choice.frameRate.toString()) { choice = choice.copy(frameRate = it.toInt()) }
        Choices("Codec", listOf("video/avc", "video/hevc"), choice.videoMimeType) { choice = choice.copy(videoMimeType = it) }
        Button(onClick = { onExport(choice) }, Modifier.fillMaxWidth()) { Text("Export video") }
    }
}

/** The picker that EditorWorkspace opened through onPanel. */
@Composable
private fun BoxWithConstraintsScope.EditorPanel(name: String, state: EditorState, vm: EditorViewModel, onClose: () -> Unit) {
    val context = LocalContext.current
    data class Entry(val icon: String, val label: String, val selected: Boolean, val pick: () -> Unit)
    // Each known panel name maps its catalogue to rows with a selected flag and a pick action. Any
    // other name, music included, gives no rows here.
    val entries = when (name) {
        "transitions" -> CreativeCatalog.transitions.map { preset ->
            Entry(preset.icon, preset.name, state.clipEdits.getOrNull(state.selected)?.transition == preset.name) { vm.transition(preset.name) }
        }
        "filters" -> CreativeCatalog.filters.map { Entry("", it.name, state.filterId == it.id) { vm.filter(it.id) } }
        "graphics" -> CreativeCatalog.graphics.map { Entry(it.emoji, it.name, it in state.graphics) { vm.addGraphic(it) } }
        "textAnimations" -> CreativeCatalog.textAnimations.map { Entry(it.icon, it.name, state.textAnimationId == it.id) { vm.textAnimation(it.id) } }
        "stickers" -> CreativeCatalog.stickers.map { Entry(it.emoji, it.name, it in state.stickers) { vm.addSticker(it) } }
        else -> emptyList()
    }
    // Music tracks come from KMusicCatalog, loaded once per panel name and only for the music
    // panel.
    val tracks = remember(name) { if (name == "music") KMusicCatalog(context).tracks() else emptyList() }
    Sheet(name.replaceFirstChar(Char::uppercase), onClose) {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            items(entries) { entry ->
                Text("${entry.icon} ${entry.label}".trim(), Modifier.fillMaxWidth().clickable(onClick = entry.pick)
                    .background(if (entry.selected) MaterialTheme.colorScheme.primary.copy(alpha = .25f) else Color.Transparent).padding(8.dp))
            }
            items(tracks) { track -> MusicTrackRow(track, vm::music, state.music == track) }
        }
    }
}
