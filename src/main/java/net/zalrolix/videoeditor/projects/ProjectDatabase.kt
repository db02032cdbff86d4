package net.zalrolix.videoeditor.projects

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The saved projects, one table in the app's SQLite database.
 */
class ProjectDatabase private constructor(context: Context) : SQLiteOpenHelper(context, "projects.db", null, 1) {
    private val dao = ProjectDao(this)

    fun projects(): ProjectDao = dao

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE projects (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, " +
                "aspect_ratio TEXT NOT NULL, media_uris TEXT NOT NULL, updated_at INTEGER NOT NULL, " +
                "trim_start_ms INTEGER NOT NULL, trim_end_ms INTEGER NOT NULL, text_overlay TEXT NOT NULL, " +
                "editor_metadata TEXT NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    companion object {
        fun create(context: Context) = ProjectDatabase(context.applicationContext)
    }
}

class ProjectDao internal constructor(private val helper: SQLiteOpenHelper) {
    suspend fun get(id: Long): VideoProject? = withContext(Dispatchers.IO) {
        helper.readableDatabase.query("projects", null, "id = ?", arrayOf(id.toString()), null, null, null)
            .use { if (it.moveToFirst()) it.toProject() else null }
    }

    /** Newest first. */
    suspend fun all(): List<VideoProject> = withContext(Dispatchers.IO) {
        helper.readableDatabase.query("projects", null, null, null, null, null, "updated_at DESC, id DESC")
            .use { cursor -> generateSequence { if (cursor.moveToNext()) cursor.toProject() else null }.toList() }
    }

    /** Id 0 inserts a new row; any other id writes that row. Returns the row id. */
    suspend fun save(project: VideoProject): Long = withContext(Dispatchers.IO) {
        val values = ContentValues().apply {
            if (project.id != 0L) put("id", project.id)
            put("name", project.name)
            put("aspect_ratio", project.aspectRatio)
            put("media_uris", project.mediaUris)
            put("updated_at", project.updatedAt)
            put("trim_start_ms", project.trimStartMs)
            put("trim_end_ms", project.trimEndMs)
            put("text_overlay", project.textOverlay)
            put("editor_metadata", project.editorMetadata)
        }
        helper.writableDatabase.insertWithOnConflict("projects", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    private fun Cursor.toProject() = VideoProject(
        id = getLong(getColumnIndexOrThrow("id")),
        name = getString(getColumnIndexOrThrow("name")),
        aspectRatio = getString(getColumnIndexOrThrow("aspect_ratio")),
        mediaUris = getString(getColumnIndexOrThrow("media_uris")),
        updatedAt = getLong(getColumnIndexOrThrow("updated_at")),
        trimStartMs = getLong(getColumnIndexOrThrow("trim_start_ms")),
        trimEndMs = getLong(getColumnIndexOrThrow("trim_end_ms")),
        textOverlay = getString(getColumnIndexOrThrow("text_overlay")),
        editorMetadata = getString(getColumnIndexOrThrow("editor_metadata")),
    )
}
