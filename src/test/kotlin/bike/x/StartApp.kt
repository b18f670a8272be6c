/*
 * Runs the app once under Robolectric and reports what it shows, with no assertions. It builds the
 * launch intent, starts MainActivity through ActivityScenario and lets virtual time pass. It then
 * draws the window into a PNG, prints every Compose text node, and prints the view texts of any
 * Android dialog that is showing. The capture and the printing follow the idle wait so they see
 * the settled screen.
 */
package bike.x

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import bike.x.ui.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The host's part of README's start command: launches MainActivity through the manifest, the
 * Application and Koin, with the seed that `-Dbike.x.seed` names (else the sample in stubs/) and the
 * link `-Dbike.x.link` gives as intent data, lets it settle, writes target/start.png and prints the texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
@OptIn(ExperimentalAnimationApi::class)
class StartApp {
    /**
     * The rule is empty because ActivityScenario starts the activity; the rule only finds its
     * Compose content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .setAction(Intent.ACTION_MAIN)
        // With a link, the action turns to VIEW and the link becomes the data; without one, it
        // stays MAIN.
        System.getProperty("bike.x.link")?.let { intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(it) }
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            compose.mainClock.advanceTimeBy(3_000)
            compose.waitForIdle()
            scenario.onActivity { activity ->
                val root = activity.window.decorView
                // The bitmap takes the decor view's size, which the 400×800 dp qualifier sets.
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                // The path is relative to the working directory, and the target folder must
                // already exist.
                File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("== screen written to target/start.png; texts on it:")
            compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { printTexts(it) }
            // A view-based dialog has no Compose semantics, so its texts are read from its view
            // tree instead.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
                println("== dialog:")
                dialog.window?.decorView?.let { printViewTexts(it) }
            }
        }
    }

    /**
     * Walks depth-first, printing a node's texts before its children's and marking editable text
     * with [field].
     */
    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("[field] $it") }
        node.children.forEach { printTexts(it) }
    }

    private fun printViewTexts(view: android.view.View) {
        if (view is android.widget.TextView && view.text.isNotBlank()) println(view.text)
        if (view is android.view.ViewGroup) (0 until view.childCount).forEach { printViewTexts(view.getChildAt(it)) }
    }
}
