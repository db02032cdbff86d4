/*
 * Per-clip edit settings; every field has a default (zero trims, speed 1f, transition "None").
 */
package net.zalrolix.videoeditor.editor

data class ClipEdit(
    val trimStartMs: Long = 0L,
    val trimEndMs: Long = 0L,
    val speed: Float = 1f,
    val transition: String = "None"
)
