/*
 * Drives the in-app assistant end to end from MainActivity. Each test logs in through JobTestRule,
 * opens the chat from its launcher, and sends questions through the text field. It then asserts
 * both what the screen shows and what PortalStub's store recorded: telemetry, feedback, absences
 * and jobs. The rule gets a StandardTestDispatcher so the screens' coroutines resume on the test
 * thread.
 */
package it.ixvoria.s3app.ui

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import it.ixvoria.s3app.JobTestRule
import it.ixvoria.s3app.MainActivity
import it.ixvoria.s3app.stubs.s
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Issue 15: the assistant's jobs (J55-J61) from MainActivity against the portal stand-in's assistant. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h3000dp")
class AssistantJobsTest {
    // The JPA form's submit clears the focus after its request, which must happen on the main thread.
    @get:Rule
    val app = JobTestRule(MainActivity::class.java, StandardTestDispatcher())

    // The stand-in's welcome for mario.rossi, which replaces the first bubble once connected.
    private val welcome = "Ciao Mario, come posso aiutarti?"

    /** Opens the chat from the floating launcher and waits for the connection's welcome. */
    private fun openAssistant() {
        app.compose.onNodeWithContentDescription("Assistente").performClick()
        app.waitForText(welcome)
    }

    /** Types the question and sends it; the caller waits for what the turn shows. */
    private fun send(question: String) {
        // hasSetTextAction targets the chat's only editable field. onNode fails if the screen
        // shows more than one.
        app.compose.onNode(hasSetTextAction()).performTextReplacement(question)
        app.compose.onNodeWithContentDescription("Invia").performClick()
    }

    private fun click(text: String) {
        app.compose.onNodeWithText(text).performClick()
        app.compose.waitForIdle()
    }

    /**
     * Calls the view model directly rather than the form, so the tests start with the JPA
     * credentials already stored.
     */
    private fun saveJpaCredentials() = runBlocking { app.viewModel.verifyAndSaveJpaCredentials("mrossi.jpa", "jpa123") }

    @Test
    fun j55_openTheAssistant() {
        app.login()
        // The session is off after login and becomes enabled only once opening the chat connects
        // it.
        assertFalse(app.viewModel.assistant.enabled)
        openAssistant()
        assertTrue(app.viewModel.assistant.enabled)
        // The input's hint is one of the stand-in's prompts.
        val prompts = app.portal.store.assistant.getJSONArray("prompts").let { array -> List(array.length()) { array.getString(it) } }
        // Waits on the view model first, because the prompt may be set only after the connection.
        // The same text must then appear on screen.
        app.waitUntil { app.viewModel.assistant.inputPrompt in prompts }
        app.waitForText(app.viewModel.assistant.inputPrompt)
    }

    @Test
    fun j56_askTheAssistant() {
        app.login()
        openAssistant()
        send("cerca cliente ACME")
        app.waitForText("Ho trovato 1 risultati: ACME S.p.A..")
        app.compose.onNodeWithText("cerca cliente ACME").assertExists()
        // The search was the app's own call, made for the stand-in's tool call and reported in the turn's telemetry.
        app.waitUntil { app.portal.store.telemetry.isNotEmpty() }
        val turn = app.portal.store.telemetry.single()
        assertEquals("ok", turn.s("outcome"))
        assertEquals("/api/portal/clients", turn.getJSONArray("apiCalls").getJSONObject(0).s("path"))
    }

    @Test
    fun j57_confirmOrCancelAnAssistantAction() {
        app.login()
        saveJpaCredentials()
        // Absence A1 is taken from the store so that the question carries its real date.
        val absence = app.portal.store.absences.first { it.s("id") == "A1" }
        val date = absence.s("date")
        openAssistant()

        send("elimina le ferie del $date")
        app.waitForText("Conferma operazione JPA")
        app.compose.onNodeWithText("Eliminazione dell'assenza FERIE del $date.").assertExists()
        click("Annulla")
        app.waitForText("Va bene, operazione annullata.")
        assertTrue(absence in app.portal.store.absences)

        send("elimina le ferie del $date")
        app.waitForText("Conferma operazione JPA")
        // The write waits for the answer.
        assertTrue(absence in app.portal.store.absences)
        // That text belongs to a single node, the confirming button, and only after this click
        // does the absence leave the store.
        click("Conferma operazione JPA")
        app.waitForText("Assenza del $date eliminata da JPA.")
        assertFalse(absence in app.portal.store.absences)
    }

    @Test
    fun j58_rateAnAnswerAndStartANewChat() {
        app.login()
        openAssistant()
        send("ciao")
        app.waitForText("Prova con «apri clienti».", substring = true)
        app.compose.waitForIdle()
        app.compose.onNodeWithContentDescription("Risposta utile").performClick()
        // The rating is kept, and the thumbs disabled, once the stand-in has stored it.
        app.waitUntil { app.compose.onAllNodes(hasContentDescription("Risposta utile") and isEnabled()).fetchSemanticsNodes().isEmpty() }
        // Rating 1 is what the positive thumb stores, and the feedback also records the question
        // it rates.
        assertEquals(1, app.portal.store.feedback.single().getInt("rating"))
        assertEquals("ciao", app.portal.store.feedback.single().s("question"))

        app.compose.onNodeWithContentDescription("Nuova chat").performClick()
        // A new chat clears the history: the earlier question must disappear first, and then the
        // welcome returns.
        app.waitUntil { app.compose.onAllNodes(hasText("ciao")).fetchSemanticsNodes().isEmpty() }
        app.waitForText(welcome)
    }

    @Test
    fun j59_letTheAssistantOpenAScreen() {
        app.login()
        openAssistant()
        send("apri le visite")
        app.waitForText("Gestione visite")
        // The assistant's route selected the Commerciale tab and was then consumed, which leaves
        // navigation null.
        app.compose.onNode(hasText("Commerciale") and isSelectable()).assertIsSelected()
        assertNull(app.viewModel.assistant.navigation)
    }

    @Test
    fun j60_openAnAttachmentFoundByTheAssistant() {
        app.login()
        openAssistant()
        send("apri l'allegato verbale riunione")
        // A text file opens in the app's own preview.
        app.waitForText("Verbale della riunione con ACME.", substring = true)
    }

    @Test
    fun j61_assistantPrefilledJpaRequest() {
        app.login()
        saveJpaCredentials()
        // Picks the first weekday (dayOfWeek 1 to 5) at least 40 days ahead, so the request always
        // falls on a future working day.
        val day = generateSequence(LocalDate.now().plusDays(40)) { it.plusDays(1) }.first { it.dayOfWeek.value <= 5 }
        openAssistant()
        // The date is typed as dd/MM/yyyy, while the store keeps ISO dates, which is why the later
        // check uses day.toString().
        send("richiedi ferie il ${day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))} mattina")
        app.waitForText("Confermo, richiedi ferie")
        click("Confermo, richiedi ferie")

        // The form opens with the draft; sending it as it is requests that morning.
        app.waitForText("Invia richiesta")
        click("Invia richiesta")
        app.waitForText("Richiesta inviata")
        // single() checks that sending the form created exactly one job.
        val job = app.portal.store.jpaJobs.single()
        assertEquals("success", job.s("status"))
        assertTrue(app.portal.store.absences.any {
            it.s("date") == day.toString() && it.s("type") == "FERIE" && it.s("descrizione") == "Richiesta dall'assistente"
        })

        // The job is registered in the chat, which may then read it.
        click("Chiudi")
        openAssistant()
        // On reopening, the chat shows a message that carries the job's id, which the next
        // question then asks about.
        app.waitForText("Richiesta JPA inviata dalla schermata nativa. Riferimento: ${job.s("id")}.")
        send("stato del ${job.s("id")}")
        app.waitForText("Stato della richiesta JPA: success. Richiesta inviata a JPA per 1 giornate.")
    }
}
