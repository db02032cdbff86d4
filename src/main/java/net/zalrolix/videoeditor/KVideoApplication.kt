/*
 * Holds one app-wide ProjectDatabase, created lazily on first access to database.
 */
package net.zalrolix.videoeditor

import android.app.Application
import net.zalrolix.videoeditor.projects.ProjectDatabase

class KVideoApplication : Application() {
    val database: ProjectDatabase by lazy { ProjectDatabase.create(this) }
}
