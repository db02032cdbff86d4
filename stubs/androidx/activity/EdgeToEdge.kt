// Stand-in for androidx.activity's enableEdgeToEdge: the window draws behind transparent system bars.
package androidx.activity

import android.graphics.Color

@Suppress("DEPRECATION")
fun ComponentActivity.enableEdgeToEdge() {
    window.setDecorFitsSystemWindows(false)
    // Always transparent here, where the library can add a scrim.
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
}
