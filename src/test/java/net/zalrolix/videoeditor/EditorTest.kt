package net.zalrolix.videoeditor

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import android.provider.MediaStore
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class EditorTest {
    @Test
    fun editsAProjectAsAUserWould() = runApp { activity ->
        click("New project")
        click("Import")
        answer(activity, picked(video(activity, "a.mp4", 4_000), video(activity, "b.mp4", 2_000)))
        onNodeWithText("0:00.0 / 0:06.0").assertExists()
        click("Clip 1")
        // Trim the whole of clip 1, move the playhead to 1.5 s and split there.
        onNodeWithContentDescription("Trim").onChildren()[1].performSemanticsAction(SemanticsActions.SetProgress) { it(4_000f) }
        slide("Playhead", 1_500f)
        click("Split at playhead")
        onNodeWithText("Clip 3").assertExists()
        click("Undo")
        onNodeWithText("Clip 3").assertDoesNotExist()
        click("Redo")
        onNodeWithText("Clip 3").assertExists()
        click("Look")
        click("Filter: Original")
        click("Vivid")
        click("Done")
        onNodeWithText("Filter: Vivid").assertExists()
        click("Text")
        onNodeWithText("Caption").performTextInput("Hi")
        // The playhead (1.5 s) is inside the caption's window, so the preview shows it too.
        onAllNodesWithText("Hi").assertCountEquals(2)
        click("Audio")
        click("Music: None")
        click("Good Time")
        click("Done")
        onNodeWithText("Music: Good Time").assertExists()
    }

    @Test
    fun addsAndRemovesOverlays() = runApp {
        click("New project")
        onNodeWithContentDescription("Help").performClick()
        settle()
        onNodeWithText("Select a clip, then use the tools below the preview.").assertExists()
        click("Text")
        click("Stickers")
        click("🔥 Fire")
        click("Done")
        click("Graphics")
        click("♡ Love")
        click("Done")
        slide("Graphic scale", 2f)
        onNodeWithText("Graphic scale: 2.00").assertExists()
        click("♡ ✕")
        onNodeWithText("Graphic scale", substring = true).assertDoesNotExist()
        onNodeWithText("🔥 ✕").assertExists()
    }

    @Test
    fun importsMusicAndVoiceOver() = runApp { activity ->
        click("New project")
        click("Audio")
        click("Import audio")
        answer(activity, picked(Uri.parse("content://media/song.mp3")))
        onNodeWithText("Music: song.mp3").assertExists()
        click("Add voice-over")
        answer(activity, picked(Uri.parse("content://media/voice.m4a")))
        slide("Voice-over volume", .5f)
        onNodeWithText("Voice-over volume: 0.50").assertExists()
        click("Remove voice-over")
        onNodeWithText("Add voice-over").assertExists()
    }

    @Test
    fun cameraCaptureIsImported() = runApp { activity ->
        click("New project")
        click("Camera")
        val request = answer(activity, null)
        val uri = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        assertEquals("content", uri.scheme)
        onNodeWithText("Clip 1").assertExists()
    }
}

@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.slide(label: String, value: Float) {
    onNodeWithContentDescription(label).performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
    settle()
}
