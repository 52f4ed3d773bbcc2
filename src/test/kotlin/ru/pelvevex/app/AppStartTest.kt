/*
 * Checks that a fresh start without a session reaches the login screen, then records what it
 * shows. waitFor polls up to 30 seconds for the login subtitle, the whole unmerged semantics tree
 * is printed, and PixelCopy captures the window into a PNG.
 */
package ru.pelvevex.app

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README): launches MainActivity without a session, lets the first screen
 * settle, prints its text and writes a PNG of the window to target/screenshots/start.png.
 */
class AppStartTest : AppTest() {
    @Test
    fun withoutSessionStartsOnLogin() {
        val scenario = launch()
        waitFor(str(R.string.auth_login_subtitle))
        compose.waitForIdle()
        println(compose.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
        scenario.onActivity { activity ->
            val window = activity.window
            val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
            var result = -1
            // PixelCopy reports through a handler on the main looper, which Robolectric keeps
            // paused. idle() runs that callback; otherwise result stays -1 and the assertion
            // fails.
            PixelCopy.request(window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(PixelCopy.SUCCESS, result)
            val out = File("target/screenshots/start.png")
            // The path is relative to the working directory; mkdirs creates target/screenshots on
            // the first run.
            out.parentFile!!.mkdirs()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
