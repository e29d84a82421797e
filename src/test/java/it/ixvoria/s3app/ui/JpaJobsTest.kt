/*
 * Drives the holiday-and-leave form end to end through the app's Compose UI and the portal's
 * in-memory store, then calls the form's handlers and helpers directly. The UI tests go through a
 * JobTestRule that holds the compose rule, the view model and the portal store, and each step
 * waits for its text or condition before acting. The Form helper owns the same MutableState
 * objects the screen hands to its submit handlers, so a test sets fields, triggers a submit and
 * reads the error, success and credential flags back from them. nextWorkday picks a weekday at
 * least forty days ahead, so every run submits a future working day.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import it.ixvoria.s3app.JobTestRule
import it.ixvoria.s3app.MainActivity
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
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

/** Holidays and leave through JPA (J53, J54) against the stand-ins, then the rules the form rests on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h2000dp")
class JpaJobsTest {
    /**
     * The rule gets a StandardTestDispatcher, which queues coroutine work instead of running it at
     * once, so every step below waits for its text or condition before it acts or asserts.
     */
    @get:Rule
    val app = JobTestRule(MainActivity::class.java, StandardTestDispatcher())
    /**
     * Two-digit day and month, then the four-digit year, slash separated: the 7th of month 3 comes
     * out as 07/03 followed by the year, the form the Dal and Al fields read.
     */
    private val italianDate = DateTimeFormatter.ofPattern("dd/MM/yyyy")

    /**
     * Waits until a clickable node with this text exists, since the screen may still be loading,
     * then clicks it and waits for idle so the next step sees the recomposed screen; onNode fails
     * if more than one node matches.
     */
    private fun click(text: String) {
        app.waitUntil { app.compose.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onNode(hasText(text) and hasClickAction()).performClick()
        app.compose.waitForIdle()
    }

    /** Fills the form: commessa FERIE, type "Mattina", one day [dal] and a description, then "Invia richiesta". */
    private fun fillAndSend(dal: String) {
        app.waitForText("Tipo richiesta")
        app.compose.onNodeWithText("Commessa").performClick()
        // The commessa is picked inside the dropdown's popup; matching only nodes under a popup
        // keeps the click off any other node that carries the same label.
        app.compose.onNode(hasText("90081 - 00000 - FERIE") and hasAnyAncestor(isPopup())).performClick()
        // performTextReplacement swaps the whole value, so a prefilled date is overwritten rather
        // than appended to; the same day goes into both Dal and Al, making a one-day request.
        app.compose.onNodeWithText("Dal (gg/mm/aaaa)").performTextReplacement(dal)
        app.compose.onNodeWithText("Al (gg/mm/aaaa)").performTextReplacement(dal)
        app.compose.onNodeWithText("Descrizione").performTextReplacement("Ferie estive")
        click("Invia richiesta")
    }

    @Test
    fun j53_requestHolidaysThroughJpa() {
        // Computed once, before login, so both submissions use the same day; the store lookup
        // later matches it by its ISO form, day.toString().
        val day = nextWorkday()
        app.login()
        click("Ferie e permessi")
        fillAndSend(day.format(italianDate))
        // The first submit is refused because no JPA credentials are saved yet; the prompt's Apri
        // Account button leads to the account dialog.
        app.waitForText("Credenziali JPA mancanti")
        click("Apri Account")
        app.compose.onNodeWithText("Username JPA").performTextInput("mrossi.jpa")
        app.compose.onNodeWithText("Password JPA").performTextInput("jpa123")
        // Index 0 takes the first Salva node when the screen shows more than one node with that
        // text.
        app.compose.onAllNodes(hasText("Salva"))[0].performClick()
        app.waitForText("Credenziali JPA verificate (ROSSI MARIO).")
        // Closing the account dialog returns to the form, whose fields are filled again from
        // scratch before the second submit.
        app.compose.onNodeWithContentDescription("Chiudi").performClick()

        fillAndSend(day.format(italianDate))
        app.waitForText("Richiesta inviata")
        app.waitForText("Richiesta inviata a JPA per 1 giornate.")
        // single fails on zero or several absences for that date, so exactly one stored record
        // must come from this request.
        val absence = app.portal.store.absences.single { it.optString("date") == day.toString() }
        // The three fields must hold the JPA username, the commessa type and the description typed
        // in the form, in that order.
        assertEquals(listOf("mrossi.jpa", "FERIE", "Ferie estive"), listOf("account", "type", "descrizione").map { absence.optString(it) })
        // Type Mattina sends only a morning band, checked here as its start and end joined with a
        // dash.
        assertEquals("09:00-13:00", absence.getJSONObject("fasce").getJSONObject("mattina").let { it.getString("da") + "-" + it.getString("a") })
    }

    @Test
    fun j54_reviewChangeAndDeleteJpaAbsences() {
        // The store's list is live, so the JSONObjects taken from it reflect later changes made by
        // the app; ids A1, A2 and A3 map to ferie, rol and past in that order.
        val absences = app.portal.store.absences
        val (ferie, rol, past) = listOf("A1", "A2", "A3").map { id -> absences.first { it.optString("id") == id } }
        app.login()
        // Credentials are saved through the view model rather than the UI, so the history opens
        // without the credentials prompt.
        runBlocking { app.viewModel.verifyAndSaveJpaCredentials("mrossi.jpa", "jpa123") }
        click("Ferie e permessi")
        app.compose.onNodeWithContentDescription("Storico").performClick()
        app.waitForText(rol.getString("date"))
        // The absence 20 days ago shows, at the latest, once the previous months are read.
        if (app.compose.onAllNodes(hasText(past.getString("date"))).fetchSemanticsNodes().isEmpty()) click("Mesi precedenti")
        app.waitForText(past.getString("date"))

        // Change: the ROL morning gets its afternoon too.
        app.compose.onNodeWithText(rol.getString("date")).performClick()
        // Index 1 picks the second toggleable node inside the edit dialog, which this step uses as
        // the afternoon band.
        app.compose.onAllNodes(isToggleable() and hasAnyAncestor(isDialog()))[1].performClick()
        click("Prepara")
        app.waitForText("Aggiornamento orari dell'assenza ROL del ${rol.getString("date")}.")
        app.compose.onNode(hasText("Aggiorna JPA") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        // Polls the stored record itself: with the afternoon added to the morning the absence
        // counts 8 hours.
        app.waitUntil { rol.optDouble("hours") == 8.0 }
        assertEquals("14:00", rol.getJSONObject("fasce").getJSONObject("pomeriggio").getString("da"))

        // Delete: the FERIE day goes from JPA and from the list.
        val delete = hasText("Elimina") and hasParent(hasText(ferie.getString("date")))
        // Waits until that button is enabled, so the click is made only when the row accepts it.
        app.waitUntil { app.compose.onAllNodes(delete and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onNode(delete).performClick()
        app.waitForText("Eliminazione dell'assenza FERIE del ${ferie.getString("date")}.")
        app.compose.onNode(hasText("Aggiorna JPA") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        // Both must hold: the record gone from the live list (JSONObject equality is reference
        // equality, so this is the same object) and no node left showing its date.
        app.waitUntil { ferie !in absences && app.compose.onAllNodes(hasText(ferie.getString("date"))).fetchSemanticsNodes().isEmpty() }
    }

    /** The form's fields and dialogs as the screen holds them, with one submit through its own handlers. */
    private inner class Form(val viewModel: S3ViewModel) {
        val tipoCommessa = mutableStateOf("FERIE")
        val tipoRichiesta = mutableStateOf("M")
        val dal = mutableStateOf(nextWorkday().format(italianDate))
        val al = mutableStateOf(dal.value)
        val descrizione = mutableStateOf("FERIE")
        val includeMorning = mutableStateOf(true)
        val includeAfternoon = mutableStateOf(false)
        val isSubmitting = mutableStateOf(false)
        val error = mutableStateOf<String?>(null)
        val success = mutableStateOf<String?>(null)
        val missingCredentials = mutableStateOf(false)
        val invalidCredentials = mutableStateOf(false)
        /**
         * A FocusManager that does nothing, so the handlers can clear or move focus with no
         * composition present.
         */
        private val focus = object : FocusManager {
            override fun clearFocus(force: Boolean) {}
            override fun moveFocus(focusDirection: FocusDirection) = false
        }

        /**
         * Builds the click handler with an Unconfined scope, so launched work starts at once on
         * the calling thread up to its first suspension, then invokes it; the form checks
         * therefore run before click returns.
         */
        fun click() = JpaFeriePermessiSubmitClick(
            focus, viewModel, CoroutineScope(Dispatchers.Unconfined), error, success, missingCredentials, tipoCommessa, tipoRichiesta,
            descrizione, includeMorning, includeAfternoon, isSubmitting, dal, al, mutableStateOf("09:00"), mutableStateOf("13:00"),
            mutableStateOf("14:00"), mutableStateOf("18:00"), null, invalidCredentials,
        )()

        /**
         * Runs the submit step directly and blocks until it ends, without the click handler's
         * checks, so date and credential outcomes can be tested on their own.
         */
        fun submit() = runBlocking {
            JpaFeriePermessiSubmit(
                isSubmitting, viewModel, tipoCommessa, tipoRichiesta, dal, al, descrizione, includeMorning, mutableStateOf("09:00"),
                mutableStateOf("13:00"), includeAfternoon, mutableStateOf("14:00"), mutableStateOf("18:00"), null, focus, success,
                invalidCredentials, error,
            ).submit()
        }
    }

    /**
     * Starts 40 days ahead and steps a day at a time until an ISO day-of-week value of 1 to 5,
     * Monday to Friday; holidays are not skipped.
     */
    private fun nextWorkday(): LocalDate =
        generateSequence(LocalDate.now().plusDays(40)) { it.plusDays(1) }.first { it.dayOfWeek.value <= 5 }

    /**
     * A fresh view model built outside the activity, logged in and by default holding verified JPA
     * credentials; runBlocking makes both finish before the Form is built.
     */
    private fun signedInForm(saveCredentials: Boolean = true): Form {
        val viewModel = S3ViewModel(ApplicationProvider.getApplicationContext())
        runBlocking {
            viewModel.login("mario.rossi", "password")
            if (saveCredentials) viewModel.verifyAndSaveJpaCredentials("mrossi.jpa", "jpa123")
        }
        return Form(viewModel)
    }

    @Test
    fun formChecks_credentialsFirstThenCommessaThenDescriptionAndBandForCustomBands() {
        // Without saved credentials the credentials prompt comes first even with an empty
        // commessa: the flag is set and no error text is written.
        val unsaved = signedInForm(saveCredentials = false)
        unsaved.tipoCommessa.value = ""
        unsaved.click()
        assertTrue(unsaved.missingCredentials.value)
        assertNull(unsaved.error.value)

        // Same view model, new Form, so every field and flag starts again from its default.
        val form = Form(unsaved.viewModel)
        runBlocking { form.viewModel.verifyAndSaveJpaCredentials("mrossi.jpa", "jpa123") }
        form.tipoCommessa.value = ""
        form.click()
        assertEquals("Seleziona una commessa", form.error.value)
        form.tipoCommessa.value = "ROL"
        // Type A with a description of spaces only is refused, so blank text counts as missing.
        form.tipoRichiesta.value = "A"
        form.descrizione.value = "  "
        form.click()
        assertEquals("La descrizione è obbligatoria quando Tipo Richiesta è A", form.error.value)
        form.descrizione.value = "Visita"
        // With the morning unchecked and the afternoon already false by default, no band is left.
        form.includeMorning.value = false
        form.click()
        assertEquals("Seleziona almeno una fascia tra mattina e pomeriggio", form.error.value)
    }

    @Test
    fun submitOutcome_rejectedRequestShowsTheJobErrorAndWrongCredentialsTheirOwnPrompt() {
        val form = signedInForm()
        // Al one day before Dal: the submit refuses the order and still leaves isSubmitting false
        // afterwards.
        form.al.value = LocalDate.parse(form.dal.value, italianDate).minusDays(1).format(italianDate)
        form.submit()
        assertEquals("Date non valide: usa dd/MM/yyyy con dal non successivo ad al.", form.error.value)
        assertFalse(form.isSubmitting.value)

        // Changes the stored password behind the saved credentials, so the next submit is rejected
        // by the portal and only invalidCredentials is set, with neither error nor success text.
        app.portal.store.jpaAccounts.first { it.optString("username") == "mrossi.jpa" }.put("password", "cambiata")
        form.error.value = null
        form.al.value = form.dal.value
        form.submit()
        assertTrue(form.invalidCredentials.value)
        assertNull(form.error.value)
        assertNull(form.success.value)
    }

    @Test
    fun inputConstraints_strictDatesQuarterHoursAndBandRanges() {
        // Strict dates: a real leap day parses, a 29 February in a non-leap year and a one-digit
        // day both return null.
        assertEquals(LocalDate.of(2028, 2, 29), JpaInputConstraints.date("29/02/2028"))
        assertNull(JpaInputConstraints.date("29/02/2027"))
        assertNull(JpaInputConstraints.date("1/03/2027"))
        // Minutes since midnight, 9 × 60 + 15 = 555; only quarter hours with two-digit hours below
        // 24 are accepted.
        assertEquals(555, JpaInputConstraints.minutes("09:15"))
        assertNull(JpaInputConstraints.minutes("09:10"))
        assertNull(JpaInputConstraints.minutes("9:15"))
        assertNull(JpaInputConstraints.minutes("24:00"))
        // Both bounds inclusive in 15-minute steps: 780 to 810 gives 13:00, 13:15 and 13:30.
        assertEquals(listOf("13:00", "13:15", "13:30"), JpaInputConstraints.options(780, 810))
        // Morning band 09:00-13:00: a start at the end keeps one quarter, an unreadable end takes the default.
        assertEquals("12:45" to "13:00", JpaInputConstraints.range("13:00", "10:00", 540, 780, 540, 780))
        // A start of 08:00 lies before 540 minutes and comes back as 09:00; the empty end falls
        // back to 780 minutes, 13:00.
        assertEquals("09:00" to "13:00", JpaInputConstraints.range("08:00", "", 540, 780, 540, 780))
        val pomeriggioDa = mutableStateOf("14:00")
        val pomeriggioA = mutableStateOf("15:00")
        // Setting the afternoon start to 16:30, past the old end 15:00, moves the end to one
        // quarter after it, 16:45.
        JpaPomeriggioRangeChange(pomeriggioA, pomeriggioDa)("16:30")
        assertEquals("16:30" to "16:45", pomeriggioDa.value to pomeriggioA.value)
    }

    @Test
    fun formFields_datesStayInOrderAndRequestTypeSetsTheBands() {
        val dal = mutableStateOf("10/05/2027")
        val al = mutableStateOf("12/05/2027")
        // A partial Dal such as 1 is kept as typed and leaves Al alone; a full Dal after Al moves
        // Al to the same day.
        JpaFeriePermessiDalChange(dal, al)("1")
        assertEquals("1" to "12/05/2027", dal.value to al.value)
        JpaFeriePermessiDalChange(dal, al)("20/05/2027")
        assertEquals("20/05/2027", al.value)
        // An Al earlier than Dal is not taken and Al stays on the 20th; a later Al replaces it.
        JpaFeriePermessiAlChange(italianDate, dal, al)("15/05/2027")
        assertEquals("20/05/2027", al.value)
        JpaFeriePermessiAlChange(italianDate, dal, al)("25/05/2027")
        assertEquals("25/05/2027", al.value)

        val tipo = mutableStateOf("M")
        val morning = mutableStateOf(true)
        val afternoon = mutableStateOf(false)
        // P turns the morning off and the afternoon on; A then sets the morning on and the
        // afternoon off.
        JpaFeriePermessiTipoRichiestaChange(tipo, morning, afternoon)("P")
        assertEquals(listOf("P", false, true), listOf(tipo.value, morning.value, afternoon.value))
        JpaFeriePermessiTipoRichiestaChange(tipo, morning, afternoon)("A")
        assertEquals(listOf(true, false), listOf(morning.value, afternoon.value))
        // Maps a commessa code to the label the list shows, checked here word for word.
        assertEquals("PXL - Perm. ret. L 104/92 lavoratore gg", jpaCommessaDescription("PXL_LAVORATORE_GG"))
    }
}
