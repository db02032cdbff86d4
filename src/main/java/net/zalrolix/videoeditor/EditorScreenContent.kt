/*
 * Lays out the video editor screen as a top bar, a mode picker, a preview and a workspace, with
 * export progress and message overlays at the bottom. All state lives in holders that the caller
 * passes in. Content reads these holders to draw the screen and writes them back from callbacks.
 * Through them, the position and duration reported by EditorPreview reach EditorWorkspace, and
 * workspace seeks move the preview. Content has to run inside a BoxWithConstraints, because it
 * reads maxWidth and aligns its overlays within that box.
 */
package net.zalrolix.videoeditor

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.zalrolix.videoeditor.editor.EditorState
import net.zalrolix.videoeditor.editor.EditorViewModel

/**
 * Holds no state of its own, only references to caller-owned holders, so every change this screen
 * makes happens through writes to those holders.
 */
internal class EditorScreenContent(
    private val editorMode: MutableState<String>,
    private val previewPositionMs: MutableLongState,
    private val previewDurationMs: MutableLongState,
    private val vm: EditorViewModel,
    private val mediaPicker: ManagedActivityResultLauncher<Array<String>, List<Uri>>,
    private val audioPicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val context: Context,
    private val cameraCapture: ManagedActivityResultLauncher<Uri, Boolean>,
    private val panel: MutableState<String?>,
    private val onBack: () -> Unit,
    private val message: MutableState<String?>,
    private val showExport: MutableState<Boolean>,
    private val editorState: State<EditorState>,
    private val captureUri: MutableState<Uri?>,
    private val exporting: MutableState<Boolean>,
    private val progress: MutableIntState,
    private val remainingMs: MutableLongState,
) {
    @Composable
    fun BoxWithConstraintsScope.Content() {
        // Preview and workspace side by side on wide screens, stacked otherwise
        val wide = maxWidth >= 840.dp
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) { Icon(Icons.Rounded.Close, "Close") }
                // The lambda is remembered with no keys, so one instance is kept for the whole
                // composition. It only writes a fixed help string into message.
                IconButton(onClick = remember { { message.value = "Select a clip, then use the tools below the preview." } }) {
                    Icon(Icons.Rounded.Info, "Help")
                }
                Spacer(Modifier.weight(1f))
                // The lambda is keyed on vm, so a different view model gets a fresh lambda. The
                // lambda saves first, then sets the confirmation message.
                TextButton(onClick = remember(vm) { { vm.save(); message.value = "Draft saved" } }) { Text("Save") }
                // Enabled only when the editor state has at least one media item. Clicking only
                // sets showExport to true.
                Button(onClick = remember { { showExport.value = true } }, enabled = editorState.value.media.isNotEmpty(), contentPadding = PaddingValues(horizontal = 13.dp, vertical = 7.dp)) {
                    Icon(Icons.Rounded.Share, "Export", Modifier.size(16.dp))
                    Text("Export")
                }
            }
            // The picker receives the current mode and a setter, so a selection recomposes both
            // the preview and the workspace with the new mode.
            EditorModePicker(editorMode.value, { editorMode.value = it })
            if (wide) {
                Row(Modifier.weight(1f), verticalAlignment = Alignment.Top) {
                    // The weights 1.15 and 0.85 split the row 57.5% to 42.5%, so in a row 1000dp
                    // wide the preview gets 575dp and the workspace 425dp.
                    EditorPreview(editorState.value, previewPositionMs.longValue, { previewPositionMs.longValue = it }, { previewDurationMs.longValue = it }, Modifier.weight(1.15f).fillMaxHeight())
                    // The media picker accepts videos and images, and the audio picker accepts
                    // MPEG audio or any audio type.
                    EditorWorkspace(editorState.value, vm, editorMode.value, previewPositionMs.longValue, previewDurationMs.longValue, { previewPositionMs.longValue = it }, { mediaPicker.launch(arrayOf("video/*", "image/*")) }, { audioPicker.launch(arrayOf("audio/mpeg", "audio/*")) }, { launchCapture(context, cameraCapture, captureUri) }, { panel.value = it }, Modifier.weight(.85f).fillMaxHeight())
                }
            } else {
                // When stacked, the preview takes 58% of the height left after the top bar and
                // mode picker, and the workspace takes the other 42%.
                EditorPreview(editorState.value, previewPositionMs.longValue, { previewPositionMs.longValue = it }, { previewDurationMs.longValue = it }, Modifier.weight(.58f).fillMaxWidth())
                EditorWorkspace(editorState.value, vm, editorMode.value, previewPositionMs.longValue, previewDurationMs.longValue, { previewPositionMs.longValue = it }, { mediaPicker.launch(arrayOf("video/*", "image/*")) }, { audioPicker.launch(arrayOf("audio/mpeg", "audio/*")) }, { launchCapture(context, cameraCapture, captureUri) }, { panel.value = it }, Modifier.weight(.42f).fillMaxWidth())
            }
        }
        // Drawn after the Column, so the card sits on top of the editor at the bottom centre while
        // exporting is true.
        if (exporting.value) ExportProgressCard(progress.intValue, remainingMs.longValue, Modifier.align(Alignment.BottomCenter).padding(16.dp))
        // The snackbar is shown for as long as message holds text.
        message.value?.let { Snackbar(modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp)) { Text(it) } }
    }

    /**
     * The new capture URI is stored in state before the camera launches, so code handling the
     * result can read which target the camera was given.
     */
    private fun launchCapture(context: Context, launcher: ManagedActivityResultLauncher<Uri, Boolean>, state: MutableState<Uri?>) {
        state.value = newCaptureUri(context); launcher.launch(state.value!!)
    }
}
