/*
 * Wraps the Compose Android rule so that each test runs the given activity against a fresh
 * PortalStub, and adds helpers for login, tab selection and waiting. Control passes from the
 * outside in: evaluate starts the portal, resets the process-wide caches, and then runs the
 * Compose statement, which launches the activity and the test. The portal stops in finally even
 * when the test fails. The helpers share compose and viewModel, and every wait goes through
 * waitUntil, so any timeout reports the screen's texts.
 */
package it.ixvoria.s3app

import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.FirebaseApp
import it.ixvoria.s3app.notifications.S3NotificationCenter
import it.ixvoria.s3app.stubs.PortalStub
import it.ixvoria.s3app.ui.S3ViewModel
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.MutableSharedFlow
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

/**
 * Job-test support: the app launched from its start (MainActivity) against the stand-ins.
 *
 *     @RunWith(RobolectricTestRunner::class)
 *     class TicketsJobsTest {
 *         @get:Rule val app = JobTestRule(MainActivity::class.java)
 *
 *         @Test fun j19_listAndFilterTickets() {
 *             app.login()                                  // mario.rossi / password, through the form
 *             app.openTab("Ticket")                        // a tab of the bottom bar, by its label
 *             app.waitForText("Stampante guasta")          // waits for async loads (10 s at most)
 *             app.compose.onNodeWithText("...").performClick()
 *             assertEquals("...", app.portal.store.tickets.first().s("..."))   // what the stand-in holds
 *         }
 *     }
 *
 * Order: the stand-ins start and the app is pointed at them (the view model reads s3.baseUrl when
 * it is built) before the activity launches; the activity closes before the stand-ins stop.
 * Static caches that would carry one test's state into the next are reset first: FileProvider's
 * paths (each test has its own cache dir), the view-model factory's Application, the FirebaseApp
 * and the replayed push route.
 */
class JobTestRule<A : ComponentActivity>(activity: Class<A>, effectContext: CoroutineContext = EmptyCoroutineContext) : TestRule {
    /**
     * The Compose rule that launches the activity; use it to find and drive nodes. With a
     * StandardTestDispatcher as [effectContext], the screens' own coroutines (effects,
     * rememberCoroutineScope) resume on the test's main thread, as on a device, rather than on the
     * thread that finished their background work.
     */
    val compose = createAndroidComposeRule(activity, effectContext)

    /** The portal stand-in (Twproject, JPA and assistant ones included); `portal.store` is its data. */
    lateinit var portal: PortalStub
        /**
         * Only the rule assigns it, inside evaluate. Reading it before the rule has started throws
         * UninitializedPropertyAccessException, as for any lateinit property.
         */
        private set

    /** The activity's view model, the one S3AppRoot uses. */
    val viewModel: S3ViewModel get() = ViewModelProvider(compose.activity)[S3ViewModel::class.java]

    override fun apply(base: Statement, description: Description): Statement {
        // compose.apply only wraps base, and nothing launches until launched.evaluate runs, which
        // lets the portal and the caches be prepared first.
        val launched = compose.apply(base, description)
        return object : Statement() {
            override fun evaluate() {
                portal = PortalStub.start().useInApp()
                try {
                    resetStaticCaches()
                    launched.evaluate()
                } finally {
                    portal.stop()
                }
            }
        }
    }

    /** Fills the login form by its labels, presses "Entra" and waits for the main screen with its data. */
    fun login(user: String = "mario.rossi", password: String = "password") {
        submitLogin(user, password)
        // The main screen counts as reached once a selectable node labelled Commerciale exists,
        // which is the bottom-bar tab. settle then waits for the view model's background loads.
        waitUntil { compose.onAllNodes(hasText("Commerciale") and isSelectable()).fetchSemanticsNodes().isNotEmpty() }
        settle()
    }

    /** Fills the login form and presses "Entra", without waiting for the outcome. */
    fun submitLogin(user: String, password: String) {
        // Waits until the form is on screen before typing. performTextReplacement replaces rather
        // than appends, so any text already in a field does not mix with the given values.
        waitForText("Entra")
        compose.onNodeWithText("Username").performTextReplacement(user)
        compose.onNodeWithText("Password").performTextReplacement(password)
        compose.onNodeWithText("Entra").performClick()
    }

    /** Selects a tab of the bottom bar: "Home", "Ticket", "TWProject", "Rapportini", "Commerciale". */
    fun openTab(label: String) {
        // Matching on selectability as well as on the label picks the tab rather than a title with
        // the same text. onNode fails if more than one node matches.
        compose.onNode(hasText(label) and isSelectable()).performClick()
        compose.waitForIdle()
    }

    /**
     * Waits until [condition] holds, running the main looper meanwhile (the app's network calls run
     * on IO threads). A timeout names the texts on screen and the view model's last error.
     */
    fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) = try {
        compose.waitUntil(timeoutMillis, condition)
    } catch (timeout: ComposeTimeoutException) {
        // The empty substring matches every node that has any text or editable text. Only the
        // nodes' Text values are collected, flattened into one list for the failure message.
        val shown = compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
        // Wrapping in AssertionError, with the timeout as its cause, makes JUnit report a failed
        // assertion rather than an error.
        throw AssertionError("${timeout.message}; shown: $shown; last error: ${viewModel.lastError}", timeout)
    }

    /** Waits until a node shows [text] (the whole text, or a part of it with [substring]). */
    fun waitForText(text: String, substring: Boolean = false) =
        waitUntil { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /** Waits until the view model's own work (start, login, reloads) is done and the screen is idle. */
    fun settle() {
        // All three flags must be false at the same poll. viewModel is looked up from the activity
        // on every read.
        waitUntil { viewModel.run { !isBootstrapping && !isAuthenticating && !isRefreshingAll } }
        compose.waitForIdle()
    }

    /**
     * Holds the stand-ins' store (they serve one request at a time under its lock), so the app's
     * requests wait until the returned function releases it: for a step taken while a load runs.
     */
    fun holdPortal(): () -> Unit {
        // held lets the caller wait until the thread owns the lock. release keeps the thread, and
        // so the lock, until the returned function counts it down.
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        thread { synchronized(portal.store) { held.countDown(); release.await() } }
        held.await()
        return release::countDown
    }

    private fun resetStaticCaches() {
        // Clears FileProvider's static map of path strategies by reflection, so a provider
        // resolved against an earlier test's cache directory is not reused.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
        // The default view-model factory keeps the first test's Application (and its data dir).
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // Drops the FirebaseApp instances created earlier in the process, so the next launch
        // initializes its own.
        FirebaseApp.clearInstancesForTest()
        // resetReplayCache empties the flow's replay buffer, so a route emitted during one test is
        // not replayed to the next test's collectors.
        S3NotificationCenter::class.java.getDeclaredField("routeEvents").apply { isAccessible = true }
            .let { (it.get(S3NotificationCenter) as MutableSharedFlow<*>).resetReplayCache() }
    }
}
