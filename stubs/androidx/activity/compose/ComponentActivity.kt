// Stand-in for androidx.activity.compose's setContent: keeps the content on the activity, with
// LocalContext providing the activity, for a host to compose.
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext

@Suppress("UNUSED_PARAMETER")
fun ComponentActivity.setContent(parent: CompositionContext? = null, content: @Composable () -> Unit) {
    // Nothing is composed here, unlike the library, and parent is ignored.
    this.content = { CompositionLocalProvider(LocalContext provides this) { content() } }
}
