package net.zalrolix.videoeditor

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import net.zalrolix.videoeditor.license.LicenseManager

/**
 * Holds the app's navigation state and the licence, and hosts the screen switch.
 */
@Composable
fun KVideoApp() {
    val projectId = remember { mutableLongStateOf(0L) }
    val screen = remember { mutableStateOf("home") }
    val selectedTemplate = remember { mutableStateOf<String?>(null) }
    val licenseManager = remember { LicenseManager() }
    val licenseState = licenseManager.state.collectAsState()
    val content = remember { KVideoAppContent(projectId, screen, selectedTemplate, licenseManager, licenseState) }
    Surface(Modifier.fillMaxSize()) { content.uncheckedCast<@Composable () -> Unit>()() }
}

/**
 * Casts without the arity check that `as` makes on function types, for handing hand-written
 * composer functions to Compose and back.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> Any.uncheckedCast(): T = this as T
