/*
 * One music entry; duration is text and assetPath defaults to null when omitted.
 */
package net.zalrolix.videoeditor.editor

data class MusicTrack(
    val id: String,
    val title: String,
    val artist: String,
    val duration: String,
    val source: String,
    val assetPath: String? = null
)
