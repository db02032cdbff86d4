/*
 * Checks the projects DAO from KVideoApplication's database. A save with id 0 inserts a new row
 * and returns its id, while a save with an existing id overwrites that row and returns the same
 * id. A get on an unknown id gives null.
 */
package net.zalrolix.videoeditor.projects

import kotlinx.coroutines.runBlocking
import net.zalrolix.videoeditor.KVideoApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProjectDatabaseTest {
    private val dao = (RuntimeEnvironment.getApplication() as KVideoApplication).database.projects()

    private fun project(id: Long, name: String, updatedAt: Long) =
        VideoProject(id, name, "9:16", "content://media/a", updatedAt, editorMetadata = "{}")

    @Test
    fun savesANewRowForIdZeroAndTheSameRowOtherwise() = runBlocking {
        val first = dao.save(project(0, "A", 1))
        assertEquals(first, dao.save(project(first, "B", 3)))
        val second = dao.save(project(0, "C", 2))
        assertNotEquals(first, second)
        assertEquals(project(first, "B", 3), dao.get(first))
        assertNull(dao.get(second + 1))
        // first was saved last with updatedAt 3 and second with 2, so this order fits both
        // ascending id and newest update first.
        assertEquals(listOf(first, second), dao.all().map { it.id })
    }
}
