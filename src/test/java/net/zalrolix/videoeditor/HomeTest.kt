/*
 * Drives the whole app through Compose UI tests under Robolectric, with runApp starting each case
 * and each node found by its visible text or content description. One case checks the empty home
 * screen. Another builds a two-clip project with a 1:1 look, a caption and a graphic, saves it,
 * reopens it from home and checks that all three came back. A third opens a template and checks
 * its caption, ratio and filter, and the last visits each library and account screen and follows
 * Back.
 */
package net.zalrolix.videoeditor

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun startShowsHome() = runApp {
        onNodeWithText("New project").assertExists()
        onNodeWithText("No saved projects yet").assertExists()
    }

    @Test
    fun savedProjectReopensAsSaved() = runApp { activity ->
        click("New project")
        click("Import")
        answer(activity, picked(video(activity, "a.mp4", 4_000), video(activity, "b.mp4", 2_000)))
        click("Look")
        click("1:1")
        click("Text")
        onNodeWithText("Caption").performTextInput("Hello")
        click("Graphics")
        click("♡ Love")
        click("Done")
        click("Save")
        onNodeWithText("Draft saved").assertExists()
        onNodeWithContentDescription("Close").performClick()
        // Home labels a saved project by its ratio and clip count, so this label is the project
        // just saved.
        awaitText("1:1 • 2 clips")
        click("1:1 • 2 clips")
        awaitText("Clip 1 of 2", substring = true)
        click("Look")
        onNodeWithText("1:1").assertIsSelected()
        click("Text")
        // The caption field and the preview, whose playhead is inside the caption's window.
        onAllNodesWithText("Hello").assertCountEquals(2)
        onNodeWithText("♡ ✕").assertExists()
    }

    @Test
    fun templateOpensWithItsSettings() = runApp {
        click("Templates")
        click("Product Promo")
        onNodeWithText("New arrival").assertExists()
        click("Look")
        onNodeWithText("1:1").assertIsSelected()
        onNodeWithText("Filter: Vivid").assertExists()
    }

    @Test
    fun destinationsOpenAndReturn() = runApp {
        // Each pair is a button and a text that only its screen shows. Back from a library lands
        // in the empty editor, so Close is needed to reach home before the next button.
        for ((label, back) in listOf("Graphics" to "Sparkle", "Transitions" to "Slide", "Filters" to "Teal & Orange", "Audio" to "Sunset Drive")) {
            click(label)
            onNodeWithText(back).assertExists()
            onNodeWithContentDescription("Back").performClick()
            settle()
            // The libraries return to the editor.
            onNodeWithText("Import videos or photos to start").assertExists()
            onNodeWithContentDescription("Close").performClick()
            settle()
        }
        // Profile and Settings both show the plan line, and Back from them goes straight to home
        // with no editor in between.
        for (label in listOf("Profile", "Settings")) {
            click(label)
            onNodeWithText("Plan: Free").assertExists()
            onNodeWithContentDescription("Back").performClick()
            settle()
            onNodeWithText("New project").assertExists()
        }
    }
}
