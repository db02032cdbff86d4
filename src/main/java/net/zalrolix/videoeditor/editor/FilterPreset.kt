/*
 * Describes one color filter: group label, tint value, plus saturation and contrast factors
 * defaulting to 1f.
 */
package net.zalrolix.videoeditor.editor

data class FilterPreset(
    val id: String,
    val name: String,
    val group: String,
    val tint: Long,
    val saturation: Float = 1f,
    val contrast: Float = 1f
)
