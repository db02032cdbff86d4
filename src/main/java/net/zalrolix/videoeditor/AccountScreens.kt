/*
 * Builds the Profile and Settings screens, which both show a top bar and the shared plan block.
 * PlanInfo prints the licence state's name and says whether exports are watermarked, depending on
 * whether the state equals Pro. Settings adds a restore button; the licence manager's boolean
 * answer becomes a status line kept in remembered state.
 */
package net.zalrolix.videoeditor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.zalrolix.videoeditor.license.LicenseManager
import net.zalrolix.videoeditor.license.LicenseState

fun ProfileScreen(license: LicenseState, onBack: () -> Unit, composer: Composer, changed: Int) = runComposable(composer) {
    Column(Modifier.fillMaxSize()) {
        ScreenBar("Profile", onBack)
        PlanInfo(license)
    }
}

/** The plan, and Restore purchase, which asks the app store through the licence manager. */
fun SettingsScreen(manager: LicenseManager, license: LicenseState, onBack: () -> Unit, composer: Composer, changed: Int) =
    runComposable(composer) {
        var message by remember { mutableStateOf<String?>(null) }
        Column(Modifier.fillMaxSize()) {
            ScreenBar("Settings", onBack)
            PlanInfo(license)
            // restorePurchase runs inside the click handler, and its true or false picks the text.
            // The message stays until another tap replaces it or the screen leaves composition and
            // loses the remembered state.
            Button(onClick = { message = if (manager.restorePurchase()) "Pro restored" else "No purchase found" },
                Modifier.padding(16.dp)) { Text("Restore purchase") }
            message?.let { Text(it, Modifier.padding(horizontal = 16.dp)) }
        }
    }

@Composable
private fun PlanInfo(license: LicenseState) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("Plan: ${license.name}", style = MaterialTheme.typography.titleMedium)
        // Every state other than Pro gets the watermark wording.
        Text(if (license == LicenseState.Pro) "Exports carry no watermark." else "Free exports carry the \"Made with K-Video Editor\" watermark.",
            color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
