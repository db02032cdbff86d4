/*
 * Picks the screen to compose from the string in screen and passes each screen callbacks that
 * write back into the shared projectId, screen and selectedTemplate states. Navigation is just an
 * assignment to screen.value; the next recomposition then takes the matching branch. Each branch
 * is its own replace group. Every callback lambda is stored in the composer and rebuilt only when
 * a state it captures reports a change, so screens receive the same lambda across recompositions.
 * An unknown screen value falls back to the home layout.
 */
package net.zalrolix.videoeditor

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import net.zalrolix.videoeditor.license.LicenseManager
import net.zalrolix.videoeditor.license.LicenseState

/**
 * The three mutable states are read here to choose a branch and its arguments, and they are
 * written by the callbacks built here. licenseManager is only handed to SettingsScreen.
 */
@Suppress("FunctionName")
internal class KVideoAppContent(
    private val projectId: MutableLongState,
    private val screen: MutableState<String>,
    private val selectedTemplate: MutableState<String?>,
    private val licenseManager: LicenseManager,
    private val licenseState: State<LicenseState>,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C:MainActivity.kt#jusb7l")
        // With skipping on and the low two bits of changed equal to 2, the whole body is skipped
        // and no state below is read in this pass. For example, changed 6 gives 6 and 3 = 2.
        if (composer.skipping && changed and 3 == 2) {
            composer.skipToGroupEnd()
            return
        }
        // This trace start pairs with the traceEventEnd at the bottom, which runs on every path
        // that did not return early above.
        if (isTraceInProgress()) {
            traceEventStart(-263103491, changed, -1,
                "net.zalrolix.videoeditor.KVideoApp.<anonymous>.<anonymous> (MainActivity.kt:116)")
        }
        // Cases match the exact string. For example, "Home" with a capital letter matches none of
        // them, falls to else, and shows the home layout.
        when (screen.value) {
            "home" -> {
                composer.startReplaceGroup(560617529)
                sourceInformation(composer, "117@5125L36,117@5163L43,117@5208L15,117@5100L124")
                // The license is read inside the branch, so a license change is picked up while
                // this screen is shown.
                val license = licenseState.value
                composer.startReplaceGroup(-1633490746)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                // Uses or rather than || so both changed calls always run. Each call compares
                // against and stores a value in the composer, so skipping one would misalign the
                // reads that follow.
                val newProjectChanged = composer.changed(projectId) or composer.changed(screen)
                var onNewProject: Any? = composer.rememberedValue()
                // Composer.Empty means no lambda has been remembered yet for this group, as on its
                // first composition.
                if (newProjectChanged || onNewProject === Composer.Empty) {
                    // A new project is signalled by id 0. The editor branch then reads projectId
                    // and passes 0 to EditorScreen.
                    onNewProject = { projectId.longValue = 0
                        screen.value = "editor" }
                    composer.updateRememberedValue(onNewProject)
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1633490746)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val openProjectChanged = composer.changed(projectId) or composer.changed(screen)
                var onOpenProject: Any? = composer.rememberedValue()
                if (openProjectChanged || onOpenProject === Composer.Empty) {
                    // Opening an existing project stores its id before the switch. For example, id
                    // 42 is stored, and the editor branch passes 42 as projectId.
                    onOpenProject = { id: Long ->
                        projectId.longValue = id
                        screen.value = "editor"
                    }
                    composer.updateRememberedValue(onOpenProject)
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(5004770)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val destinationChanged = composer.changed(screen)
                var onDestinationSelected: Any? = composer.rememberedValue()
                if (destinationChanged || onDestinationSelected === Composer.Empty) {
                    // Any destination string is accepted. Values with no case here end up in else,
                    // which shows home again.
                    onDestinationSelected = { destination: String -> screen.value = destination }
                    composer.updateRememberedValue(onDestinationSelected)
                }
                composer.endReplaceGroup()
                // Remembered values come back as Any? and are cast to their function types. Each
                // cast must match the lambda stored in the same group above.
                HomeScreen(license = license,
                    onNewProject = onNewProject as Function0<Unit>,
                    onOpenProject = onOpenProject as Function1<Long, Unit>,
                    onDestinationSelected = onDestinationSelected as Function1<String, Unit>,
                    composer = composer,
                    changed = 0)
                composer.endReplaceGroup()
            }
            "editor" -> {
                composer.startReplaceGroup(560622420)
                sourceInformation(composer, "118@5327L44,118@5253L119")
                val license = licenseState.value
                // projectId and selectedTemplate are read here, so values set by a callback just
                // before the switch become the editor's initial arguments.
                val id = projectId.longValue
                val templateName = selectedTemplate.value
                composer.startReplaceGroup(-1633490746)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                // Going back clears selectedTemplate. onNewProject and onOpenProject never reset
                // it, so without this a later project would open with the old template name.
                val backHomeChanged = composer.changed(selectedTemplate) or composer.changed(screen)
                var onBackHome: Any? = composer.rememberedValue()
                if (backHomeChanged || onBackHome === Composer.Empty) {
                    onBackHome = {
                        selectedTemplate.value = null
                        screen.value = "home"
                    }
                    composer.updateRememberedValue(onBackHome)
                }
                composer.endReplaceGroup()
                EditorScreen(license = license,
                    projectId = id,
                    initialTemplateName = templateName,
                    onBackHome = onBackHome as Function0<Unit>,
                    modifier = null,
                    composer = composer,
                    changed = 0,
                    mask = 16)
                composer.endReplaceGroup()
            }
            "templates" -> {
                composer.startReplaceGroup(560641161)
                sourceInformation(composer, "125@5990L60,125@6052L19,125@5835L236")
                // The six template names are a fixed list rebuilt on each pass through this
                // branch; the chosen name is what onOpen stores.
                val items = listOf("Birthday Reel", "Travel Vlog", "Product Promo", "Before / After", "Food Reel", "Wedding Teaser")
                val license = licenseState.value
                composer.startReplaceGroup(-1746271574)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                // Three states are tracked because onOpen writes all three.
                val openChanged = composer.changed(selectedTemplate) or composer.changed(projectId) or composer.changed(screen)
                var onOpen: Any? = composer.rememberedValue()
                if (openChanged || onOpen === Composer.Empty) {
                    // Choosing a template stores its name, resets projectId to 0 for a new
                    // project, and then switches to the editor. The editor receives both values as
                    // initialTemplateName and projectId.
                    onOpen = { name: String ->
                        selectedTemplate.value = name
                        projectId.longValue = 0
                        screen.value = "editor"
                    }
                    composer.updateRememberedValue(onOpen)
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(5004770)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val backChanged = composer.changed(screen)
                var onBack: Any? = composer.rememberedValue()
                if (backChanged || onBack === Composer.Empty) {
                    // Leaving templates returns home and leaves selectedTemplate untouched.
                    onBack = { screen.value = "home" }
                    composer.updateRememberedValue(onBack)
                }
                composer.endReplaceGroup()
                GalleryScreen(title = "Templates",
                    items = items,
                    license = license,
                    onOpen = onOpen as Function1<String, Unit>,
                    onBack = onBack as Function0<Unit>,
                    composer = composer,
                    changed = 54)
                composer.endReplaceGroup()
            }
            "graphics" -> {
                composer.startReplaceGroup(560631169)
                sourceInformation(composer, "121@5544L21,121@5529L36")
                composer.startReplaceGroup(5004770)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val backChanged = composer.changed(screen)
                var onBack: Any? = composer.rememberedValue()
                if (backChanged || onBack === Composer.Empty) {
                    // Graphics, audio, transitions and filters all return to the editor, while
                    // templates, profile and settings return home. projectId and selectedTemplate
                    // are left as they were, so the editor reopens with the same arguments.
                    onBack = { screen.value = "editor" }
                    composer.updateRememberedValue(onBack)
                }
                composer.endReplaceGroup()
                GraphicsScreen(onBack = onBack as Function0<Unit>,
                    composer = composer,
                    changed = 0)
                composer.endReplaceGroup()
            }
            "audio" -> {
                composer.startReplaceGroup(560629118)
                sourceInformation(composer, "120@5477L21,120@5465L33")
                composer.startReplaceGroup(5004770)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val backChanged = composer.changed(screen)
                var onBack: Any? = composer.rememberedValue()
                if (backChanged || onBack === Composer.Empty) {
                    // Like graphics, back leads to the editor with its state unchanged.
                    onBack = { screen.value = "editor" }
                    composer.updateRememberedValue(onBack)
                }
                composer.endReplaceGroup()
                AudioScreen(onBack = onBack as Function0<Unit>,
                    composer = composer,
                    changed = 0)
                composer.endReplaceGroup()
            }
            "transitions" -> {
                composer.startReplaceGroup(560633412)
                sourceInformation(composer, "122@5617L21,122@5599L39")
                composer.startReplaceGroup(5004770)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val backChanged = composer.changed(screen)
                var onBack: Any? = composer.rememberedValue()
                if (backChanged || onBack === Composer.Empty) {
                    // Transitions also returns to the editor without changing the project or
                    // template.
                    onBack = { screen.value = "editor" }
                    composer.updateRememberedValue(onBack)
                }
                composer.endReplaceGroup()
                TransitionsScreen(onBack = onBack as Function0<Unit>,
                    composer = composer,
                    changed = 0)
                composer.endReplaceGroup()
            }
            "filters" -> {
                composer.startReplaceGroup(560627104)
                sourceInformation(composer, "119@5416L21,119@5402L35")
                composer.startReplaceGroup(5004770)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val backChanged = composer.changed(screen)
                var onBack: Any? = composer.rememberedValue()
                if (backChanged || onBack === Composer.Empty) {
                    // Filters returns to the editor the same way.
                    onBack = { screen.value = "editor" }
                    composer.updateRememberedValue(onBack)
                }
                composer.endReplaceGroup()
                FiltersScreen(onBack = onBack as Function0<Unit>,
                    composer = composer,
                    changed = 0)
                composer.endReplaceGroup()
            }
            "profile" -> {
                composer.startReplaceGroup(560638444)
                sourceInformation(composer, "124@5784L19,124@5756L47")
                // The license is read here because ProfileScreen receives it; this screen gets no
                // manager.
                val license = licenseState.value
                composer.startReplaceGroup(5004770)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val backChanged = composer.changed(screen)
                var onBack: Any? = composer.rememberedValue()
                if (backChanged || onBack === Composer.Empty) {
                    // Back from the profile goes home, not to the editor.
                    onBack = { screen.value = "home" }
                    composer.updateRememberedValue(onBack)
                }
                composer.endReplaceGroup()
                ProfileScreen(license = license, onBack = onBack as Function0<Unit>, composer = composer, changed = 0)
                composer.endReplaceGroup()
            }
            "settings" -> {
                composer.startReplaceGroup(560635670)
                sourceInformation(composer, "123@5707L19,123@5669L57")
                val license = licenseState.value
                composer.startReplaceGroup(5004770)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val backChanged = composer.changed(screen)
                var onBack: Any? = composer.rememberedValue()
                if (backChanged || onBack === Composer.Empty) {
                    onBack = { screen.value = "home" }
                    composer.updateRememberedValue(onBack)
                }
                composer.endReplaceGroup()
                // Settings is the only screen given licenseManager as well as the current license.
                SettingsScreen(manager = licenseManager, license = license, onBack = onBack as Function0<Unit>, composer = composer, changed = 0)
                composer.endReplaceGroup()
            }
            else -> {
                // This mirrors the home branch under its own group key. An unknown value therefore
                // shows home, but screen keeps that value until a callback replaces it.
                composer.startReplaceGroup(560649401)
                sourceInformation(composer, "126@6121L36,126@6159L43,126@6204L15,126@6096L124")
                val license = licenseState.value
                composer.startReplaceGroup(-1633490746)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val newProjectChanged = composer.changed(projectId) or composer.changed(screen)
                var onNewProject: Any? = composer.rememberedValue()
                if (newProjectChanged || onNewProject === Composer.Empty) {
                    onNewProject = { projectId.longValue = 0
                        screen.value = "editor" }
                    composer.updateRememberedValue(onNewProject)
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1633490746)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val openProjectChanged = composer.changed(projectId) or composer.changed(screen)
                var onOpenProject: Any? = composer.rememberedValue()
                if (openProjectChanged || onOpenProject === Composer.Empty) {
                    onOpenProject = { id: Long ->
                        projectId.longValue = id
                        screen.value = "editor"
                    }
                    composer.updateRememberedValue(onOpenProject)
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(5004770)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val destinationChanged = composer.changed(screen)
                var onDestinationSelected: Any? = composer.rememberedValue()
                if (destinationChanged || onDestinationSelected === Composer.Empty) {
                    // As in home, any string is stored, and an unmatched one lands back in this
                    // branch.
                    onDestinationSelected = { destination: String -> screen.value = destination }
                    composer.updateRememberedValue(onDestinationSelected)
                }
                composer.endReplaceGroup()
                HomeScreen(license = license,
                    onNewProject = onNewProject as Function0<Unit>,
                    onOpenProject = onOpenProject as Function1<Long, Unit>,
                    onDestinationSelected = onDestinationSelected as Function1<String, Unit>,
                    composer = composer,
                    changed = 0)
                composer.endReplaceGroup()
            }
        }
        // Closes the trace opened at the top, after whichever branch ran.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
