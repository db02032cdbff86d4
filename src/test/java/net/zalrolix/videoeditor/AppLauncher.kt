package net.zalrolix.videoeditor

import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onRoot
import java.io.File
import javax.imageio.ImageIO
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (README): launches the app and saves what it shows to target/start.png. Not a test;
 * run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun start() = runApp(480, 960) {
        val file = File(System.getProperty("screenshot", "target/start.png"))
        ImageIO.write(onRoot().captureToImage().toAwtImage(), "png", file)
        println("Screenshot: ${file.absolutePath}")
    }
}
