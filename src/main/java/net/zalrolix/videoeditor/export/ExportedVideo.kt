/*
 * Pairs a File with a galleryUri; as a data class, equality compares both.
 */
package net.zalrolix.videoeditor.export

import android.net.Uri
import java.io.File

data class ExportedVideo(
    val file: File,
    val galleryUri: Uri
)
