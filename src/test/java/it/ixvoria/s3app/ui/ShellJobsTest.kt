/*
 * Drives MainActivity under Robolectric through JobTestRule to check the app shell's jobs: the
 * first login screen, signing in after a wrong password, resuming from saved credentials, logging
 * out (also while a refresh runs), the error dialog, switching tabs and pull-to-refresh. Each test
 * acts through Compose semantics queries on app.compose. It then checks what happened behind the
 * screen in app.portal's store (sessions, rapportini), in the repository or in the view model's
 * lastError. Tests that race a request against another hold the portal with holdPortal and must
 * call the returned release, or the held requests never finish.
 */
package it.ixvoria.s3app.ui

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import it.ixvoria.s3app.JobTestRule
import it.ixvoria.s3app.MainActivity
import java.time.LocalDate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app shell's jobs (issue 6), from MainActivity against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ShellJobsTest {
    /**
     * JUnit builds a new test-class instance, and so a new rule, for every test method, so no test
     * sees another's activity or portal state.
     */
    @get:Rule
    val app = JobTestRule(MainActivity::class.java)

    /**
     * Matches the selectable node labelled Commerciale, not just the text, so the word shown
     * elsewhere does not count; it serves as the poll condition of waitUntil.
     */
    private fun mainScreenShown() = app.compose.onAllNodes(hasText("Commerciale") and isSelectable()).fetchSemanticsNodes().isNotEmpty()

    /**
     * The swipe runs from a quarter of the root's height (centerY / 2) to its bottom; on an 800 px
     * root that is a drag from y 200 to y 800.
     */
    private fun pullToRefresh() = app.compose.onRoot().performTouchInput { swipeDown(startY = centerY / 2, endY = bottom) }

    @Test
    fun j01_startShowsLogin() {
        app.waitForText("Entra")
        app.compose.onNodeWithText("Username").assertExists()
        app.compose.onNodeWithText("Password").assertExists()
    }

    @Test
    fun j02_resumeWithSavedCredentials() {
        app.login()
        app.compose.activityRule.scenario.close()
        // use closes the second scenario when the block ends, also if an assertion inside it
        // fails.
        ActivityScenario.launch(MainActivity::class.java).use {
            app.waitUntil { mainScreenShown() }
            // No "Entra" node means the login form was skipped on resume.
            app.compose.onAllNodesWithText("Entra").assertCountEquals(0)
            // The new activity has no session cookie: it signed in again with the saved credentials.
            assertEquals(2, app.portal.store.sessions.size)
        }
    }

    @Test
    fun j03_logIn() {
        // The failed attempt must open no session: after the good login below, the store holds
        // exactly one.
        app.submitLogin("mario.rossi", "sbagliata")
        app.waitForText("Nome utente o password non validi.")
        app.login()
        app.waitForText("Mario Rossi", substring = true)
        assertEquals(1, app.portal.store.sessions.size)
    }

    /** Opens Account and presses "Esci". */
    private fun pressLogOut() {
        app.compose.onNodeWithText("Account").performClick()
        // The Account overlay's list is the last scrollable node: the tab under it stays composed.
        app.compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("Esci"))
        app.compose.onNodeWithText("Esci").performClick()
    }

    @Test
    fun j04_logOut() {
        app.login()
        pressLogOut()
        app.waitForText("Entra")
        // Logging out must drop both the saved credentials and the portal session, or the next
        // start would sign in again on its own as in j02.
        assertNull(app.viewModel.repository.loadSavedCredentials())
        assertEquals(0, app.portal.store.sessions.size)

        // A logout while a refresh runs cancels it, and the cancelled loads leave no error for the next login.
        app.login()
        // Until release is called, the portal keeps every request it receives waiting.
        val release = app.holdPortal()
        pullToRefresh()
        pressLogOut()
        // The logout's own request is sent, and waits behind the refresh's.
        app.compose.waitForIdle()
        Thread.sleep(500)
        release()
        app.waitForText("Entra")
        app.settle()
        // Waits up to two seconds for an error and swallows the timeout; the assertion below fails
        // only if an error did show.
        runCatching { app.waitUntil(2_000) { app.viewModel.lastError != null } }
        assertNull(app.viewModel.lastError)
    }

    @Test
    fun j05_errorDialogShownAndDismissed() {
        app.login()
        // Emptying the store's sessions makes the session the app holds unknown to the portal,
        // which the app reports as an expired session.
        app.portal.store.sessions.clear()
        pullToRefresh()
        app.waitForText("Sessione scaduta: accedi di nuovo.")
        // Every load of the refresh fails alike; the dialog shows the last one's error.
        app.settle()
        app.compose.onNodeWithText("OK").performClick()
        // The dialog counts as closed only once no "Errore" node is left.
        app.waitUntil { app.compose.onAllNodesWithText("Errore").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun j06_switchTabs() {
        app.login()
        // Each tab is paired with a text that only its screen shows. Home comes last, so leaving
        // Home and coming back to it are both covered.
        mapOf(
            "Ticket" to "Reimposta filtri",
            "TWProject" to "Progetti START",
            "Rapportini" to "Ore del mese",
            "Commerciale" to "Modulo Commerciale",
            "Home" to "Azioni rapide",
        ).forEach { (tab, shown) ->
            app.openTab(tab)
            app.compose.onNode(hasText(tab) and isSelectable()).assertIsSelected()
            app.waitForText(shown)
        }
    }

    @Test
    fun j07_pullToRefreshCurrentTab() {
        app.login()
        app.openTab("Rapportini")
        app.waitForText("Ore del mese")
        val today = LocalDate.now()
        // A report for today from 09:00 to 16:00 gives 16 - 9 = 7 hours, the "7h" the day's cell
        // must show after the refresh.
        app.portal.store.rapportini += JSONObject().put("catId", 6999).put("dataRapportoIso", today.toString())
            .put("risorsaCode", "MROSSI").put("cliente", "ACME S.p.A.").put("timStr", "09:00").put("timEnd", "16:00")
        // A pull while the tab's first load runs is ignored.
        app.waitUntil { app.compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
        // The pull comes only after the tab's first load has ended, so it is not ignored and
        // fetches the report added above.
        pullToRefresh()
        // The cell must carry both today's day number and "7h"; the match needs both texts on the
        // same node.
        app.waitUntil { app.compose.onAllNodes(hasText("${today.dayOfMonth}") and hasText("7h")).fetchSemanticsNodes().isNotEmpty() }
    }
}
