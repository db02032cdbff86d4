// Stand-in for androidx.activity.compose's result launchers: launch starts the contract's intent
// with startActivityForResult, and the result the activity receives is parsed by the contract and
// handed to the latest callback.
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

class ManagedActivityResultLauncher<I, O> internal constructor(
    private val activity: ComponentActivity,
    private val contract: State<ActivityResultContract<I, O>>,
    internal val requestCode: Int,
) {
    /**
     * Unlike androidx, where launch goes through the ActivityResultRegistry and takes optional
     * ActivityOptionsCompat, this launch calls the deprecated startActivityForResult with its own
     * request code.
     */
    @Suppress("DEPRECATION")
    fun launch(input: I) = activity.startActivityForResult(contract.value.createIntent(activity, input), requestCode)
}

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I, O> {
    val activity = LocalContext.current as ComponentActivity
    val currentContract = rememberUpdatedState(contract)
    val callback = rememberUpdatedState(onResult)
    val launcher = remember(activity) {
        ManagedActivityResultLauncher(activity, currentContract, activity.registerForResult { code, data ->
            callback.value(currentContract.value.parseResult(code, data))
        })
    }
    DisposableEffect(launcher) { onDispose { activity.unregisterForResult(launcher.requestCode) } }
    return launcher
}
