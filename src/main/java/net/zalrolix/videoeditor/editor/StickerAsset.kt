/*
 * Holds a sticker's id, name, emoji and tint; equality compares all four.
 */
package net.zalrolix.videoeditor.editor

data class StickerAsset(
    val id: String,
    val name: String,
    val emoji: String,
    val tint: Long
)
