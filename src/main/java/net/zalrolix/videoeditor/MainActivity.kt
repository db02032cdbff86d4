/*
 * Hosts the Compose UI by switching the window to edge-to-edge drawing and then rendering
 * KVideoApp inside a MaterialTheme that uses the KColors color scheme.
 */
package net.zalrolix.videoeditor

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.MaterialTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            MaterialTheme(colorScheme = KColors) {
                KVideoApp()
            }
        }
    }
}
