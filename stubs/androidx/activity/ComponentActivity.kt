// Stand-in for androidx.activity.ComponentActivity, which Maven Central does not serve: an Activity
// that keeps the Compose content given to setContent (a host composes it) and hands each activity
// result to the launcher that asked for it.
package androidx.activity

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.Composable

open class ComponentActivity : Activity() {
    /** What setContent was given, wrapped so that LocalContext provides this activity. */
    var content: @Composable () -> Unit = {}
        internal set

    private val resultCallbacks = mutableMapOf<Int, (Int, Intent?) -> Unit>()
    /**
     * Codes count up from a fixed start here; the library's registry picks random ones.
     */
    private var nextRequestCode = 0x4b00

    internal fun registerForResult(callback: (Int, Intent?) -> Unit): Int =
        nextRequestCode++.also { resultCallbacks[it] = callback }

    internal fun unregisterForResult(requestCode: Int) {
        resultCallbacks.remove(requestCode)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        resultCallbacks[requestCode]?.invoke(resultCode, data)
    }
}
