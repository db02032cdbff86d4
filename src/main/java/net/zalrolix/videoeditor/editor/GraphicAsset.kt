/*
 * One graphic preset: id, display name, symbol string and a list of color values.
 */
package net.zalrolix.videoeditor.editor

data class GraphicAsset(
    val id: String,
    val name: String,
    val emoji: String,
    val colors: List<Long>
)
