/*
 * Exercises the TWProject tab: listing to-dos and START projects with status and resource filters,
 * and the path taken when the user has no personal key. It also covers creating, editing,
 * commenting on and deleting a to-do, with its history and attachment link. Results are checked in
 * app.portal's store and in its twproject view. openTwproject can save a personal API key in
 * CredentialStore before login, so the key is in place when the tab loads. The editor is drawn
 * over the list, so choose clicks the last matching clickable field. editorReady waits for the
 * editor's heading and for "Caricamento" to go before a test types. The last test calls
 * serializeTwprojectTodoStatuses and isPastDate directly, with no UI.
 */
package it.ixvoria.s3app.ui

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import it.ixvoria.s3app.JobTestRule
import it.ixvoria.s3app.MainActivity
import it.ixvoria.s3app.data.CredentialStore
import it.ixvoria.s3app.stubs.s
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Twproject to-dos and START projects (issue 9), from MainActivity against the stand-ins; the editor is tall, so is the screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class TwprojectJobsTest {
    /**
     * A new rule per test method, so each test starts from a fresh portal and store.
     */
    @get:Rule val app = JobTestRule(MainActivity::class.java)

    /**
     * A shortcut to the portal's TWProject view, used to look up issues by id after an edit.
     */
    private val twproject get() = app.portal.twproject

    /** Signs in (with Mario's personal key unless [withKey] is false) and opens the TWProject tab, on [pane]. */
    private fun openTwproject(pane: String? = "To-Do", withKey: Boolean = true) {
        // The key is saved before login, so the first load of the tab already finds it.
        if (withKey) CredentialStore(ApplicationProvider.getApplicationContext()).saveTwprojectApiKey("mario.rossi", "tw-key-mario")
        app.login()
        app.openTab("TWProject")
        // With a null pane no pane is clicked; j25 shows that the tab then lists START projects.
        pane?.let { app.compose.onNodeWithText(it).performClick() }
    }

    private fun click(text: String) = app.compose.onNodeWithText(text).performClick()

    /** Opens a field's menu by its label and picks an option; the editor, drawn over the list, comes last. */
    private fun choose(field: String, option: String) {
        // When both the list's filters and the editor show a field with the label, such as Stato,
        // the editor's is last in tree order.
        app.compose.onAllNodes(hasText(field) and hasClickAction()).onLast().performClick()
        // onNode needs exactly one match, so the option's text must be unique while the menu is
        // open.
        app.compose.onNode(hasText(option) and hasClickAction()).performClick()
    }

    /** Waits for the editor and for its options or details to load. */
    private fun editorReady() {
        app.waitForText("Dati To-Do")
        // Waits until no loading text is left, so fields are not typed into before their options
        // or details arrive.
        app.waitUntil { !shown("Caricamento") }
    }

    private fun openTodo(subject: String) {
        // Rows show the subject among other text, hence the substring match.
        app.waitForText(subject, substring = true)
        app.compose.onNodeWithText(subject, substring = true).performClick()
        editorReady()
    }

    private fun shown(text: String) = app.compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun j24_listTodosByStatusAndResource() {
        openTwproject()
        app.waitForText("Installare il modulo fatture", substring = true)
        assertTrue(shown("Configurare backup"))
        // The default filter shows open to-dos; the firmware one appears only once Done is picked.
        assertFalse(shown("Aggiornare firmware switch"))
        choose("Stato", "Done")
        app.waitForText("Aggiornare firmware switch", substring = true)
        // Luca's only to-do sits in a suspended project, so his list is empty.
        choose("Risorsa", "Luca Bianchi")
        app.waitForText("Nessun To-Do disponibile.")
    }

    @Test
    fun j25_listStartProjects() {
        openTwproject(pane = null)
        app.waitForText("START Beta - rete uffici", substring = true)
        assertTrue(shown("START ACME - avvio gestionale"))
        // A project that is not a START project is never listed.
        assertFalse(shown("Assistenza clienti 2026"))
        choose("Stato", "Sospesi")
        // With Sospesi, the active START project leaves and the suspended one stays.
        app.waitUntil { !shown("START ACME - avvio gestionale") }
        assertTrue(shown("START Beta - rete uffici"))
    }

    @Test
    fun j26_openTodoWithoutKeyLeadsToAccount() {
        openTwproject(withKey = false)
        app.waitForText("Installare il modulo fatture", substring = true)
        app.compose.onNodeWithText("Installare il modulo fatture", substring = true).performClick()
        // With no saved key, opening a to-do shows a dialog instead of the editor.
        app.waitForText("Chiave TWProject mancante")
        click("Vai all'account")
        app.waitForText("Chiave personale TWProject", substring = true)
        // The button leads to the account screen where the key is entered, and the editor never
        // opens.
        assertFalse(shown("Dati To-Do"))
    }

    @Test
    fun j27_createTodo() {
        openTwproject()
        app.waitForText("Nuovo To-Do")
        click("Nuovo To-Do")
        editorReady()
        app.compose.onNodeWithText("Oggetto").performTextInput("Rinnovare certificato")
        app.compose.onNodeWithText("Descrizione").performTextInput("Sul server web")
        app.compose.onNodeWithText("Cerca progetto").performTextInput("as")
        // Two letters are too few for the project search.
        assertTrue(shown("Usa almeno 3 lettere."))
        // Appending "s" makes "ass", three letters, and the matching project is offered.
        app.compose.onNodeWithText("Cerca progetto").performTextInput("s")
        app.waitForText("ASSIST-2026 - Assistenza clienti 2026")
        click("ASSIST-2026 - Assistenza clienti 2026")
        choose("Assegnatario", "Giulia Verdi")
        // Replacement, not input, because the field already holds a value.
        app.compose.onNodeWithText("Ore stimate").performTextReplacement("2")
        app.compose.onNodeWithText("Minuti stimati").performTextReplacement("30")
        // "Scadenza: -" means no date yet; confirming the picker as it opens sets today, which the
        // check below expects as shouldCloseByDate.
        click("Scadenza: -")
        click("Conferma")
        choose("Centro di costo", "Sede (100)")
        choose("Ora inizio AM", "08:30")
        choose("Ora fine AM", "12:30")
        choose("Ora inizio PM", "14:00")
        choose("Ora fine PM", "18:00")
        click("Crea To-Do")
        app.waitForText("To-Do creato correttamente.")
        click("OK")
        // The new to-do is the last issue in the store.
        val created = app.portal.store.issues.last()
        assertEquals("Rinnovare certificato", created.s("subject"))
        // estimatedDuration is in milliseconds: 2 h 30 min gives (2 × 60 + 30) × 60 000 = 9 000
        // 000.
        assertEquals(listOf("203", "103", "101", "9000000", LocalDate.now().toString()),
            listOf("taskId", "assigneeId", "assignedById", "estimatedDuration", "shouldCloseByDate").map(created::s))
        // customField1 to customField5 carry, in order, the cost centre code and the four AM/PM
        // times picked above.
        assertEquals(listOf("100", "08:30", "12:30", "14:00", "18:00"), (1..5).map { created.s("customField$it") })
        // After OK the editor closes.
        assertFalse(shown("Dati To-Do"))
    }

    @Test
    fun j28_editTodo() {
        openTwproject()
        openTodo("Configurare backup")
        app.compose.onNodeWithText("Oggetto").performTextReplacement("Configurare backup notturno")
        app.compose.onNodeWithText("Descrizione").performTextInput("Copia ogni notte alle 2")
        choose("Stato", "Done")
        choose("Centro di costo", "Cliente (000)")
        click("Salva modifiche")
        app.waitForText("To-Do aggiornato correttamente.")
        click("OK")
        val issue = twproject.issue("302")!!
        assertEquals("Configurare backup notturno", issue.s("subject"))
        // Done is stored as status 10, and the cost centre as its code 000.
        assertEquals(listOf("10", "000"), listOf(issue.s("statusId"), issue.s("customField1")))
        // The first history entry records the status change.
        assertEquals("Stato", issue.getJSONArray("history").getJSONObject(0).s("action"))
        // The list under the editor reloads: the to-do, now done, leaves the open ones.
        app.waitUntil { !shown("Configurare backup") }
    }

    @Test
    fun j29_commentTodo() {
        openTwproject()
        openTodo("Installare il modulo fatture")
        app.compose.onNodeWithText("Nuovo commento").performTextInput("Materiale consegnato")
        click("Aggiungi commento")
        // The seeded comment plus the new one makes two, and the new one sits at index 1.
        app.waitForText("Commenti (2)")
        assertTrue(shown("Materiale consegnato"))
        val comments = twproject.issue("301")!!.getJSONArray("comments")
        assertEquals("Materiale consegnato", comments.getJSONObject(1).s("comment"))
    }

    @Test
    fun j30_deleteTodo() {
        openTwproject()
        openTodo("Configurare backup")
        click("Elimina To-Do")
        // The first click asks for confirmation; this one deletes.
        click("Elimina")
        app.waitForText("To-Do eliminato correttamente.")
        click("OK")
        // After the delete the issue can no longer be found by its id.
        assertNull(twproject.issue("302"))
    }

    @Test
    fun j31_historyAndAttachments() {
        openTwproject()
        openTodo("Installare il modulo fatture")
        assertTrue(shown("To-Do creato da Luca Bianchi"))
        assertTrue(shown("specifiche.pdf"))
        click("Apri")
        // The link is read from the Application's shadow, not the activity's, so it is started
        // through the application context.
        val intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://twproject-server.example/docs/specifiche.pdf", intent.dataString)
    }

    @Test
    fun editorRefusesAnIncompleteTodo() {
        openTwproject()
        app.waitForText("Nuovo To-Do")
        click("Nuovo To-Do")
        editorReady()
        // The count taken before the attempts shows that neither refused attempt created an issue.
        val before = app.portal.store.issues.size
        click("Crea To-Do")
        // The subject is checked before the description, so an empty form reports the subject
        // first.
        app.waitForText("Inserisci l'oggetto del To-Do.")
        click("OK")
        app.compose.onNodeWithText("Oggetto").performTextInput("Solo oggetto")
        click("Crea To-Do")
        app.waitForText("Inserisci la descrizione del To-Do.")
        assertEquals(before, app.portal.store.issues.size)
    }

    @Test
    fun statusFilterAndOverdueRules() {
        // The status list keeps the menu order, collapses all five to "all" and never goes empty.
        assertEquals("9,10", serializeTwprojectTodoStatuses(setOf("10", "9")))
        // All five statuses collapse to "all".
        assertEquals("all", serializeTwprojectTodoStatuses(setOf("9", "12", "10", "13", "11")))
        // An empty set falls back to "9,12", so the list never goes empty.
        assertEquals("9,12", serializeTwprojectTodoStatuses(emptySet()))
        // Overdue: a due date before today; today, blank and unreadable dates are not.
        assertTrue(isPastDate(LocalDate.now().minusDays(1).toString()))
        // Only dates strictly before today count as past.
        assertFalse(isPastDate(LocalDate.now().toString()))
        // A blank date is not past.
        assertFalse(isPastDate(""))
    }
}
