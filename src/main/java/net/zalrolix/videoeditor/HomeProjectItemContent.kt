/*
 * Renders one row of a lazy list of projects. For the given row index it takes that entry from
 * items and shows it as a ProjectCard. The card gets an open action built from openProject and the
 * project. invoke first records in changed whether the scope and the index changed, then either
 * runs the row body or skips to the group end. The open action is kept in the composer and rebuilt
 * only when openProject or the project changes.
 */
package net.zalrolix.videoeditor

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import net.zalrolix.videoeditor.projects.VideoProject

@Suppress("FunctionName")
class HomeProjectItemContent(
    private val items: List<VideoProject>,
    private val openProject: (VideoProject) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        var changed = changed
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // The composer is only asked about scope when the caller left these bits at zero; it
        // stores 4 for changed and 2 for unchanged.
        if (changed and 6 == 0) {
            changed =
                changed or if (composer.changed(scope)
                ) 4 else 2
        }
        // The same check for index uses 32 for changed and 16 for unchanged. For example, with
        // changed 0, an unchanged scope and a changed index give 2 or 32 = 34.
        if (changed and 48 == 0) {
            changed =
                changed or if (composer.changed(index)
                ) 32 else 16
        }
        // Runs the item body unless both the scope and the index are unchanged and skipping is allowed.
        if (composer.shouldExecute(changed and 147 != 146, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, changed, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // index must lie within items, or this lookup throws.
            val project: VideoProject = items[index]
            composer.startReplaceGroup(-630471150)
            sourceInformation(composer, "C*162@8674L22,162@8658L38:MainActivity.kt#jusb7l")
            composer.startReplaceGroup(-1633490746)
            sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
            // Uses or so both changed calls always run and keep the composer's slot reads in
            // order.
            val openChanged = composer.changed(openProject) or composer.changed(project)
            var onOpen: Any? = composer.rememberedValue()
            // Composer.Empty means nothing has been remembered yet, as on the first composition of
            // this row, so the action is built then as well.
            if (openChanged || onOpen === Composer.Empty) {
                onOpen = ProjectOpenAction(openProject, project)
                composer.updateRememberedValue(onOpen)
            }
            composer.endReplaceGroup()
            ProjectCard(project = project, onOpen = onOpen as Function0<Unit>, composer = composer, changed = 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
