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
 * Top-level screen switch: screen.value picks which screen composes, and every callback only
 * writes the shared states.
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
        // With both low bits equal to 2 the caller reports no change, so a skipping composer
        // reuses the last output.
        if (composer.skipping && changed and 3 == 2) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-263103491, changed, -1,
                "net.zalrolix.videoeditor.KVideoApp.<anonymous>.<anonymous> (MainActivity.kt:116)")
        }
        // Unknown screen names fall through to else, which renders the same home screen, so a bad
        // value never leaves the app blank.
        when (screen.value) {
            "home" -> {
                composer.startReplaceGroup(560617529)
                sourceInformation(composer, "117@5125L36,117@5163L43,117@5208L15,117@5100L124")
                val license = licenseState.value
                val tmp0: MutableLongState = projectId
                val tmp1: MutableState<String> = screen
                composer.startReplaceGroup(-1633490746)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val tmp2_changed = composer.changed(tmp0) or composer.changed(tmp1)
                var tmp2_rememberedValue: Any? = composer.rememberedValue()
                if (tmp2_changed || tmp2_rememberedValue === Composer.Companion.Empty) {
                    val value: MutableLongState = tmp0
                    val value_1: MutableState<String> = tmp1
                    // A new project is marked by id 0 before switching to the editor; the editor
                    // reads projectId on entry.
                    tmp2_rememberedValue = { value.longValue = 0
                        value_1.value = "editor" }
                    composer.updateRememberedValue(tmp2_rememberedValue)
                }
                val tmp0_onNewProject: Function0<Unit> = tmp2_rememberedValue as Function0<Unit>
                composer.endReplaceGroup()
                val tmp3: MutableLongState = projectId
                val tmp4: MutableState<String> = screen
                composer.startReplaceGroup(-1633490746)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val tmp5_changed = composer.changed(tmp3) or composer.changed(tmp4)
                var tmp5_rememberedValue: Any? = composer.rememberedValue()
                if (tmp5_changed || tmp5_rememberedValue === Composer.Companion.Empty) {
                    val value_2: MutableLongState = tmp3
                    val value_3: MutableState<String> = tmp4
                    // Sets the id before the screen so the editor composes with the chosen
                    // project.
                    tmp5_rememberedValue = { id: Long ->
                        value_2.longValue = id
                        value_3.value = "editor"
                    }
                    composer.updateRememberedValue(tmp5_rememberedValue)
                }
                val tmp1_onOpenProject: Function1<Long, Unit> = tmp5_rememberedValue as Function1<Long, Unit>
                composer.endReplaceGroup()
                val tmp6: MutableState<String> = screen
                composer.startReplaceGroup(5004770)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val tmp7_changed = composer.changed(tmp6)
                var tmp7_rememberedValue: Any? = composer.rememberedValue()
                if (tmp7_changed || tmp7_rememberedValue === Composer.Companion.Empty) {
                    val value_4: MutableState<String> = tmp6
                    // Any destination string is stored as is; one not matched below shows home.
                    tmp7_rememberedValue = { it: String -> value_4.value = it }
                    composer.updateRememberedValue(tmp7_rememberedValue)
                }
                val tmp2_onDestinationSelected: Function1<String, Unit> = tmp7_rememberedValue as Function1<String, Unit>
                composer.endReplaceGroup()
                HomeScreen(license = license,
                    onNewProject = tmp0_onNewProject,
                    onOpenProject = tmp1_onOpenProject,
                    onDestinationSelected = tmp2_onDestinationSelected,
                    composer = composer,
                    changed = 0)
                composer.endReplaceGroup()
            }
            "editor" -> {
                composer.startReplaceGroup(560622420)
                sourceInformation(composer, "118@5327L44,118@5253L119")
                // The editor reads id and template once per composition; changing either
                // recomposes it.
                val license_1 = licenseState.value
                val id = projectId.longValue
                val tmp0_1 = selectedTemplate.value
                val tmp8: MutableState<String?> = selectedTemplate
                val tmp9: MutableState<String> = screen
                composer.startReplaceGroup(-1633490746)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val tmp10_changed = composer.changed(tmp8) or composer.changed(tmp9)
                var tmp10_rememberedValue: Any? = composer.rememberedValue()
                if (tmp10_changed || tmp10_rememberedValue === Composer.Companion.Empty) {
                    val value_5: MutableState<String?> = tmp8
                    val value_6: MutableState<String> = tmp9
                    // Clearing the template on the way home stops a later new project from reusing
                    // it.
                    tmp10_rememberedValue = {
                        value_5.value = null
                        value_6.value = "home"
                    }
                    composer.updateRememberedValue(tmp10_rememberedValue)
                }
                val tmp3_onBackHome: Function0<Unit> = tmp10_rememberedValue as Function0<Unit>
                composer.endReplaceGroup()
                EditorScreen(license = license_1,
                    projectId = id,
                    initialTemplateName = tmp0_1,
                    onBackHome = tmp3_onBackHome,
                    modifier = null,
                    composer = composer,
                    changed = 0,
                    mask = 16)
                composer.endReplaceGroup()
            }
            "templates" -> {
                composer.startReplaceGroup(560641161)
                sourceInformation(composer, "125@5990L60,125@6052L19,125@5835L236")
                // The template list is fixed; its names are passed straight to the editor as
                // initialTemplateName.
                val items = listOf("Birthday Reel", "Travel Vlog", "Product Promo", "Before / After", "Food Reel", "Wedding Teaser")
                val license_2 = licenseState.value
                val tmp11: MutableState<String?> = selectedTemplate
                val tmp12: MutableLongState = projectId
                val tmp13: MutableState<String> = screen
                composer.startReplaceGroup(-1746271574)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                // Three states are captured, so the action is rebuilt when any of them changes.
                val tmp14_changed = composer.changed(tmp11) or composer.changed(tmp12) or composer.changed(tmp13)
                var tmp14_rememberedValue: Any? = composer.rememberedValue()
                if (tmp14_changed || tmp14_rememberedValue === Composer.Companion.Empty) {
                    val value_7: MutableState<String?> = tmp11
                    val value_8: MutableLongState = tmp12
                    val value_9: MutableState<String> = tmp13
                    // Opening a template starts a fresh project: template set, id reset to 0, then
                    // the editor shown.
                    tmp14_rememberedValue = { it: String ->
                        value_7.value = it
                        value_8.longValue = 0
                        value_9.value = "editor"
                    }
                    composer.updateRememberedValue(tmp14_rememberedValue)
                }
                val tmp4_onOpen: Function1<String, Unit> = tmp14_rememberedValue as Function1<String, Unit>
                composer.endReplaceGroup()
                val tmp15: MutableState<String> = screen
                composer.startReplaceGroup(5004770)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val tmp16_changed = composer.changed(tmp15)
                var tmp16_rememberedValue: Any? = composer.rememberedValue()
                if (tmp16_changed || tmp16_rememberedValue === Composer.Companion.Empty) {
                    val value_10: MutableState<String> = tmp15
                    tmp16_rememberedValue = { value_10.value = "home" }
                    composer.updateRememberedValue(tmp16_rememberedValue)
                }
                val tmp5_onBack: Function0<Unit> = tmp16_rememberedValue as Function0<Unit>
                composer.endReplaceGroup()
                GalleryScreen(title = "Templates",
                    items = items,
                    license = license_2,
                    onOpen = tmp4_onOpen,
                    onBack = tmp5_onBack,
                    composer = composer,
                    changed = 54)
                composer.endReplaceGroup()
            }
            "graphics" -> {
                // Graphics, audio, transitions and filters all return to the editor, not home,
                // keeping the current project and template.
                composer.startReplaceGroup(560631169)
                sourceInformation(composer, "121@5544L21,121@5529L36")
                val tmp17: MutableState<String> = screen
                composer.startReplaceGroup(5004770)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val tmp18_changed = composer.changed(tmp17)
                var tmp18_rememberedValue: Any? = composer.rememberedValue()
                if (tmp18_changed || tmp18_rememberedValue === Composer.Companion.Empty) {
                    val value_11: MutableState<String> = tmp17
                    tmp18_rememberedValue = { value_11.value = "editor" }
                    composer.updateRememberedValue(tmp18_rememberedValue)
                }
                composer.endReplaceGroup()
                GraphicsScreen(onBack = tmp18_rememberedValue as Function0<Unit>,
                    composer = composer,
                    changed = 0)
                composer.endReplaceGroup()
            }
            "audio" -> {
                composer.startReplaceGroup(560629118)
                sourceInformation(composer, "120@5477L21,120@5465L33")
                val tmp20: MutableState<String> = screen
                composer.startReplaceGroup(5004770)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val tmp21_changed = composer.changed(tmp20)
                var tmp21_rememberedValue: Any? = composer.rememberedValue()
                if (tmp21_changed || tmp21_rememberedValue === Composer.Companion.Empty) {
                    val value_12: MutableState<String> = tmp20
                    tmp21_rememberedValue = { value_12.value = "editor" }
                    composer.updateRememberedValue(tmp21_rememberedValue)
                }
                composer.endReplaceGroup()
                AudioScreen(onBack = tmp21_rememberedValue as Function0<Unit>,
                    composer = composer,
                    changed = 0)
                composer.endReplaceGroup()
            }
            "transitions" -> {
                composer.startReplaceGroup(560633412)
                sourceInformation(composer, "122@5617L21,122@5599L39")
                val tmp22: MutableState<String> = screen
                composer.startReplaceGroup(5004770)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val tmp23_changed = composer.changed(tmp22)
                var tmp23_rememberedValue: Any? = composer.rememberedValue()
                if (tmp23_changed || tmp23_rememberedValue === Composer.Companion.Empty) {
                    val value_13: MutableState<String> = tmp22
                    tmp23_rememberedValue = { value_13.value = "editor" }
                    composer.updateRememberedValue(tmp23_rememberedValue)
                }
                composer.endReplaceGroup()
                TransitionsScreen(onBack = tmp23_rememberedValue as Function0<Unit>,
                    composer = composer,
                    changed = 0)
                composer.endReplaceGroup()
            }
            "filters" -> {
                composer.startReplaceGroup(560627104)
                sourceInformation(composer, "119@5416L21,119@5402L35")
                val tmp24: MutableState<String> = screen
                composer.startReplaceGroup(5004770)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val tmp25_changed = composer.changed(tmp24)
                var tmp25_rememberedValue: Any? = composer.rememberedValue()
                if (tmp25_changed || tmp25_rememberedValue === Composer.Companion.Empty) {
                    val value_14: MutableState<String> = tmp24
                    tmp25_rememberedValue = { value_14.value = "editor" }
                    composer.updateRememberedValue(tmp25_rememberedValue)
                }
                composer.endReplaceGroup()
                FiltersScreen(onBack = tmp25_rememberedValue as Function0<Unit>,
                    composer = composer,
                    changed = 0)
                composer.endReplaceGroup()
            }
            "profile" -> {
                // Profile and settings return to home instead.
                composer.startReplaceGroup(560638444)
                sourceInformation(composer, "124@5784L19,124@5756L47")
                val license_3 = licenseState.value
                val tmp26: MutableState<String> = screen
                composer.startReplaceGroup(5004770)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val tmp27_changed = composer.changed(tmp26)
                var tmp27_rememberedValue: Any? = composer.rememberedValue()
                if (tmp27_changed || tmp27_rememberedValue === Composer.Companion.Empty) {
                    val value_15: MutableState<String> = tmp26
                    tmp27_rememberedValue = { value_15.value = "home" }
                    composer.updateRememberedValue(tmp27_rememberedValue)
                }
                composer.endReplaceGroup()
                ProfileScreen(license = license_3, onBack = tmp27_rememberedValue as Function0<Unit>, composer = composer, changed = 0)
                composer.endReplaceGroup()
            }
            "settings" -> {
                composer.startReplaceGroup(560635670)
                sourceInformation(composer, "123@5707L19,123@5669L57")
                val tmp28: LicenseManager = licenseManager
                val license_4 = licenseState.value
                val tmp29: MutableState<String> = screen
                composer.startReplaceGroup(5004770)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val tmp30_changed = composer.changed(tmp29)
                var tmp30_rememberedValue: Any? = composer.rememberedValue()
                if (tmp30_changed || tmp30_rememberedValue === Composer.Companion.Empty) {
                    val value_16: MutableState<String> = tmp29
                    tmp30_rememberedValue = { value_16.value = "home" }
                    composer.updateRememberedValue(tmp30_rememberedValue)
                }
                composer.endReplaceGroup()
                // The manager is passed as is; only the back action is remembered.
                SettingsScreen(manager = tmp28, license = license_4, onBack = tmp30_rememberedValue as Function0<Unit>, composer = composer, changed = 0)
                composer.endReplaceGroup()
            }
            else -> {
                composer.startReplaceGroup(560649401)
                sourceInformation(composer, "126@6121L36,126@6159L43,126@6204L15,126@6096L124")
                val license_5 = licenseState.value
                val tmp31: MutableLongState = projectId
                val tmp32: MutableState<String> = screen
                composer.startReplaceGroup(-1633490746)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val tmp33_changed = composer.changed(tmp31) or composer.changed(tmp32)
                var tmp33_rememberedValue: Any? = composer.rememberedValue()
                if (tmp33_changed || tmp33_rememberedValue === Composer.Companion.Empty) {
                    val value_17: MutableLongState = tmp31
                    val value_18: MutableState<String> = tmp32
                    tmp33_rememberedValue = { value_17.longValue = 0
                        value_18.value = "editor" }
                    composer.updateRememberedValue(tmp33_rememberedValue)
                }
                val tmp6_1_onNewProject: Function0<Unit> = tmp33_rememberedValue as Function0<Unit>
                composer.endReplaceGroup()
                val tmp34: MutableLongState = projectId
                val tmp35: MutableState<String> = screen
                composer.startReplaceGroup(-1633490746)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val tmp36_changed = composer.changed(tmp34) or composer.changed(tmp35)
                var tmp36_rememberedValue: Any? = composer.rememberedValue()
                if (tmp36_changed || tmp36_rememberedValue === Composer.Companion.Empty) {
                    val value_19: MutableLongState = tmp34
                    val value_20: MutableState<String> = tmp35
                    tmp36_rememberedValue = { id_1: Long ->
                        value_19.longValue = id_1
                        value_20.value = "editor"
                    }
                    composer.updateRememberedValue(tmp36_rememberedValue)
                }
                val tmp7_onOpenProject: Function1<Long, Unit> = tmp36_rememberedValue as Function1<Long, Unit>
                composer.endReplaceGroup()
                val tmp37: MutableState<String> = screen
                composer.startReplaceGroup(5004770)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val tmp38_changed = composer.changed(tmp37)
                var tmp38_rememberedValue: Any? = composer.rememberedValue()
                if (tmp38_changed || tmp38_rememberedValue === Composer.Companion.Empty) {
                    val value_21: MutableState<String> = tmp37
                    tmp38_rememberedValue = { it: String -> value_21.value = it }
                    composer.updateRememberedValue(tmp38_rememberedValue)
                }
                val tmp8_onDestinationSelected: Function1<String, Unit> = tmp38_rememberedValue as Function1<String, Unit>
                composer.endReplaceGroup()
                HomeScreen(license = license_5,
                    onNewProject = tmp6_1_onNewProject,
                    onOpenProject = tmp7_onOpenProject,
                    onDestinationSelected = tmp8_onDestinationSelected,
                    composer = composer,
                    changed = 0)
                composer.endReplaceGroup()
            }
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
