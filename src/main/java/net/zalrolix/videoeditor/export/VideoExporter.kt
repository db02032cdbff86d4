/*
 * Turns an ExportRequest into a Media3 Transformer export. The selected media become one
 * audio-and-video sequence with per-clip trim, speed and volume. Optional music and voice-over
 * become extra audio-only sequences, and one composition-wide chain of presentation, rotation,
 * contrast and text overlays is applied on top. The Transformer is built and started on a
 * dedicated HandlerThread while export() blocks on a latch until that setup succeeds or throws; it
 * then returns a session holding the transformer, output file, handler and thread. Progress is
 * polled on that same thread until a listener callback publishes the result or deletes the partial
 * file, calls onDone and quits the thread.
 */
package net.zalrolix.videoeditor.export

import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.StatFs
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.OverlaySettings
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.ChannelMixingAudioProcessor
import androidx.media3.common.audio.ChannelMixingMatrix
import androidx.media3.common.audio.SpeedProvider
import androidx.media3.effect.Contrast
import androidx.media3.effect.OverlayEffect
import androidx.media3.effect.Presentation
import androidx.media3.effect.ScaleAndRotateTransformation
import androidx.media3.effect.StaticOverlaySettings
import androidx.media3.effect.TextOverlay
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import java.io.File
import java.io.IOException
import java.util.concurrent.CountDownLatch

/**
 * Holds only the Context, used for the content resolver, private files and cache directories and
 * assets; each export() call gets its own output file and thread, so no state is shared between
 * exports.
 */
class VideoExporter(private val context: Context) {
    /**
     * Input problems surface synchronously: an empty media list throws IllegalArgumentException,
     * low storage throws IOException, and Transformer setup errors are rethrown. Progress and the
     * final result arrive later through onProgress and onDone, both invoked on the HandlerThread
     * rather than the caller's thread.
     */
    fun export(
        request: ExportRequest,
        onProgress: (Int) -> Unit,
        onDone: (Result<ExportedVideo>) -> Unit,
    ): ExportSession {
        require(request.media.isNotEmpty()) { "Select at least one video or photo" }
        ensureStorageAvailable()

        // Output goes to app-private storage; the mkdirs result is not checked, since an existing
        // directory also returns false.
        val exportsDir = File(context.filesDir, "exports").apply { mkdirs() }
        // Any container other than "mov", compared case-insensitively, produces an .mp4 file name.
        val extension = if (request.container.equals("mov", ignoreCase = true)) "mov" else "mp4"
        val output = File(exportsDir, "K-Video-${System.currentTimeMillis()}.$extension")
        val mediaSequence = request.media.mapIndexed { index, uri ->
            val isImage = context.contentResolver.getType(uri)?.startsWith("image/") == true
            val mediaBuilder = MediaItem.Builder().setUri(uri)
            if (isImage) {
                // Still images become three-second clips.
                mediaBuilder.setImageDurationMs(3_000L)
            }
            // Clip edits are matched to media by list position; a shorter clipEdits list leaves
            // later items on the fallback values.
            val clip = request.clipEdits.getOrNull(index)
            // Request-level trim only applies to the item at index 0 when it has no clip edit. For
            // example, with trimStartMs 2000 and trimEndMs 5000, item 0 plays 2000 to 5000 ms,
            // while item 1 without a clip edit gets 0 and 0 and is not clipped.
            val trimStart = clip?.trimStartMs ?: if (index == 0) request.trimStartMs else 0L
            val trimEnd = clip?.trimEndMs ?: if (index == 0) request.trimEndMs else 0L
            // Only videos are clipped. An end at or below the start leaves the end open: start
            // 4000 with end 1000 clips from 4000 ms to the end of the source.
            if (!isImage && (trimStart > 0 || trimEnd > trimStart)) {
                val clipping = MediaItem.ClippingConfiguration.Builder()
                    .setStartPositionMs(trimStart)
                if (trimEnd > trimStart) {
                    clipping.setEndPositionMs(trimEnd)
                }
                mediaBuilder.setClippingConfiguration(clipping.build())
            }
            val item = mediaBuilder.build()
            val editedBuilder = EditedMediaItem.Builder(item)
            // Images always get a frame rate, 30 when the requested rate is 0 or less; for video it
            // is set only when positive.
            if (isImage || request.frameRate > 0) {
                editedBuilder.setFrameRate(if (request.frameRate > 0) request.frameRate else 30)
            }
            val rampMultiplier = when (request.speedRamp) {
                "Slow Motion" -> 0.5f
                "Fast Motion" -> 2.0f
                else -> 1.0f
            }
            // The ramp scales each clip's own speed: a clip at 1.5 with "Slow Motion" plays at
            // 0.75, and one at 0.5 with "Fast Motion" plays at 1.0 and gets no speed provider.
            val effectiveSpeed = (clip?.speed ?: 1.0f) * rampMultiplier
            if (effectiveSpeed != 1.0f) {
                editedBuilder.setSpeed(constantSpeedProvider(effectiveSpeed))
            }
            // Only attenuation is applied here: a videoVolume of 0.999 or more, including values
            // above 1, leaves the clip audio unchanged.
            if (request.videoVolume < 0.999f) {
                editedBuilder.setEffects(
                    Effects(listOf(volumeProcessor(request.videoVolume)), emptyList()),
                )
            }
            editedBuilder.build()
        }
        // The media sequence is added first and is the only one carrying video; the music and
        // voice-over sequences strip their video and contribute audio only.
        val sequences = buildList {
            add(EditedMediaItemSequence.withAudioAndVideoFrom(mediaSequence))
            resolveMusicUri(request)?.let { musicUri ->
                val music = EditedMediaItem.Builder(MediaItem.Builder().setUri(musicUri).apply {
                    // A positive offset skips the start of the track; the track itself is not
                    // given an end position.
                    if (request.musicOffsetMs > 0) {
                        setClippingConfiguration(
                            MediaItem.ClippingConfiguration.Builder()
                                .setStartPositionMs(request.musicOffsetMs)
                                .build(),
                        )
                    }
                }.build())
                    .setRemoveVideo(true)
                    .setEffects(Effects(listOf(volumeProcessor(request.musicVolume)), emptyList()))
                    .build()
                // The music sequence loops, so it repeats for as long as the non-looping sequences
                // play.
                add(
                    EditedMediaItemSequence.Builder(listOf(music))
                        .setIsLooping(true)
                        .build(),
                )
            }
            // The voice-over plays once from its start, neither trimmed nor looped.
            request.voiceOverUri?.let { voiceUri ->
                val voice = EditedMediaItem.Builder(MediaItem.Builder().setUri(voiceUri).build())
                    .setRemoveVideo(true)
                    .setEffects(
                        Effects(
                            listOf(volumeProcessor(request.voiceOverVolume)),
                            emptyList(),
                        ),
                    )
                    .build()
                add(EditedMediaItemSequence.Builder(listOf(voice)).build())
            }
        }
        // These effects apply to the whole composition, after the per-item speed and volume
        // settings.
        val effects = buildEffects(
            text = request.text,
            includeWatermark = request.includeWatermark,
            outputHeight = request.outputHeight,
            outputAspectRatio = request.outputAspectRatio,
            cropPresentation = request.cropMode == "Crop",
            rotationDegrees = request.rotationDegrees,
            filterId = request.filterId,
            filterIntensity = request.filterIntensity,
            textAnimationId = request.textAnimationId,
            captionText = request.captionText,
            captionStyleId = request.captionStyleId,
            captionStartMs = request.captionStartMs,
            captionEndMs = request.captionEndMs,
            stickers = request.stickers,
            graphicEmoji = request.graphicEmoji,
            graphicScale = request.graphicScale,
            graphicRotation = request.graphicRotation,
        )
        val composition = Composition.Builder(sequences)
            .setEffects(effects)
            .build()

        // Building the Transformer on this looper thread makes its listener callbacks and the
        // progress polling run on the same thread, so completed and transformer are only touched
        // there until the latch releases the caller.
        val handlerThread = HandlerThread("KVideoTransformer").apply { start() }
        val handler = Handler(handlerThread.looper)
        // Counted down exactly once on each setup path, either after start succeeds or in the
        // catch block.
        val setupReady = CountDownLatch(1)
        var setupError: Throwable? = null
        // Stops the progress loop; it is set by either listener callback or by a setup failure.
        var completed = false
        var transformer: Transformer? = null

        handler.post {
            try {
                val configuredTransformer = Transformer.Builder(context)
                    .setVideoMimeType(request.videoMimeType)
                    .setAudioMimeType(MimeTypes.AUDIO_AAC)
                    .setPortraitEncodingEnabled(true)
                    .addListener(
                        object : Transformer.Listener {
                            override fun onCompleted(
                                composition: Composition,
                                exportResult: ExportResult,
                            ) {
                                // The poll runnable checks this flag and stops rescheduling itself
                                // on its next run.
                                completed = true
                                // Copying into the gallery happens inside runCatching, so a
                                // MediaStore failure is reported as Result.failure while the
                                // exported file stays in the exports directory.
                                onDone(
                                    runCatching {
                                        ExportedVideo(
                                            file = output,
                                            galleryUri = publishToGallery(output),
                                        )
                                    },
                                )
                                // quitSafely still runs messages that are already due, and a
                                // pending poll then sees completed and returns.
                                handlerThread.quitSafely()
                            }

                            override fun onError(
                                composition: Composition,
                                exportResult: ExportResult,
                                exportException: ExportException,
                            ) {
                                completed = true
                                // Removes any partially written output before reporting the
                                // failure.
                                if (output.exists()) {
                                    output.delete()
                                }
                                onDone(Result.failure(exportException))
                                handlerThread.quitSafely()
                            }
                        },
                    )
                    .build()
                transformer = configuredTransformer
                // start runs before the latch is released, so an exception from it reaches the
                // catch block and is rethrown to the caller of export().
                configuredTransformer.start(composition, output.absolutePath)
                // A single holder is reused by every poll; getProgress fills it only when the
                // state is PROGRESS_STATE_AVAILABLE.
                val holder = ProgressHolder()
                val poll = object : Runnable {
                    override fun run() {
                        if (completed) {
                            return
                        }
                        val state = configuredTransformer.getProgress(holder)
                        if (state == Transformer.PROGRESS_STATE_AVAILABLE) {
                            // Capped at 99, so completion is signalled only through onDone, never
                            // by a progress value of 100.
                            onProgress(holder.progress.coerceIn(0, 99))
                        }
                        // Reschedules itself every 300 ms until completed is set.
                        handler.postDelayed(this, 300)
                    }
                }
                handler.post(poll)
            } catch (error: Throwable) {
                setupError = error
                completed = true
                setupReady.countDown()
                return@post
            }
            setupReady.countDown()
        }
        // Blocks the calling thread until the posted setup block has run.
        setupReady.await()
        // The error is rethrown on the caller's thread after the now-unused HandlerThread is told
        // to quit.
        setupError?.let { error ->
            handlerThread.quitSafely()
            throw error
        }
        // transformer is assigned before start, so it is non-null whenever no setup error was
        // recorded.
        return ExportSession(
            transformer = requireNotNull(transformer),
            output = output,
            handler = handler,
            thread = handlerThread,
        )
    }

    /**
     * Returning C.TIME_END_OF_SOURCE as the next change time means one speed covers the whole
     * item.
     */
    private fun constantSpeedProvider(speed: Float) = object : SpeedProvider {
        override fun getSpeed(timeUs: Long): Float = speed
        override fun getNextSpeedChangeTimeUs(timeUs: Long): Long = C.TIME_END_OF_SOURCE
    }

    /**
     * An explicit musicUri wins over musicAssetPath. A path starting with "file:" is parsed
     * directly, and any other path is treated as an app asset.
     */
    private fun resolveMusicUri(request: ExportRequest): Uri? {
        request.musicUri?.let { return it }
        val assetPath = request.musicAssetPath ?: return null
        if (assetPath.startsWith("file:")) {
            return Uri.parse(assetPath)
        }
        // The cache file is named after the asset's last path segment, so a later export reuses
        // the copy instead of reading the asset again.
        val output = File(context.cacheDir, "music-${assetPath.substringAfterLast('/')}")
        if (!output.exists()) {
            context.assets.open(assetPath).use { input ->
                output.outputStream().use { input.copyTo(it) }
            }
        }
        return Uri.fromFile(output)
    }

    /**
     * Gain is applied through channel mixing: a 1x1 matrix for mono and a diagonal 2x2 matrix for
     * stereo, so each channel is scaled without mixing. For example, a gain of 0.5 halves every
     * sample.
     */
    private fun volumeProcessor(gain: Float): AudioProcessor =
        ChannelMixingAudioProcessor().apply {
            putChannelMixingMatrix(
                ChannelMixingMatrix(
                    1,
                    1,
                    floatArrayOf(gain),
                ),
            )
            putChannelMixingMatrix(
                ChannelMixingMatrix(
                    2,
                    2,
                    floatArrayOf(
                        gain,
                        0f,
                        0f,
                        gain,
                    ),
                ),
            )
        }

    /**
     * Overlays are assembled first, then the video effects in their application order:
     * aspect-ratio presentation, height presentation, rotation, contrast, and finally the overlay
     * effect, so the overlays are drawn on the already resized and rotated frame.
     */
    private fun buildEffects(
        text: String,
        includeWatermark: Boolean,
        outputHeight: Int?,
        outputAspectRatio: Float?,
        cropPresentation: Boolean,
        rotationDegrees: Int,
        filterId: String,
        filterIntensity: Float,
        textAnimationId: String?,
        captionText: String,
        captionStyleId: String?,
        captionStartMs: Long,
        captionEndMs: Long,
        stickers: List<String>,
        graphicEmoji: String?,
        graphicScale: Float,
        graphicRotation: Float,
    ): Effects {
        // Anchor coordinates run from -1 to 1 with negative y toward the bottom of the frame. The
        // overlays are passed to OverlayEffect in the order they are added here.
        val overlays = buildList {
            // The title is static: "slide_up" only raises its anchor from -0.72 to -0.62, and
            // "pop" only enlarges the text from 48 to 58.
            if (text.isNotBlank()) {
                add(
                    textOverlay(
                        text = text,
                        x = 0f,
                        y = if (textAnimationId == "slide_up") -0.62f else -0.72f,
                        size = if (textAnimationId == "pop") 58 else 48,
                        foreground = Color.WHITE,
                        background = Color.argb(150, 0, 0, 0),
                    ),
                )
            }
            // "bold" only changes the size, and "neon" changes the text and background colours;
            // any other style id gets black text on a mostly opaque white background.
            if (captionText.isNotBlank()) {
                add(
                    timedTextOverlay(
                        text = captionText,
                        startMs = captionStartMs,
                        endMs = captionEndMs,
                        x = 0f,
                        y = -0.45f,
                        size = if (captionStyleId == "bold") 36 else 30,
                        foreground = if (captionStyleId == "neon") 0xFF00FFFF.toInt() else Color.BLACK,
                        background = when (captionStyleId) {
                            "neon" -> Color.argb(180, 30, 0, 60)
                            else -> Color.argb(225, 255, 255, 255)
                        },
                    ),
                )
            }
            // At most three stickers are drawn, right-aligned at x 0.72 and stacked upward at y
            // -0.58, -0.36 and -0.14.
            stickers.take(3).forEachIndexed { index, sticker ->
                add(
                    textOverlay(
                        text = sticker,
                        x = 0.72f,
                        y = -0.58f + index * 0.22f,
                        size = 54,
                        foreground = Color.WHITE,
                        background = Color.TRANSPARENT,
                        alignRight = true,
                    ),
                )
            }
            graphicEmoji?.let { emoji ->
                add(
                    textOverlay(
                        text = emoji,
                        x = 0.72f,
                        y = 0.62f,
                        size = (42 * graphicScale).toInt().coerceIn(18, 110),
                        foreground = Color.WHITE,
                        background = Color.TRANSPARENT,
                        alignRight = true,
                    ),
                )
            }
            // The watermark is right-aligned at x 0.88 near the bottom edge.
            if (includeWatermark) {
                add(
                    textOverlay(
                        text = "Made with K-Video Editor",
                        x = 0.88f,
                        y = -0.88f,
                        size = 26,
                        foreground = Color.WHITE,
                        background = Color.argb(120, 0, 0, 0),
                        alignRight = true,
                    ),
                )
            }
        }
        val videoEffects = buildList {
            // In "Crop" mode the frame is filled and the excess is cropped; otherwise the whole
            // picture is fitted inside the target ratio.
            outputAspectRatio?.let { aspectRatio ->
                add(
                    Presentation.createForAspectRatio(
                        aspectRatio,
                        if (cropPresentation) {
                            Presentation.LAYOUT_SCALE_TO_FIT_WITH_CROP
                        } else {
                            Presentation.LAYOUT_SCALE_TO_FIT
                        },
                    ),
                )
            }
            outputHeight?.let { add(Presentation.createForHeight(it)) }
            // Multiples of 360 are skipped, including 0, -360 and 720; 450 is passed through
            // unchanged and rotates by 450 degrees.
            if (rotationDegrees % 360 != 0) {
                add(
                    ScaleAndRotateTransformation.Builder()
                        .setRotationDegrees(rotationDegrees.toFloat())
                        .build(),
                )
            }
            // Contrast is the filter's base value times the intensity, clamped to [-1, 1]: "vivid"
            // at intensity 2 gives 0.6, and "invert" at intensity 10 gives -1.2, clamped to -1. An
            // unknown id gets a Contrast of 0.
            if (filterId != "original") {
                val baseContrast = filterContrast(filterId)
                add(Contrast((baseContrast * filterIntensity).coerceIn(-1f, 1f)))
            }
            if (overlays.isNotEmpty()) {
                add(OverlayEffect(overlays))
            }
        }
        // Effects.EMPTY is returned when no video effect was added; no composition-level audio
        // processors are ever set.
        return if (videoEffects.isEmpty()) {
            Effects.EMPTY
        } else {
            Effects(emptyList(), videoEffects)
        }
    }

    /**
     * Each filter id maps only to a contrast amount; these filters change no colours.
     */
    private fun filterContrast(filterId: String): Float = when (filterId) {
        "vivid", "clarity" -> 0.30f
        "neon" -> 0.28f
        "teal_orange", "c1", "c2", "c3", "c4" -> 0.18f
        "warm", "sunset", "golden", "c5" -> 0.08f
        "mono" -> 0.06f
        "invert" -> -0.12f
        "fade" -> -0.14f
        "retro", "dream", "lavender", "film" -> -0.06f
        "midnight" -> 0.22f
        else -> 0f
    }

    /**
     * The whole string receives colour, background, bold and an AbsoluteSizeSpan, which is in
     * pixels. The background anchor places the point (x, y) in the frame, and the overlay anchor
     * picks the text's bottom-left point (0, -1) or, when alignRight is set, its bottom-right
     * point (1, -1).
     */
    private fun textOverlay(
        text: String,
        x: Float,
        y: Float,
        size: Int,
        foreground: Int,
        background: Int,
        alignRight: Boolean = false,
    ): TextOverlay {
        val spannable = SpannableString(text).apply {
            setSpan(
                ForegroundColorSpan(foreground),
                0,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            setSpan(
                BackgroundColorSpan(background),
                0,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            setSpan(
                AbsoluteSizeSpan(size),
                0,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
        return TextOverlay.createStaticTextOverlay(
            spannable,
            StaticOverlaySettings.Builder()
                .setBackgroundFrameAnchor(x, y)
                .setOverlayFrameAnchor(if (alignRight) 1f else 0f, -1f)
                .build(),
        )
    }

    /**
     * Styled and anchored like textOverlay but always left-anchored, and the text is chosen again
     * for each frame from its presentation time.
     */
    private fun timedTextOverlay(
        text: String,
        startMs: Long,
        endMs: Long,
        x: Float,
        y: Float,
        size: Int,
        foreground: Int,
        background: Int,
    ): TextOverlay {
        val spannable = SpannableString(text).apply {
            setSpan(ForegroundColorSpan(foreground), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(BackgroundColorSpan(background), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(AbsoluteSizeSpan(size), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val settings = StaticOverlaySettings.Builder()
            .setBackgroundFrameAnchor(x, y)
            .setOverlayFrameAnchor(0f, -1f)
            .build()
        // Shows the caption only between startMs (inclusive) and endMs (exclusive).
        return object : TextOverlay() {
            override fun getText(presentationTimeUs: Long): SpannableString {
                // Integer division truncates: 1,999,999 us is 1999 ms.
                val presentationTimeMs = presentationTimeUs / 1000
                // When endMs is at or below startMs the range is empty and the caption never
                // appears.
                return if (presentationTimeMs in startMs until endMs) {
                    spannable
                } else {
                    // Outside the window an empty string is drawn instead of the caption.
                    SpannableString("")
                }
            }

            // Position and anchors are the same for every frame.
            override fun getOverlaySettings(presentationTimeUs: Long): OverlaySettings = settings
        }
    }

    /**
     * Checks for 250 MiB free on the volume holding filesDir before anything is written.
     */
    private fun ensureStorageAvailable() {
        val requiredBytes = 250L * 1024L * 1024L
        val available = StatFs(context.filesDir.absolutePath).availableBytes
        if (available < requiredBytes) {
            throw IOException("At least 250 MB of free space is required to export")
        }
    }

    /**
     * Publishes a copy of an exported file to the shared Movies collection, in a subfolder. The
     * entry is inserted as pending, filled from the file, then made visible; the app's own copy is
     * kept.
     */
    fun publishToGallery(file: File): Uri {
        val values = ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
            // The MIME type follows the file extension: mov maps to video/quicktime and everything
            // else to video/mp4.
            put(
                MediaStore.Video.Media.MIME_TYPE,
                if (file.extension.equals("mov", ignoreCase = true)) {
                    "video/quicktime"
                } else {
                    "video/mp4"
                },
            )
            put(
                MediaStore.Video.Media.RELATIVE_PATH,
                "${Environment.DIRECTORY_MOVIES}/K-Video Editor",
            )
            // A pending entry stays hidden from other apps until IS_PENDING is reset after the
            // copy.
            put(MediaStore.Video.Media.IS_PENDING, 1)
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IOException("Could not create gallery destination")
        try {
            val stream = resolver.openOutputStream(uri)
                ?: throw IOException("Could not open gallery destination")
            stream.use { output ->
                file.inputStream().use { input -> input.copyTo(output) }
            }
            // Cleared so that the update changes only IS_PENDING.
            values.clear()
            values.put(MediaStore.Video.Media.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
            return uri
        } catch (error: Throwable) {
            // Any failure after the insert removes the half-written entry before the error is
            // rethrown.
            resolver.delete(uri, null, null)
            throw error
        }
    }
}
