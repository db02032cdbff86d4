package net.zalrolix.videoeditor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date
import net.zalrolix.videoeditor.license.LicenseState
import net.zalrolix.videoeditor.projects.VideoProject

/** Home's destinations: label and screen name. */
private val destinations = listOf(
    "Templates" to "templates", "Graphics" to "graphics", "Audio" to "audio", "Transitions" to "transitions",
    "Filters" to "filters", "Profile" to "profile", "Settings" to "settings",
)

/**
 * New project, the destinations and the saved projects, read again each time home shows.
 */
fun HomeScreen(
    license: LicenseState,
    onNewProject: () -> Unit,
    onOpenProject: (Long) -> Unit,
    onDestinationSelected: (String) -> Unit,
    composer: Composer,
    changed: Int,
) = runComposable(composer) {
    val dao = (LocalContext.current.applicationContext as KVideoApplication).database.projects()
    var projects by remember { mutableStateOf(emptyList<VideoProject>()) }
    LaunchedEffect(dao) { projects = dao.all() }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("K-Video Editor", style = MaterialTheme.typography.headlineMedium)
        Text("${license.name} plan", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Button(onClick = onNewProject) {
            Icon(Icons.Rounded.Add, null)
            Text("New project")
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            destinations.forEach { (label, name) -> AssistChip(onClick = { onDestinationSelected(name) }, label = { Text(label) }) }
        }
        Text("Projects", style = MaterialTheme.typography.titleMedium)
        if (projects.isEmpty()) Text("No saved projects yet", color = MaterialTheme.colorScheme.onSurfaceVariant)
        val open: (VideoProject) -> Unit = { onOpenProject(it.id) }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(projects.size, itemContent = HomeProjectItemContent(projects, open).uncheckedCast<@Composable LazyItemScope.(Int) -> Unit>())
        }
    }
}

/**
 * A saved project: its name, aspect, number of clips and when it was saved.
 */
fun ProjectCard(project: VideoProject, onOpen: () -> Unit, composer: Composer, changed: Int) = runComposable(composer) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onOpen)) {
        Column(Modifier.padding(12.dp)) {
            Text(project.name, style = MaterialTheme.typography.titleMedium)
            val clips = project.mediaUris.lineSequence().count(String::isNotBlank)
            Text("${project.aspectRatio} • $clips clip${if (clips == 1) "" else "s"}")
            Text("Saved " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(project.updatedAt)),
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * Click action that opens a fixed project.
 */
internal class ProjectOpenAction(
    private val openProject: (VideoProject) -> Unit,
    private val project: VideoProject,
) : Function0<Unit> {
    override fun invoke() = openProject(project)
}

/**
 * A titled list of names; a click opens one.
 */
fun GalleryScreen(
    title: String,
    items: List<String>,
    license: LicenseState,
    onOpen: (String) -> Unit,
    onBack: () -> Unit,
    composer: Composer,
    changed: Int,
) = runComposable(composer) {
    Column(Modifier.fillMaxSize()) {
        ScreenBar(title, onBack)
        Text("${license.name} plan", Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        LazyColumn(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(items.size) { index ->
                Card(Modifier.fillMaxWidth().clickable { onOpen(items[index]) }) {
                    Text(items[index], Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
                }
            }
        }
    }
}
