/*
 * Tests the rules under the tasks list and the commerciale editors as plain functions, without
 * composing any screen. Request filtering runs against a fixed today, so the overdue cases hold
 * whatever day the tests run on. The owner-selector options, the communication search, and the
 * drafts' validity checks and payloads are tested on hand-built records. One draft is changed
 * through the update objects that wrap a MutableState.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.mutableStateOf
import it.ixvoria.s3app.data.ClientCommunication
import it.ixvoria.s3app.data.RequestRecord
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules under the tasks list and the commerciale editors: filters, modes, search and validation. */
@RunWith(RobolectricTestRunner::class)
class CommercialeRecordsRulesTest {
    private val today = LocalDate.of(2026, 3, 10)

    /**
     * Every case shares these fixed fields and varies only status, due date and owner; the search
     * cases rely on the client name, type description and object text set here.
     */
    private fun request(status: String, dueDate: String, ownerCode: String = "MROSSI", owner: String = "Mario Rossi") = RequestRecord(
        id = "1", typeDescription = "Richiamare cliente", subjectName = "ACME S.p.A.", objectName = "Rinnovo contratto",
        dueDate = dueDate, dueTime = "", status = status, owner = owner, ownerCode = ownerCode, creator = "Giulia Verdi",
        creatorCode = "GVERDI", groupName = "Commerciali", groupCode = "COM", note = "", advanceDays = "", mailSave = "Y",
        mailDue = "Y", clientIdName = "CLI001", typeCode = "TEL",
    )

    /**
     * Fills the other filter slots of matchesFilters with empty strings, so only mode, query and
     * owner take effect; note that there the query comes before the mode.
     */
    private fun RequestRecord.matches(mode: String, query: String = "", owner: String = "") =
        matchesFilters(query, mode, "", owner, "", "", today)

    @Test
    fun requestModesSplitOpenClosedAndOverdue() {
        val openLate = request("2-WIP", "2026-03-09")
        val openDueToday = request("1-NEW", "2026-03-10")
        // Spaces and upper case in the status still count as closed, so the status is compared
        // trimmed and without case.
        val closedLate = request(" 4-CLOSE ", "2026-01-01")
        // A dash as the due date still counts as open.
        val noDate = request("1-NEW", "-")
        assertEquals(listOf(true, true, false, true), listOf(openLate, openDueToday, closedLate, noDate).map { it.matches("open") })
        assertEquals(listOf(false, false, true, false), listOf(openLate, openDueToday, closedLate, noDate).map { it.matches("closed") })
        // Only an open request due before today is overdue; a date that doesn't parse never is.
        assertEquals(listOf(true, false, false, false), listOf(openLate, openDueToday, closedLate, noDate).map { it.matches("overdue") })
        assertTrue(listOf(openLate, closedLate, noDate).all { it.matches("all") })
    }

    @Test
    fun requestOwnerFallsBackToNameAndSearchSpansFields() {
        // With an empty owner code, the owner filter compares against the owner's name, ignoring
        // case.
        assertTrue(request("1-NEW", "-", ownerCode = "", owner = "Team A").matches("all", owner = "team a"))
        assertFalse(request("1-NEW", "-").matches("all", owner = "LBIANCHI"))
        // Spaces around the query are ignored.
        assertTrue(request("1-NEW", "-").matches("all", query = "  ACME "))
        // The words match separately: one in the type description, the other in the client name.
        assertTrue(request("1-NEW", "-").matches("all", query = "cliente acme"))
        assertFalse(request("1-NEW", "-").matches("all", query = "beta"))
        // The "Assegnatario" options: a request without an owner code is offered under its name,
        // and a selection no request carries any more stays offered.
        val options = requestsOptions(
            listOf(request("1-NEW", "-", ownerCode = "", owner = "Team A"), request("1-NEW", "-")),
            "LBIANCHI", RequestOwnerCodeSelector, RequestOwnerSelector, includeMissingCodeAsLabel = true
        )
        // The selected code that no request carries is offered with itself as its label, and the
        // owner without a code uses its name as both code and label.
        assertEquals(listOf("LBIANCHI" to "LBIANCHI", "MROSSI" to "Mario Rossi", "Team A" to "Team A"), options.map { it.code to it.label })
    }

    @Test
    fun communicationSearchIgnoresCaseAndSkipsInsertDates() {
        val communication = ClientCommunication(
            id = "7001", aziendaCode = "CLI001", azienda = "ACME S.p.A.", data = "2026-03-01", oggetto = "Riunione avanzamento",
            persRif = "Anna Neri", redattCode = "GVERDI", redatt = "Giulia Verdi", tipInv = "Email", tipoCom = "Verbale",
            causaleCode = "COMM", causale = "Commerciale", note = "", usrIns = "Giulia Verdi", usrInsCode = "GVERDI",
            datIns = "2025-12-24", usrMod = "-", usrModCode = "", datMod = "", timIns = "16:20", timMod = "", attachmentsCount = 1,
        )
        // A blank query matches every communication.
        assertTrue(communication.matchesSearch("   "))
        assertTrue(communication.matchesSearch(" ANNA neri"))
        assertTrue(communication.matchesSearch("verbale comm"))
        assertFalse(communication.matchesSearch("2025-12-24"))
    }

    @Test
    fun editorsRequireTheirFieldsAndBuildTrimmedPayloads() {
        // A new task draft starts in state 1-NEW with the given code as owner, and stays invalid
        // until client, type, object and due date are set.
        val task = RequestDraft.fromRecord(null, "MROSSI")
        assertEquals("1-NEW", task.status)
        assertFalse(task.isValid)
        // A blank mailSave becomes Y in the payload, the object is trimmed, and the due date is
        // written as an ISO date.
        val filled = task.copy(clientIdName = "CLI001", typeCode = "TEL", objectName = " Richiamare ", dueDate = today, mailSave = " ")
        assertTrue(filled.isValid)
        assertFalse(filled.copy(objectName = "  ").isValid)
        // A blank object makes the draft invalid.
        assertEquals(listOf("Richiamare", "2026-03-10", "Y", "MROSSI"), filled.payload.run { listOf(oggetto, scad, mailSal, codCar) })

        val visit = VisitDraft.fromRecord(null, "GVERDI")
        assertFalse(visit.isValid)
        // Setting a company code makes the visit draft valid, and the payload trims it.
        assertEquals("CLI002", visit.copy(companyCode = " CLI002 ").also { assertTrue(it.isValid) }.payload.azienda)

        // The author code falls back to the username only when it fits the portal's six characters.
        assertEquals("", ClientCommunicationDraft.from(null, "mario.rossi").redatt)
        // With the six-character code, the author is filled from the username, but the draft is
        // still invalid until a cause is set.
        val message = mutableStateOf(ClientCommunicationDraft.from(null, "MROSSI").copy(azienda = "CLI001"))
        assertFalse(message.value.isValid)
        // Each update object replaces the MutableState's value with an updated draft; after these
        // two updates the draft is valid, and a 150-character object comes out as 100 characters
        // in the payload.
        ClientCommunicationCausaleUpdate(message)("COMM")
        ClientCommunicationOggettoUpdate(message)("x".repeat(150))
        assertTrue(message.value.isValid)
        assertEquals(100, message.value.payload().oggetto.length)
    }
}
