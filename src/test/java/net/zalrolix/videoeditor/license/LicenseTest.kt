/*
 * Checks the license flow two ways. Through the UI, Restore purchase with no purchase leaves the
 * plan Free. Called directly, exportRequest asks for a watermark until a purchase recorded in
 * AppStore is restored into LicenseManager.
 */
package net.zalrolix.videoeditor.license

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import net.zalrolix.videoeditor.ExportChoice
import net.zalrolix.videoeditor.click
import net.zalrolix.videoeditor.editor.EditorState
import net.zalrolix.videoeditor.exportRequest
import net.zalrolix.videoeditor.runApp
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class LicenseTest {
    @Test
    fun restoreFindsNoPurchaseAndStaysFree() = runApp {
        click("Settings")
        click("Restore purchase")
        onNodeWithText("No purchase found").assertExists()
        onNodeWithText("Plan: Free").assertExists()
    }

    @Test
    fun onlyAStorePurchaseDropsTheWatermark() {
        val store = AppStore()
        val manager = LicenseManager(store)
        assertTrue(exportRequest(EditorState(), manager.state.value, ExportChoice()).includeWatermark)
        store.recordPurchaseForTest()
        // restorePurchase gives true once the store holds the recorded purchase. The manager's
        // state then drops the watermark for the same empty project and default choice.
        assertTrue(manager.restorePurchase())
        assertFalse(exportRequest(EditorState(), manager.state.value, ExportChoice()).includeWatermark)
    }
}
