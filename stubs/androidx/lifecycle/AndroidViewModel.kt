// Stand-in for androidx.lifecycle.AndroidViewModel (Android only; the JVM build has ViewModel): a
// ViewModel built with the Application.
package androidx.lifecycle

import android.app.Application

@Suppress("UNUSED_PARAMETER")
open class AndroidViewModel(application: Application) : ViewModel()
