package net.zalrolix.videoeditor

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import net.zalrolix.videoeditor.editor.ClipEdit
import net.zalrolix.videoeditor.export.ExportRequest
import net.zalrolix.videoeditor.export.ExportedVideo
import net.zalrolix.videoeditor.export.VideoExporter
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ExportTest {
    private fun roomToExport(context: Context) = ShadowStatFs.registerStats(context.filesDir, 100_000, 100_000, 100_000)

    private fun description(context: Context) = File(context.filesDir, "exports").listFiles()!!.single().readText()

    @Test
    fun exportsTheEditedProject() = runApp { activity ->
        roomToExport(activity)
        click("New project")
        click("Import")
        answer(activity, picked(video(activity, "a.mp4", 4_000), video(activity, "b.mp4", 2_000)))
        click("Look")
        click("Filter: Original")
        click("Vivid")
        click("Done")
        click("Text")
        onNodeWithText("Caption").performTextInput("Hi")
        click("Audio")
        click("Music: None")
        click("Good Time")
        click("Done")
        click("Export")
        click("Export video")
        awaitText("to the gallery", substring = true)
        val output = description(activity)
        for (part in listOf("a.mp4", "b.mp4", "sequence 1 looping", "music-good_time_instrumental.mp3", "contrast 0.24",
            "overlay \"Hi\" 0..2966ms", "overlay \"Made with K-Video Editor\"")) {
            assertTrue("$part in\n$output", part in output)
        }
    }

    @Test
    fun tooLittleStorageIsReported() = runApp { activity ->
        click("New project")
        click("Import")
        answer(activity, picked(video(activity, "a.mp4", 4_000)))
        click("Export")
        click("Export video")
        onNodeWithText("Export failed: At least 250 MB of free space is required to export").assertExists()
    }

    @Test
    fun exporterRules() {
        val context = RuntimeEnvironment.getApplication()
        roomToExport(context)
        val photo = newCaptureUri(context).buildUpon().path("/captures/photo.jpg").build()
        File(context.cacheDir, "captures/photo.jpg").writeBytes(ByteArray(16))
        val request = ExportRequest(
            media = listOf(video(context, "a.mp4", 4_000), video(context, "b.mp4", 2_000), photo),
            trimStartMs = 500, trimEndMs = 1_500, clipEdits = listOf(ClipEdit(1_000, 3_000, 1.5f)), speedRamp = "Slow Motion",
            filterId = "vivid", filterIntensity = 5f, musicAssetPath = "music/good_time_instrumental.mp3",
        )
        val done = CompletableFuture<Result<ExportedVideo>>()
        VideoExporter(context).export(request, {}, { done.complete(it) })
        done.get(10, TimeUnit.SECONDS).getOrThrow()
        val output = description(context)
        // The clip's own trim wins over the request's, which later clips do not get; the ramp
        // multiplies the clip's speed.
        assertTrue(output, "a.mp4 bytes=64 clip=1000..3000 speed=0.75 fps=30\n" in output)
        assertTrue(output, "b.mp4 bytes=64 clip=0..end speed=0.5 fps=30\n" in output)
        assertTrue(output, "photo.jpg bytes=16 clip=0..end image=3000ms speed=0.5 fps=30\n" in output)
        // Unity video gain adds no processor; the music gets its volume.
        assertTrue(output, "good_time_instrumental.mp3 bytes=15846 clip=0..end speed=1.0 removeVideo gain 1ch:0.8 2ch:0.8,0.0,0.0,0.8\n" in output)
        assertTrue(output, "contrast 1.0\n" in output)
        // A photo still gets a frame rate when none is asked for.
        File(context.filesDir, "exports").deleteRecursively()
        val still = CompletableFuture<Result<ExportedVideo>>()
        VideoExporter(context).export(ExportRequest(listOf(photo), frameRate = 0), {}, { still.complete(it) })
        still.get(10, TimeUnit.SECONDS).getOrThrow()
        assertTrue("photo.jpg bytes=16 clip=0..end image=3000ms speed=1.0 fps=30\n" in description(context))
    }
}
