/*
 * Checks the Ticket tab end to end: list filters and search, the ticket detail, opening a ticket
 * on the web, the attachments overlay, and previewing, sharing and opening an attachment. The
 * helpers build on each other. openTickets signs in, opens the tab and drains the activities
 * started so far. pick, chip and click act and then settle. assertShown compares the seeded
 * subjects found on screen with the expected list. Intents the screen starts are read from the
 * Robolectric shadow of the activity through nextIntent, which waits for the next one and consumes
 * it. Each test runs in a 1000dp by 3000dp window set by @Config.
 */
package it.ixvoria.s3app.ui

import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import it.ixvoria.s3app.JobTestRule
import it.ixvoria.s3app.MainActivity
import it.ixvoria.s3app.stubs.StubFiles
import it.ixvoria.s3app.stubs.s
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Issue 8: the Ticket tab, the ticket detail and attachments overlays, and opening an attachment (J19-J23). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h3000dp")
class TicketsJobsTest {
    /**
     * A new rule per test method, so every test starts from a fresh app and a fresh portal store.
     */
    @get:Rule
    val app = JobTestRule(MainActivity::class.java)

    // Seeded tickets: 5001 open, MROSSI, this year, one text attachment; 5002 open, unassigned; 5003 open,
    // LBIANCHI; 5004 open, MROSSI, last year; 5005 closed, MROSSI; 5006 closed, LBIANCHI.
    private val printer = "Stampante ufficio bloccata"
    private val mail = "Nuovo utente di posta"
    private val switch = "Sostituzione switch di piano"
    private val export = "Errore esportazione fatture"
    private val backup = "Backup non eseguito"
    private val vpn = "Configurazione VPN"

    private fun openTickets() {
        app.login()
        app.openTab("Ticket")
        // Settling first lets the tab's first load and any intents it starts finish before the
        // drain below.
        app.settle()
        // The start asks for the notification permission; later intents are the screen's own.
        while (shadowOf(app.compose.activity).nextStartedActivity != null) Unit
    }

    /** Opens the dropdown [field] and picks [option] in its menu. */
    private fun pick(field: String, option: String) {
        // Clicking the field opens its menu.
        app.compose.onNodeWithText(field).performClick()
        // The option must lie inside the popup, so the field's own label showing the same text is
        // not clicked instead.
        app.compose.onNode(hasText(option) and hasAnyAncestor(isPopup())).performClick()
        // Waits for the menu to close, so the next query does not match its items.
        app.waitUntil { app.compose.onAllNodes(isPopup()).fetchSemanticsNodes().isEmpty() }
    }

    private fun chip(label: String) {
        // Filter chips are the selectable nodes with the label; settle lets the reload they start
        // run.
        app.compose.onNode(hasText(label) and isSelectable()).performClick()
        app.settle()
    }

    private fun click(text: String) {
        app.compose.onNodeWithText(text).performClick()
        app.settle()
    }

    /** Asserts the subjects of the stand-in's tickets that the list shows, in its order, once a filter's reload has shown them. */
    private fun assertShown(expected: List<String>) {
        // Walks store.tickets in the store's order and keeps each subject that some node shows. So
        // the result follows the seed order, not the on-screen order, and the assertion checks
        // which tickets are shown, not how they are sorted.
        fun shown() = app.portal.store.tickets.map { it.s("OGGETTO") }.filter {
            app.compose.onAllNodes(hasText(it)).fetchSemanticsNodes().isNotEmpty()
        }
        app.settle()
        // Polls up to five seconds for no spinner and a matching list, and swallows the timeout so
        // that assertEquals reports the actual list.
        runCatching { app.waitUntil(5_000) { app.compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() && shown() == expected } }
        assertEquals(expected, shown())
    }

    private fun nextIntent(): Intent {
        val activity = shadowOf(app.compose.activity)
        // peekNextStartedActivity leaves the intent queued; nextStartedActivity then takes it off,
        // so each call returns the next intent.
        app.waitUntil { activity.peekNextStartedActivity() != null }
        return activity.nextStartedActivity
    }

    /** Ticket 5001's detail, then its attachments overlay. */
    private fun openPrinterAttachments(count: String = "1 allegato") {
        openTickets()
        click(printer)
        click(count)
        app.waitForText("Apri documento")
    }

    private fun addPrinterAttachment(id: Int, path: String, content: String) {
        // source ATTIVITA_CLI and recordId 5001 tie the record to ticket 5001, the same keys j22
        // filters on.
        app.portal.store.attachments += JSONObject().put("idAtc", id).put("source", "ATTIVITA_CLI").put("recordId", "5001")
            .put("path", path).put("oggetto", path).put("content", content)
    }

    @Test
    fun j19_listFilterAndSearchTickets() {
        openTickets()
        // All years first: ticket 5004, opened last year, joins 5001 in the user's open tickets.
        pick("Anno", "Tutti gli anni")
        // At first: the open tickets of the signed-in user (MROSSI), with the summary of his tickets.
        assertShown(listOf(printer, export))
        // The summary counts only the user's tickets: 5001 and 5004 open gives 2, 5005 closed
        // gives 1.
        app.compose.onNode(hasText("Aperti") and hasText("2")).assertExists()
        app.compose.onNode(hasText("Chiusi") and hasText("1")).assertExists()
        chip("Chiusi")
        assertShown(listOf(backup))
        chip("Tutti")
        assertShown(listOf(printer, export, backup))
        // Under the Tutti scope, only 5002 has no resource.
        pick("Risorsa", "Non ancora assegnato")
        assertShown(listOf(mail))
        pick("Risorsa", "Tutte le risorse")
        // With every resource and every status, all six seeded tickets show, in seed order.
        assertShown(listOf(printer, mail, switch, export, backup, vpn))
        // The search runs on the loaded list; a query may span two adjacent fields (priority, area).
        app.compose.onNodeWithText("Cerca").performTextInput(" ALTA sistemi")
        assertShown(listOf(backup))
        // The reset goes back to the user's open tickets, and 5004 still shows.
        click("Reimposta filtri")
        assertShown(listOf(printer, export))
    }

    @Test
    fun j20_openTicketDetail() {
        openTickets()
        click(printer)
        app.waitForText("Ticket #5001")
        app.compose.onNodeWithText("La stampante del secondo piano segnala errore 0x51").assertExists()
        app.compose.onNodeWithText("Anna Neri").assertExists()
        app.compose.onNodeWithText("1 allegato").assertExists()
        // Back closes the detail, so its title must vanish.
        app.compose.onNodeWithContentDescription("Indietro").performClick()
        app.compose.onNodeWithText("Ticket #5001").assertDoesNotExist()
    }

    @Test
    fun j21_openTicketInS3Web() {
        openTickets()
        click(printer)
        click("Modifica in S3")
        val intent = nextIntent()
        // The link must be a web view of the ticket's page under the portal's base URL.
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse(app.portal.baseUrl + "tickets/5001"), intent.data)
        // EXTRA_SESSION is present, so the intent was built as a Custom Tabs intent.
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        // Leaving the detail while the link loads ends the attempt: no browser and no error.
        app.settle()
        val release = app.holdPortal()
        app.compose.onNodeWithText("Modifica in S3").performClick()
        app.compose.onNodeWithContentDescription("Indietro").performClick()
        app.compose.waitForIdle()
        release()
        // Waits up to two seconds for an error and ignores the timeout; no error and no new intent
        // show that the attempt was dropped.
        runCatching { app.waitUntil(2_000) { app.viewModel.lastError != null } }
        assertNull(app.viewModel.lastError)
        assertNull(shadowOf(app.compose.activity).nextStartedActivity)
    }

    @Test
    fun j22_listTicketAttachments() {
        openPrinterAttachments()
        // single fails unless exactly one attachment belongs to ticket 5001, which keeps the test
        // tied to its seed.
        val held = app.portal.store.attachments.single { it.s("source") == "ATTIVITA_CLI" && it.s("recordId") == "5001" }
        app.compose.onNodeWithText(held.s("oggetto")).assertExists()
        app.compose.onNodeWithText(held.s("note")).assertExists()
        app.compose.onNodeWithText("Apri documento").assertExists()
    }

    @Test
    fun j23_openPreviewShareAndOpenWithAttachment() {
        openPrinterAttachments()
        click("Apri documento")
        app.waitForText("Errore 0x51 sul fusore.", substring = true)
        val held = app.portal.store.attachments.single { it.s("recordId") == "5001" }
        // Opening writes the attachment under cacheDir/attachments by its file name, with the same
        // bytes as the stored content.
        assertArrayEquals(StubFiles.bytes(held.s("content")), File(app.compose.activity.cacheDir, "attachments/note-intervento.txt").readBytes())
        app.compose.onNodeWithContentDescription("Condividi").performClick()
        val chooser = nextIntent()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Sharing goes through a chooser that wraps the ACTION_SEND intent.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The stream is a FileProvider URI for the app's authority, not a raw file path.
        assertEquals("it.ixvoria.s3app.fileprovider", uri.authority)
        app.compose.onNodeWithContentDescription("Apri con…").performClick()
        val view = nextIntent()
        assertEquals(Intent.ACTION_VIEW, view.action)
        // Apri con reuses the shared URI and types it text/plain.
        assertEquals(uri, view.data)
        assertEquals("text/plain", view.type)
    }

    @Test
    fun scopeDecidesAloneAndUnderTuttiTheStatusChoosesTheList() {
        openTickets()
        pick("Anno", "Tutti gli anni")
        chip("Chiusi")
        // Under the Chiusi scope the status filter cannot widen the list: In corso gives no
        // ticket.
        pick("Stato", "In corso")
        assertShown(emptyList<String>())
        app.compose.onNodeWithText("Nessun ticket trovato.").assertExists()
        chip("Tutti")
        // Under Tutti the status picks the list: In corso gives 5001 only, Chiuso gives 5005 only.
        assertShown(listOf(printer))
        pick("Stato", "Chiuso")
        assertShown(listOf(backup))
    }

    @Test
    fun areaPriorityAndClientFiltersNarrowTheList() {
        openTickets()
        pick("Anno", "Tutti gli anni")
        chip("Tutti")
        pick("Risorsa", "Tutte le risorse")
        pick("Area", "Sistemi")
        // Area Sistemi keeps 5002, 5003, 5005 and 5006.
        assertShown(listOf(mail, switch, backup, vpn))
        pick("Priorita", "Alta")
        // Adding the high priority leaves 5005 alone.
        assertShown(listOf(backup))
        pick("Priorita", "Tutte le priorita")
        pick("Cliente", "Beta Costruzioni S.r.l.")
        // The priority is reset first, so only the client narrows the list.
        assertShown(listOf(switch, vpn))
    }

    @Test
    fun pdfAndOtherFilesOpenTheirOwnWay() {
        // With the two added records, ticket 5001 has three attachments.
        addPrinterAttachment(90, "ticket/5001/rapporto.pdf", "pdf:Rapporto intervento")
        addPrinterAttachment(91, "ticket/5001/log.zip", "zip:log")
        openPrinterAttachments("3 allegati")
        // A file with no in-app preview goes straight to another app.
        app.compose.onAllNodes(hasText("Apri documento"))[2].performClick()
        val view = nextIntent()
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The zip goes straight out with its own MIME type.
        assertEquals("application/zip", view.type)
        // A PDF opens the preview; Robolectric has no PDF renderer, so the preview shows its fallback.
        app.compose.onAllNodes(hasText("Apri documento"))[1].performClick()
        app.waitForText("Anteprima non disponibile", substring = true)
        app.compose.onNodeWithContentDescription("Apri con…").performClick()
        // The preview's "Apri con…" keeps the PDF's MIME type.
        assertEquals("application/pdf", nextIntent().type)
    }
}
