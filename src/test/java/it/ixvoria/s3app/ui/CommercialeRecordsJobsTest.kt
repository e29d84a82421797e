/*
 * Runs the internal-communications, visits and tasks modules inside MainActivity. Each test opens
 * a module from the Commerciale tab, then either searches and filters its list or fills an editor,
 * saves, and reads app.portal.store to see what the editor sent. The helpers build on one another:
 * type and choose call show first so the field is composed in the scrolling list, choose then uses
 * click twice, and save waits both for the store change the caller expects and for the editor to
 * close.
 */
package it.ixvoria.s3app.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import it.ixvoria.s3app.JobTestRule
import it.ixvoria.s3app.MainActivity
import it.ixvoria.s3app.stubs.s
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs J43-J49: internal communications, visits and tasks, from the Commerciale tab against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class CommercialeRecordsJobsTest {
    @get:Rule
    val app = JobTestRule(MainActivity::class.java)

    /** Logs in and opens one of the Commerciale tab's modules ("Task", "Visite", "Mail interne"). */
    private fun openModule(label: String, shows: String) {
        app.login()
        app.openTab("Commerciale")
        click(label)
        app.waitForText(shows)
    }

    /**
     * Clicks the last node showing [text] (an overlay and a dropdown come after the tabs beneath them),
     * scrolled into view first when it sits in a scrolling container.
     */
    private fun click(text: String) {
        val node = app.compose.onAllNodes(hasText(text) and hasClickAction()).onLast()
        // Walks up the chosen node's parents; only if one of them can scroll does performScrollTo
        // bring the node into view, because performScrollTo fails on a node with no scrollable
        // ancestor, such as a dialog button or a tab.
        if (generateSequence(node.fetchSemanticsNode().parent) { it.parent }.any { SemanticsActions.ScrollBy in it.config }) node.performScrollTo()
        node.performClick()
        app.compose.waitForIdle()
    }

    /** Scrolls the screen's list (the last one) until a row or field showing [text] is composed. */
    private fun show(text: String) {
        // performScrollToNode fails when the whole list holds no match, so a wrong label fails
        // here rather than at the later click or type.
        app.compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText(text))
        app.compose.waitForIdle()
    }

    /** Types into the field labelled [label], composed first. */
    private fun type(label: String, text: String) {
        show(label)
        // Matching only editable nodes skips a plain label with the same text, and replacing the
        // text means repeated calls on one search field never append.
        app.compose.onAllNodes(hasText(label) and hasSetTextAction()).onLast().performTextReplacement(text)
    }

    /** Opens a ChoiceField by its label and picks an option. */
    private fun choose(label: String, option: String) {
        show(label)
        // The first click opens the choice list, and the second finds the option through click's
        // onLast, since the dropdown is drawn after the field.
        click(label)
        click(option)
    }

    /** Opens the client selector and picks a client. */
    private fun pickClient(button: String, client: String) {
        // The button's label includes the current selection, so callers pass the whole text, such
        // as "Cliente: Seleziona cliente".
        click(button)
        app.waitForText("Seleziona cliente")
        click(client)
    }

    private fun shown(text: String) = app.compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun save(waitFor: () -> Boolean) {
        click("Salva")
        // The caller's condition reads the store, so it proves the save reached it before the test
        // checks that the editor went away.
        app.waitUntil(condition = waitFor)
        // The editor closes once the list is reloaded.
        app.waitUntil { !shown("Salva") && !shown("Salvataggio...") }
    }

    @Test
    fun j43_listAndSearchCommunications() {
        openModule("Mail interne", "Riunione avanzamento progetto")
        show("Sollecito pagamento")
        // A lowercase name keeps the communication that mentions it and hides another.
        type("Cerca comunicazione", "paolo")
        app.waitUntil { !shown("Riunione avanzamento progetto") }
        app.compose.onNodeWithText("Sollecito pagamento").assertExists()
        // Replacing the search with a word nothing matches shows the empty-list message.
        type("Cerca comunicazione", "nessuna")
        app.waitForText("Nessuna comunicazione trovata.")
    }

    @Test
    fun j44_createAndEditCommunication() {
        openModule("Mail interne", "Riunione avanzamento progetto")
        app.compose.onNodeWithContentDescription("Nuova comunicazione").performClick()
        app.waitForText("Causale")
        pickClient("Cliente: Seleziona cliente", "Delta Logistica S.r.l.")
        type("Oggetto", "Invio listino")
        choose("Redattore", "Giulia Verdi")
        choose("Tipo comunicazione", "Verbale")
        choose("Causale", "Tecnica")
        // The store held two communications before this, so three means exactly one was added.
        save { app.portal.store.communications.size == 3 }
        val created = app.portal.store.communications.last()
        // The client, author and cause picked by label are saved as codes, while the communication
        // type keeps its label.
        assertEquals(listOf("CLI003", "Invio listino", "GVERDI", "Verbale", "TECN"),
            listOf("aziendaCode", "oggetto", "redattCode", "tipoCom", "causaleCode").map(created::s))

        show("Sollecito pagamento")
        click("Sollecito pagamento")
        app.waitForText("Modifica comunicazione")
        type("Persona di riferimento", "Ufficio amministrazione")
        // The edited record is looked up by catId, so the check covers that communication and not
        // a new one.
        save { app.portal.store.communications.first { it.s("catId") == "7002" }.s("persRif") == "Ufficio amministrazione" }
    }

    @Test
    fun j45_openCommunicationAttachment() {
        openModule("Mail interne", "Riunione avanzamento progetto")
        // The attachment counter on a list row opens the communication.
        click("Allegati 1")
        // The attachments section sits below the communication's details.
        app.waitForText("Comunicazione")
        show("Allegati")
        app.waitForText("Verbale riunione")
        click("Apri documento")
        // substring because the document text is longer than this sentence.
        app.waitForText("Verbale della riunione con ACME.", substring = true)
    }

    @Test
    fun j46_listAndSearchVisits() {
        openModule("Visite", "Gestione visite")
        app.waitForText("ACME S.p.A.")
        show("Delta Logistica S.r.l.")
        // The search phrase matches only one visit, and the test waits for the other row to
        // disappear.
        type("Cerca visita", "primo contatto")
        app.waitUntil { !shown("ACME S.p.A.") }
        app.compose.onNodeWithText("Delta Logistica S.r.l.").assertExists()
    }

    @Test
    fun j47_createAndEditVisit() {
        openModule("Visite", "ACME S.p.A.")
        app.compose.onNodeWithContentDescription("Nuova visita").performClick()
        app.waitForText("Persona incontrata")
        choose("Commerciale", "Giulia Verdi")
        pickClient("Cliente: Seleziona cliente", "Beta Costruzioni S.r.l.")
        type("Persona incontrata", "Paolo Gialli")
        // Two visits before the save, three after it; the client and salesperson picked by name
        // are stored as codes.
        save { app.portal.store.visits.size == 3 }
        assertEquals(listOf("CLI002", "GVERDI", "Paolo Gialli"),
            listOf("aziendaCode", "commercialeCode", "personaInc").map(app.portal.store.visits.last()::s))

        show("Delta Logistica S.r.l.")
        click("Delta Logistica S.r.l.")
        app.waitForText("Modifica visita")
        type("Note visita", "Secondo incontro fissato")
        // Finds the edited visit by catId, so the note must land on the existing record.
        save { app.portal.store.visits.first { it.s("catId") == "8002" }.s("note") == "Secondo incontro fissato" }
    }

    @Test
    fun j48_listAndFilterTasks() {
        // Mine and open: the closed task of another user is not counted.
        openModule("Task", "2 task")
        // Of the open tasks, the overdue filter keeps one.
        click("Scadute")
        app.waitForText("1 task")
        show("Sopralluogo sala server")
        // Mine and team, closed ones.
        click("Solo mie")
        app.waitForText("Mie + team")
        click("Chiuse")
        app.waitForText("1 task")
        show("Inviare documentazione privacy")
        // Tutte with "Mie + team" counts three; the type filter then leaves one, and a search that
        // matches nothing shows the empty message.
        click("Tutte")
        app.waitForText("3 task")
        choose("Tipo", "Intervento tecnico")
        app.waitForText("1 task")
        type("Cerca task", "nessuno")
        app.waitForText("Nessun task trovato")
    }

    @Test
    fun j49_createAndEditTask() {
        openModule("Task", "2 task")
        app.compose.onNodeWithContentDescription("Nuovo task").performClick()
        app.waitForText("Tipo task")
        choose("Tipo task", "Pratica amministrativa")
        // In the task editor the client selector's button is labelled "Progetto selezionato".
        pickClient("Progetto selezionato", "Beta Costruzioni S.r.l.")
        type("Oggetto", "Inviare fattura")
        type("Ora scadenza", "09:30")
        choose("In carico a", "Mario Rossi")
        choose("Gruppo", "Commerciali")
        type("Giorni anticipo", "2")
        choose("Mail scadenza", "N")
        // The store held three requests before this save.
        save { app.portal.store.requests.size == 4 }
        // The type, client, owner and group are stored as codes, the typed time and days as typed,
        // and a new task starts in state 1-NEW.
        assertEquals(listOf("AMM", "CLI002", "Inviare fattura", "09:30", "MROSSI", "COM", "2", "N", "1-NEW"),
            listOf("tpo", "idNome", "oggetto", "oraScad", "codCarCode", "grpCod", "ggAnt", "mailSca", "stato").map(app.portal.store.requests.last()::s))

        // The list now counts three tasks, one more than when the module opened.
        app.waitForText("3 task")
        show("Sopralluogo sala server")
        click("Sopralluogo sala server")
        app.waitForText("Modifica task")
        // The task is closed through the Stato choice, and the edited request is checked by its
        // catId.
        choose("Stato", "4-close")
        save { app.portal.store.requests.first { it.s("catId") == "9002" }.s("stato") == "4-close" }
    }
}
