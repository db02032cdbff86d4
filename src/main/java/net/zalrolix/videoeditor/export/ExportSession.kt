package net.zalrolix.videoeditor.export

import android.os.Handler
import android.os.HandlerThread
import androidx.media3.transformer.Transformer
import java.io.File

class ExportSession internal constructor(
    private val transformer: Transformer,
    private val output: File,
    private val handler: Handler,
    private val thread: HandlerThread
) {
    fun cancel() {
        // Transformer calls must run on the thread of its looper, so cancel is posted to that
        // handler rather than run on the caller's thread.
        handler.post {
            transformer.cancel()
            // The partial file is removed only once the export has stopped writing to it.
            if (output.exists()) {
                output.delete()
            }
            // The thread quits only after the cancel has run, so the posted cancel is never
            // dropped.
            thread.quitSafely()
        }
    }
}
