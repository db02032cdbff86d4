/*
 * Immutable id, name and icon record; data-class equality compares all three fields.
 */
package net.zalrolix.videoeditor.editor

data class TextAnimationPreset(
    val id: String,
    val name: String,
    val icon: String
)
