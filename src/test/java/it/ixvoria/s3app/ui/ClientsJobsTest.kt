/*
 * Drives MainActivity through the clients part of the Commerciale tab from login onwards, checking
 * three kinds of result: the texts on screen, the records in app.portal.store, and the Intents the
 * activity starts. Each test logs in through JobTestRule and moves around by clicking visible
 * texts. The private helpers share that one rule and build on each other: click waits for a
 * clickable node before pressing it, openClients and openAcme chain login, tab, list and detail,
 * and nextIntent reads the activity starts that Robolectric records. The helpers never scroll, so
 * the tests rely on the tall window set by @Config to compose the rows and buttons they look for.
 */
package it.ixvoria.s3app.ui

import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import it.ixvoria.s3app.JobTestRule
import it.ixvoria.s3app.MainActivity
import it.ixvoria.s3app.stubs.s
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Commerciale hub and the clients jobs (J35-J42), from the start against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ClientsJobsTest {
    /**
     * One JobTestRule per test supplies the compose rule, the view model, the portal store, and
     * the login, openTab, waitForText and waitUntil helpers used below.
     */
    @get:Rule
    val app = JobTestRule(MainActivity::class.java)

    private fun click(text: String) {
        // Counts only nodes that both show the text and are clickable, so a heading with the same
        // words doesn't satisfy the wait, and a button that appears after a load is not missed.
        app.waitUntil { app.compose.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        // The last one: an overlay is drawn over the tabs, whose nodes stay in the tree.
        app.compose.onAllNodes(hasText(text) and hasClickAction()).onLast().performClick()
        // Lets the recomposition and navigation started by the click settle before the caller's
        // next lookup.
        app.compose.waitForIdle()
    }

    /**
     * Fetches a list instead of asserting on one node, so it returns false rather than throwing
     * when nothing matches; that makes it usable inside waitUntil.
     */
    private fun shows(text: String) = app.compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun back() {
        // Goes through the activity's OnBackPressedDispatcher, the same path the system back
        // gesture takes, so the screen's own back handling runs.
        app.compose.activity.onBackPressedDispatcher.onBackPressed()
        app.compose.waitForIdle()
    }

    /**
     * Returns only once a seeded client row is composed, so callers can type into the search field
     * or click rows straight away.
     */
    private fun openClients() {
        app.login()
        app.openTab("Commerciale")
        click("Clienti")
        app.waitForText("ACME S.p.A.")
    }

    /**
     * The contacts section appears only on the detail screen, so waiting for it shows the detail
     * has opened.
     */
    private fun openAcme() {
        openClients()
        click("ACME S.p.A.")
        app.waitForText("Sede e contatti")
    }

    /**
     * Robolectric's getNextStartedActivity removes the oldest recorded start and returns it, so
     * each call consumes one Intent; the tests call it once per button press, in the order of the
     * presses.
     */
    private fun nextIntent(): Intent = shadowOf(app.compose.activity).nextStartedActivity

    @Test
    fun j35_commercialeHubOpensItsModules() {
        app.login()
        app.openTab("Commerciale")
        app.waitForText("Modulo Commerciale")
        // Each hub button is paired with a text that only the module it opens shows.
        listOf("Clienti" to "Gestione clienti", "Task" to "Gestione task", "Visite" to "Gestione visite", "Mail interne" to "Cerca comunicazione")
            .forEach { (button, opened) ->
                click(button)
                app.waitForText(opened)
                back()
                // Waiting for the module's text to vanish confirms that back closed the module
                // before the next button is looked up.
                app.waitUntil { !shows(opened) }
            }
    }

    @Test
    fun j36_listSearchAndFilterClients() {
        openClients()
        // After the search settles, only the one client whose fields contain the lowercase word
        // remains among the three checked.
        app.compose.onNodeWithText("Cerca cliente").performTextInput("torino")
        app.waitUntil { !shows("ACME S.p.A.") }
        assertEquals(listOf(true, false), listOf(shows("Beta Costruzioni S.r.l."), shows("Delta Logistica S.r.l.")))
        // Commerciale also labels the bottom tab; click's onLast reaches the filter selector drawn
        // after it, and each following click picks an option in the opened dropdown.
        click("Reset filtri")
        click("Commerciale")
        click("Giulia Verdi")
        click("Offerte")
        click("Con offerte")
        app.waitUntil { !shows("Delta Logistica S.r.l.") }
        // map(::shows) keeps the order of the names, so the booleans line up with them: the first
        // two rows survive both filters and the third is dropped.
        assertEquals(listOf(true, true, false), listOf("ACME S.p.A.", "Beta Costruzioni S.r.l.", "Epsilon Forniture S.a.s.").map(::shows))
        // The status filter narrows the earlier result further, so filters combine rather than
        // replace one another.
        click("Stato")
        click("Bloccato")
        app.waitUntil { !shows("ACME S.p.A.") }
        assertEquals(true, shows("Beta Costruzioni S.r.l."))
    }

    @Test
    fun j37_openClientDetail() {
        openAcme()
        // The text itself is passed as the assertion message, so a failure names the field that is
        // missing.
        listOf("C0001", "Via Roma 1", "Milano", "Commerciale e amministrazione", "01234567890", "GVERDI",
            "Classifica e note", "Contratto di assistenza annuale").forEach { assertEquals(it, true, shows(it)) }
    }

    @Test
    fun j38_callMailAndOpenWebsiteOfClient() {
        app.portal.store.client("CLI001")!!.put("url", "www.acme.example")
        openAcme()
        // Presses the first node labelled Chiama directly, without click's wait or onLast.
        app.compose.onAllNodesWithText("Chiama")[0].performClick()
        // The space in the phone number appears percent-encoded in the tel: URI, so the expected
        // string holds the encoded form.
        assertEquals(Intent.ACTION_DIAL to "tel:02%201234567", nextIntent().let { it.action to it.data.toString() })
        app.compose.onAllNodesWithText("Scrivi")[0].performClick()
        assertEquals(Intent.ACTION_SENDTO to "mailto:info@acme.example", nextIntent().let { it.action to it.data.toString() })
        click("Apri")
        assertEquals(Intent.ACTION_VIEW to "https://www.acme.example", nextIntent().let { it.action to it.data.toString() })
    }

    @Test
    fun j39_createAndEditClient() {
        openClients()
        app.compose.onNodeWithContentDescription("Crea cliente").performClick()
        app.waitForText("Nuovo cliente")
        // Save stays disabled on the empty form and becomes enabled once the company name and the
        // locality are filled in.
        app.compose.onNode(hasText("Salva") and hasClickAction()).assertIsNotEnabled()
        app.compose.onNodeWithText("Ragione sociale").performTextInput("Zeta Impianti S.r.l.")
        app.compose.onNodeWithText("Localita").performTextInput("Verona")
        app.compose.onNode(hasText("Salva") and hasClickAction()).assertIsEnabled().performClick()
        app.waitUntil { !shows("Nuovo cliente") }
        // single throws if no record or several records carry the name, so the save must have
        // added exactly one.
        val created = app.portal.store.clients.single { it.s("ragSoc") == "Zeta Impianti S.r.l." }
        // The type C was never typed, so the create form sets it by itself.
        assertEquals("Verona" to "C", created.s("localita") to created.s("tipo"))

        // Edit path: the new row opens its detail, Modifica opens the editor, and a phone number
        // is typed and saved.
        click("Zeta Impianti S.r.l.")
        click("Modifica")
        app.waitForText("Modifica cliente")
        app.compose.onNodeWithText("Telefono").performTextInput("045 111222")
        click("Salva")
        app.waitUntil { !shows("Modifica cliente") }
        app.waitForText("045 111222")
        // Reads the store by the created record's idNome, so the check covers the same record and
        // not a newly added one.
        assertEquals("045 111222", app.portal.store.client(created.s("idNome"))!!.s("tel"))
    }

    @Test
    fun j40_seeClientOffers() {
        openAcme()
        click("Offerte")
        app.waitForText("Offerta 2026/007")
        // After one of this client's offers is shown, two more must be listed and a third must be
        // absent.
        assertEquals(listOf(true, true, false), listOf("Offerta 2025/118", "Offerta 2025/131", "Offerta 2025/099").map(::shows))
    }

    @Test
    fun j41_seeOfferAttachmentsAndOpenTheDocument() {
        openAcme()
        click("Offerte")
        click("Offerta 2025/118")
        app.waitForText("Offerta firmata")
        click("Apri documento")
        app.waitForText("offerta-2025-118.pdf")
        // The viewer's "Apri con…" action starts a VIEW intent whose type, not its data, carries
        // the PDF MIME type.
        app.compose.onNodeWithContentDescription("Apri con…").performClick()
        val intent = nextIntent()
        assertEquals(Intent.ACTION_VIEW to "application/pdf", intent.action to intent.type)
    }

    @Test
    fun j42_seeClientAttachments() {
        openAcme()
        click("Allegati")
        app.waitForText("Schema rete")
        click("Apri documento")
        app.waitForText("schema-rete.png")
        // The share action can appear only after the document loads, and
        // onNodeWithContentDescription fails when it finds no node, so the test waits first.
        app.waitUntil { app.compose.onAllNodesWithContentDescription("Condividi").fetchSemanticsNodes().isNotEmpty() }
        app.compose.onNodeWithContentDescription("Condividi").performClick()
        // The started activity is a chooser; the real send intent travels in its EXTRA_INTENT
        // extra and is unwrapped before its action and type are checked.
        val shared = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "image/png", shared.action to shared.type)
    }
}
