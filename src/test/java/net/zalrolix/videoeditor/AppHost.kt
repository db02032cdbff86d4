package net.zalrolix.videoeditor

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper.getMainLooper
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runDesktopComposeUiTest
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * The host's part: starts MainActivity (and so KVideoApplication) in Robolectric and composes what
 * the activity shows.
 */
@OptIn(ExperimentalTestApi::class)
fun runApp(width: Int = 1280, height: Int = 1600, block: ComposeUiTest.(MainActivity) -> Unit) {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    runDesktopComposeUiTest(width, height) {
        setContent { activity.content() }
        settle()
        block(activity)
    }
}

/** Runs what the main looper and the composition have pending. */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.settle() = repeat(3) {
    shadowOf(getMainLooper()).idle()
    waitForIdle()
}

/** Waits for work on other threads until a node with the text shows. */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.awaitText(text: String, substring: Boolean = false) = waitUntil(timeoutMillis = 10_000) {
    shadowOf(getMainLooper()).idle()
    onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
}

@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.click(text: String) {
    onNodeWithText(text).performClick()
    settle()
}

/** Answers the activity the app started last for a result, as the picker or camera would. */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.answer(activity: Activity, result: Intent?, code: Int = Activity.RESULT_OK): Intent {
    val started = shadowOf(activity).nextStartedActivityForResult.intent
    shadowOf(activity).receiveResult(started, code, result)
    settle()
    return started
}

/** The picker's result for these media. */
fun picked(vararg uris: Uri) = Intent().apply {
    data = uris.first()
    clipData = ClipData.newRawUri("", uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
}

/** A video file of the given duration, as MediaMetadataRetriever reads it. */
fun video(context: Context, name: String, durationMs: Long): Uri {
    val uri = Uri.fromFile(File(context.cacheDir, name).apply { writeBytes(ByteArray(64) { it.toByte() }) })
    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "$durationMs")
    return uri
}
