package net.zalrolix.videoeditor.license

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the plan. It starts Free, and Pro comes only from a purchase the app store reports.
 */
class LicenseManager(private val store: AppStore = AppStore()) {
    private val _state = MutableStateFlow(LicenseState.Free)
    val state: StateFlow<LicenseState> = _state.asStateFlow()

    /**
     * Asks the store for the Pro purchase; returns whether it found one.
     */
    fun restorePurchase(): Boolean {
        val owned = store.ownsPro()
        if (owned) _state.value = LicenseState.Pro
        return owned
    }
}
