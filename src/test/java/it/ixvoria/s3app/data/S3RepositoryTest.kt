/*
 * Each test gets a fresh PortalStub pointed into the app and a new S3Repository built on its base
 * URL. After stops the portal. Tests call the repository's suspending API directly under
 * runBlocking and assert the parsed results, while failure turns an expected exception into a
 * value whose message can be checked. Most tests log in first. The personal-key test works without
 * a portal login.
 */
package it.ixvoria.s3app.data

import androidx.test.core.app.ApplicationProvider
import it.ixvoria.s3app.stubs.PortalStub
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** S3Repository against the portal and Twproject stand-ins, as the app joins them. */
@RunWith(RobolectricTestRunner::class)
class S3RepositoryTest {
    private lateinit var portal: PortalStub
    private lateinit var repository: S3Repository

    @Before
    fun setUp() {
        portal = PortalStub.start().useInApp()
        repository = S3Repository(ApplicationProvider.getApplicationContext(), portal.baseUrl)
    }

    @After
    fun tearDown() = portal.stop()

    /**
     * runCatching around runBlocking returns the thrown Throwable, or null when the block
     * completes normally.
     */
    private fun failure(block: suspend () -> Unit): Throwable? = runCatching { runBlocking { block() } }.exceptionOrNull()

    @Test
    fun loginSessionLogoutAndSavedCredentials() = runBlocking {
        assertEquals("Mario Rossi", repository.login("mario.rossi", "password").fullName)
        assertEquals("mario.rossi", repository.fetchCurrentUser()?.username)
        repository.logout()
        assertNull(repository.fetchCurrentUser())

        repository.saveCredentials("mario.rossi", "password")
        assertEquals(StoredCredentials("mario.rossi", "password"), repository.loadSavedCredentials())
        repository.clearCredentials()
        assertNull(repository.loadSavedCredentials())
    }

    @Test
    fun refusedLoginShowsTheServerMessage() {
        assertEquals("Nome utente o password non validi.", failure { repository.login("mario.rossi", "sbagliata") }?.message)
    }

    @Test
    fun ticketFiltersClientsAndRequestsReadThroughParsers() = runBlocking {
        repository.login("mario.rossi", "password")
        val mine = repository.loadTicketDashboard(0, TicketQueryFilters(risorsa = "MROSSI"))
        assertEquals(listOf("5001", "5004"), mine.tickets.map { it.id })
        // The summary counts three tickets while the list holds two, so the counts are not taken
        // from the returned page alone.
        assertEquals(2, mine.summary.openCount)
        assertEquals(1, mine.summary.closedCount)
        // With the unassigned filter and no resource code, only the ticket without an assignee
        // comes back, and its label falls back to the same text as in the parser test.
        val unassigned = repository.loadTicketDashboard(0, TicketQueryFilters(includeUnassignedRisorsa = true))
        assertEquals(listOf("5002"), unassigned.tickets.map { it.id })
        assertEquals("Non ancora assegnato", unassigned.tickets.single().assignee)

        val beta = repository.loadClients().single { it.id == "CLI002" }
        assertEquals("Beta Costruzioni S.r.l.", beta.businessName)
        assertEquals("blocked", beta.clientStatus)
        // Without showAll two requests come back, in descending id order. With showAll = true all
        // three come back.
        assertEquals(listOf("9002", "9001"), repository.loadRequests().map { it.id })
        assertEquals(3, repository.loadRequests(showAll = true).size)
    }

    @Test
    fun createdAndUpdatedRecordsReadBack() = runBlocking {
        repository.login("mario.rossi", "password")
        // Computed from today, so the due date is always seven days in the future whenever the
        // test runs.
        val due = LocalDate.now().plusDays(7).toString()
        repository.createRequest(RequestPayload("CLI003", "AMM", "1-NEW", "Rinnovo firma", due, "11:30", "LBIANCHI", "TEC", "2", "Y", "N", "Urgente"))
        // The owner and client codes from the payload read back as a full name and a company name,
        // so loadRequests joins codes to names.
        val created = repository.loadRequests(showAll = true).single { it.objectName == "Rinnovo firma" }
        assertEquals("11:30", created.dueTime)
        assertEquals("Luca Bianchi", created.owner)
        assertEquals("Delta Logistica S.r.l.", created.subjectName)
        // The update reuses created.id and changes the status, the time and the last field.
        // Reading the request back by id confirms both the time and the status.
        repository.updateRequest(created.id, RequestPayload("CLI003", "AMM", "2-WIP", "Rinnovo firma", due, "16:00", "LBIANCHI", "TEC", "2", "Y", "N", ""))
        val updated = repository.loadRequests(showAll = true).single { it.id == created.id }
        assertEquals("16:00", updated.dueTime)
        assertEquals("2-WIP", updated.status)

        repository.createVisit(VisitPayload(due, "GVERDI", "CLI002", "Paolo Gialli", "Demo"))
        // first() expects the new visit to come first in loadVisits' order.
        val visit = repository.loadVisits().first()
        assertEquals("Giulia Verdi", visit.salesperson)
        assertEquals("Beta Costruzioni S.r.l.", visit.company)
    }

    @Test
    fun attachmentDownloadsToAFileWithItsNameAndType() = runBlocking {
        repository.login("mario.rossi", "password")
        val download = repository.downloadAttachment(repository.loadTicketAttachments("5001").single())
        assertEquals("note-intervento.txt", download.fileName)
        assertEquals("text/plain", download.mimeType)
        assertTrue(download.file.readText().startsWith("Intervento del tecnico"))
        // The file is exposed through a content URI under the app's FileProvider authority rather
        // than as a file path.
        assertEquals("content", download.uri.scheme)
        assertEquals("it.ixvoria.s3app.fileprovider", download.uri.authority)
    }

    @Test
    fun jpaCredentialsAreStoredOnlyWhenAccepted() = runBlocking {
        repository.login("mario.rossi", "password")
        // The returned message names the verified account. The stored credentials are keyed by the
        // app username passed as the first argument.
        assertTrue(repository.verifyAndSaveJpaCredentials("mario.rossi", "mrossi.jpa", "jpa123").contains("ROSSI MARIO"))
        assertTrue(repository.hasJpaCredentials("mario.rossi"))
        assertEquals(JpaCredentials("mrossi.jpa", "jpa123"), repository.loadJpaCredentials("mario.rossi"))

        // A refused check throws, and nothing is stored for that username.
        val refused = failure { repository.verifyAndSaveJpaCredentials("luca.bianchi", "lbianchi.jpa", "errata") }
        assertTrue(refused?.message.orEmpty().contains("Credenziali JPA non valide"))
        assertFalse(repository.hasJpaCredentials("luca.bianchi"))
    }

    @Test
    fun twprojectPersonalKeyListsCreatesAndReadsTodos() = runBlocking {
        assertEquals("Chiave Twproject verificata (Mario Rossi)", repository.verifyAndSaveTwprojectPersonalApiKey("mario.rossi", "tw-key-mario"))
        assertEquals(listOf("301", "302"), repository.loadTwprojectTodos("", "MROSSI", "mario.rossi").map { it.id })

        val input = TwprojectCreateTodoInput("Rinnovare certificato", "Sul server web", 203, 101, 9, "02_GRAVITY_MEDIUM", null,
            "2030-01-15", 3_600_000, "", "", "", "", "", "")
        // The new id is read from the object field of the raw JSON response, and the details are
        // then fetched by that id.
        val id = repository.createTwprojectTodo("mario.rossi", input).getJSONObject("object").getString("id")
        val details = repository.loadTwprojectTodoDetails("mario.rossi", id)
        assertEquals("Rinnovare certificato", details.subject)
        assertEquals("Assistenza clienti 2026", details.taskName)
        // The input's 3_600_000 ms estimate reads back unchanged as a Long.
        assertEquals(3_600_000L, details.estimatedDurationMillis)

        assertEquals("API key non valida", failure { repository.verifyAndSaveTwprojectPersonalApiKey("luca.bianchi", "chiave-errata") }?.message)
        assertFalse(repository.hasTwprojectPersonalApiKey("luca.bianchi"))
        // A code that no person holds exactly is no one, though the full-text search finds Mario Rossi for it.
        assertEquals("Chiave personale Twproject non valida", failure { repository.verifyAndSaveTwprojectPersonalApiKey("rossi", "tw-key-mario") }?.message)
        assertFalse(repository.hasTwprojectPersonalApiKey("rossi"))
    }
}
