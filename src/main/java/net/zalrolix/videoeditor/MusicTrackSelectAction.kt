/*
 * Calls onSelect with the stored track when invoked, and does nothing when onSelect is null.
 */
package net.zalrolix.videoeditor

import net.zalrolix.videoeditor.editor.MusicTrack

@Suppress("FunctionName")
internal class MusicTrackSelectAction(
    private val onSelect: Function1<MusicTrack, Unit>?,
    private val track: MusicTrack,
) : Function0<Unit> {
    override fun invoke() {
        onSelect?.invoke(track)
    }
}
