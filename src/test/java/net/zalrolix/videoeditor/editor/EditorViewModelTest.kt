/*
 * Calls EditorViewModel directly under Robolectric and reads vm.state.value after each step. The
 * cases check split bounds, moves and copies that keep media and clipEdits aligned, a 30-step undo
 * history and a caption's minimum length.
 */
package net.zalrolix.videoeditor.editor

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EditorViewModelTest {
    private val vm = EditorViewModel(RuntimeEnvironment.getApplication())
    private val state get() = vm.state.value
    private val a = Uri.parse("content://media/a")
    private val b = Uri.parse("content://media/b")

    @Test
    fun splitNeedsAClipLongerThan200ms() {
        vm.import(listOf(a))
        // Neither this split nor the one after a 0–200 trim makes a second clip. The 0–4,000 trim
        // splits at 2,000 and selects the second half.
        vm.split()
        vm.trim(0, 200)
        vm.split()
        assertEquals(1, state.media.size)
        vm.trim(0, 4_000)
        vm.split()
        assertEquals(listOf(a, a), state.media)
        assertEquals(listOf(ClipEdit(0, 2_000), ClipEdit(2_000, 4_000)), state.clipEdits)
        assertEquals(1, state.selected)
    }

    @Test
    fun splitAtLeavesAMillisecondOnEachSide() {
        vm.import(listOf(a))
        vm.trim(1_000, 2_000)
        // 5,000 lies past the trimmed end of 2,000, so the cut lands 1 ms inside that end, at
        // 1,999.
        vm.splitAt(5_000)
        assertEquals(listOf(ClipEdit(1_000, 1_999), ClipEdit(1_999, 2_000)), state.clipEdits)
    }

    @Test
    fun movesStayInBoundsAndCarryTheirEdits() {
        vm.import(listOf(a, b))
        // With the selection the import leaves, a move by +1 changes nothing, so the order stays
        // a, b.
        vm.moveSelected(1)
        assertEquals(listOf(a, b), state.media)
        vm.select(0)
        vm.speed(2f)
        vm.moveSelected(1)
        assertEquals(listOf(b, a), state.media)
        assertEquals(listOf(ClipEdit(), ClipEdit(speed = 2f)), state.clipEdits)
        assertEquals(1, state.selected)
    }

    @Test
    fun duplicateAndDeleteKeepEditsAligned() {
        vm.import(listOf(a, b))
        vm.select(0)
        vm.trim(100, 900)
        vm.duplicate()
        assertEquals(listOf(a, b, a), state.media)
        vm.select(1)
        vm.delete()
        assertEquals(listOf(a, a), state.media)
        assertEquals(List(2) { ClipEdit(100, 900) }, state.clipEdits)
        assertEquals(0, state.selected)
    }

    @Test
    fun undoKeepsTheLast30Edits() {
        // Thirty-one edits keep only thirty undo entries, so thirty-one undos stop at "0", and one
        // redo then gives "1".
        repeat(31) { vm.text("$it") }
        assertEquals(30, state.undo.size)
        repeat(31) { vm.undo() }
        assertEquals("0", state.text)
        vm.redo()
        assertEquals("1", state.text)
    }

    @Test
    fun captionLastsAtLeast250msFromTheRawStart() {
        // The start of -100 is held at 0, but the 250 ms minimum counts from the raw -100, so the
        // end is 150.
        vm.captionTiming(-100, 0)
        assertEquals(0L to 150L, state.captionStartMs to state.captionEndMs)
    }
}
