/*
 * Runs the app once through JobTestRule and dumps two screens: it waits for the login button,
 * shows the login screen, logs in, and shows the main screen. show prints every text in the
 * semantics trees of all roots, found depth-first by printTexts, and saves only the first root as
 * the PNG.
 */
package it.ixvoria.s3app

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onFirst
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README "Start"), not a test: `mvn -B test -Dtest=StartApp` (its name keeps it out of
 * the default test run). It starts the stand-ins on 127.0.0.1, points the app at them, launches
 * MainActivity under Robolectric and shows what the screen shows: the visible texts on stdout and a
 * PNG screenshot, first of the login screen (target/start-login.png), then, logged in as
 * mario.rossi, of the main screen (target/start-main.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val app = JobTestRule(MainActivity::class.java)

    @Test
    fun start() {
        app.waitForText("Entra")
        show("login")
        app.login()
        show("main")
    }

    private fun show(name: String) {
        val roots = app.compose.onAllNodes(isRoot())
        println("=== S3 App, $name screen ===")
        roots.fetchSemanticsNodes().forEach { printTexts(it) }
        val file = File("target/start-$name.png")
        // captureToImage needs real rendering, which the class's NATIVE graphics mode provides.
        // The quality value is ignored for lossless PNG, and use closes the stream even when
        // compression throws.
        file.outputStream().use { roots.onFirst().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screenshot: ${file.absolutePath}")
    }

    private fun printTexts(node: SemanticsNode) {
        // A field's editable text comes first and is skipped when it is empty, followed by the
        // node's Text values. A node with neither prints nothing, but its children are still
        // visited.
        val texts = listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text?.ifEmpty { null }) +
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
        if (texts.isNotEmpty()) println(texts.joinToString(" | "))
        node.children.forEach(::printTexts)
    }
}
