/*
 * Holds the signed-in session and every screen's data as Compose snapshot state, and sends each
 * screen action to S3Repository, writing the results back into those fields. Startup goes through
 * bootstrap, which reuses a live session or the saved credentials, and then through authenticate.
 * Authenticate loads the home data in parallel, then launches the rest of the refresh and push
 * registration in the background. Most account-scoped calls take the username from user and throw
 * IllegalStateException when nobody is signed in. Refreshes run as parallel async branches inside
 * supervisorScope, so a failed load only sets lastError; refreshAllJob allows one refresh at a
 * time until clearSession cancels it and resets the cached data.
 */
package it.ixvoria.s3app.ui

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import it.ixvoria.s3app.data.AppUpdateInfo
import it.ixvoria.s3app.data.AppUser
import it.ixvoria.s3app.data.AssistantAttachmentTarget
import it.ixvoria.s3app.data.ClientCommunication
import it.ixvoria.s3app.data.ClientCommunicationCausale
import it.ixvoria.s3app.data.ClientCommunicationPayload
import it.ixvoria.s3app.data.ClientDetail
import it.ixvoria.s3app.data.ClientOffer
import it.ixvoria.s3app.data.ClientPayload
import it.ixvoria.s3app.data.ClientRecord
import it.ixvoria.s3app.data.DownloadedAttachment
import it.ixvoria.s3app.data.JpaCredentials
import it.ixvoria.s3app.data.JpaJob
import it.ixvoria.s3app.data.OfferAttachment
import it.ixvoria.s3app.data.PortalGroup
import it.ixvoria.s3app.data.PortalOverview
import it.ixvoria.s3app.data.PortalRequestType
import it.ixvoria.s3app.data.PortalUser
import it.ixvoria.s3app.data.RapportiniCalendarData
import it.ixvoria.s3app.data.RequestPayload
import it.ixvoria.s3app.data.RequestRecord
import it.ixvoria.s3app.data.S3Repository
import it.ixvoria.s3app.data.SaleBooking
import it.ixvoria.s3app.data.SaleBookingPayload
import it.ixvoria.s3app.data.SaleRoom
import it.ixvoria.s3app.data.Ticket
import it.ixvoria.s3app.data.TicketDashboardData
import it.ixvoria.s3app.data.TicketFilterOption
import it.ixvoria.s3app.data.TicketFilterOptions
import it.ixvoria.s3app.data.TicketQueryFilters
import it.ixvoria.s3app.data.TicketSummary
import it.ixvoria.s3app.data.TwprojectComment
import it.ixvoria.s3app.data.TwprojectCreateTodoInput
import it.ixvoria.s3app.data.TwprojectHistoryEntry
import it.ixvoria.s3app.data.TwprojectPersonOption
import it.ixvoria.s3app.data.TwprojectStartProject
import it.ixvoria.s3app.data.TwprojectTaskOption
import it.ixvoria.s3app.data.TwprojectTodo
import it.ixvoria.s3app.data.TwprojectTodoDetails
import it.ixvoria.s3app.data.VisitPayload
import it.ixvoria.s3app.data.VisitRecord
import it.ixvoria.s3app.notifications.AndroidPushRegistrar
import java.time.YearMonth
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import org.json.JSONObject

/**
 * As an AndroidViewModel it gets the application context, which the repository and the push token
 * lookup need. Every coroutine it launches lives in viewModelScope, so all of them stop when the
 * view model is cleared.
 */
class S3ViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * The system property, when set, overrides the default base address. The repository is built
     * with whichever value results.
     */
    val baseUrl: String = System.getProperty("s3.baseUrl", "https://portal.example/")
    internal val repository = S3Repository(app.applicationContext, baseUrl)
    /**
     * General assistant calls go straight to the repository. JPA absence calls go through
     * manageJpaAbsences, so they use the signed-in username and fail with "Sessione scaduta" once
     * user is null.
     */
    internal val assistant = NativeAssistantSession(
        scope = viewModelScope,
        apiHandler = repository::callAssistantApi,
        jpaApiHandler = { operation, payload -> manageJpaAbsences(operation, payload) }
    )
    /**
     * Null means signed out. Only clearSession sets it back to null, and the username-scoped
     * methods below read it on every call.
     */
    var user by mutableStateOf<AppUser?>(null)
        private set
    /**
     * Starts true, and bootstrap sets it false in its finally block. Because bootstrap returns at
     * once when this is false, its body runs at most once per view model.
     */
    var isBootstrapping by mutableStateOf(true)
        private set
    var isAuthenticating by mutableStateOf(false)
        private set
    var loginError by mutableStateOf<String?>(null)
        private set
    /**
     * A single slot shared by all refresh branches. When several loads fail at once, whichever
     * writes last is the message that remains.
     */
    var lastError by mutableStateOf<String?>(null)
        internal set
    var ticketSummary by mutableStateOf(TicketSummary())
        internal set
    /**
     * Every refresh in this class assigns the same dashboard summary to both this field and
     * ticketSummary.
     */
    var ticketDashboardSummary by mutableStateOf(TicketSummary())
        internal set
    var portalOverview by mutableStateOf(PortalOverview())
        internal set
    var ticketFilterOptions by mutableStateOf(TicketFilterOptions())
        private set
    var twprojectResourceOptions by mutableStateOf<List<TicketFilterOption>>(emptyList())
        private set
    /**
     * A cached flag that refreshTwprojectPersonalKeyState and a successful key verification set.
     * Reading it avoids asking the repository on each hasTwprojectPersonalApiKey call.
     */
    var twprojectPersonalKeyConfigured by mutableStateOf(false)
        private set
    /**
     * The code of the matched assignee option, or empty when nothing matches. It is recomputed by
     * ensureTicketFilterOptions and by defaultTicketQueryFilters.
     */
    var defaultTicketAssignee by mutableStateOf("")
        private set
    var tickets by mutableStateOf<List<Ticket>>(emptyList())
        internal set
    var clients by mutableStateOf<List<ClientRecord>>(emptyList())
        internal set
    var requests by mutableStateOf<List<RequestRecord>>(emptyList())
        internal set
    var visits by mutableStateOf<List<VisitRecord>>(emptyList())
        internal set
    var clientCommunications by mutableStateOf<List<ClientCommunication>>(emptyList())
        private set
    var rapportiniCalendar by mutableStateOf(RapportiniCalendarData())
        private set
    var saleRooms by mutableStateOf<List<SaleRoom>>(emptyList())
        private set
    var saleBookings by mutableStateOf<List<SaleBooking>>(emptyList())
        private set
    var isRefreshingAll by mutableStateOf(false)
        private set
    var portalUsers by mutableStateOf<List<PortalUser>>(emptyList())
        internal set
    var portalCommerciali by mutableStateOf<List<PortalUser>>(emptyList())
        internal set
    var requestTypes by mutableStateOf<List<PortalRequestType>>(emptyList())
        internal set
    /**
     * Starts non-empty, and clearSession restores the same one-element list. As a result, in
     * practice ensurePortalMeta's early-return check turns on portalUsers and requestTypes.
     */
    var requestStatuses by mutableStateOf(listOf("1-NEW"))
        internal set
    var portalGroups by mutableStateOf<List<PortalGroup>>(emptyList())
        internal set
    var availableUpdate by mutableStateOf<AppUpdateInfo?>(null)
        private set
    var isCheckingForUpdate by mutableStateOf(false)
        private set
    var isDownloadingUpdate by mutableStateOf(false)
        private set
    var updateStatusMessage by mutableStateOf<String?>(null)
        private set
    /**
     * Shared by both refreshAllJob and refreshRemainingAfterInitialHomeJob, so only one of the two
     * refresh kinds runs at a time.
     */
    private var refreshAllJob: Job? = null
    val currentAppVersion: String = "2.3.9"

    suspend fun bootstrap() {
        if (!isBootstrapping) return
        try {
            // A failed lookup becomes null here, so an expired or unreachable session falls
            // through to the saved credentials instead of aborting startup.
            val existingUser = runCatching { repository.fetchCurrentUser() }.getOrNull()
            if (existingUser != null) {
                user = existingUser
                refreshTwprojectPersonalKeyState()
                // Suspends until tickets, clients and requests have loaded. The slower data
                // follows in the background, so bootstrap finishes as soon as the home screen can
                // be drawn.
                refreshInitialHomeData()
                refreshRemainingAfterInitialHomeInBackground()
                registerNotificationDeviceInBackground()
                return
            }
            val saved = repository.loadSavedCredentials()
            // The credentials are already stored, so they are not saved again. Login errors stay
            // hidden, so a failed silent login just leaves the login screen without a message.
            if (saved != null) {
                authenticate(
                    username = saved.username,
                    password = saved.password,
                    persistCredentials = false,
                    showLoginError = false
                )
            } else {
                clearSession()
            }
        } finally {
            // In the finally block, so the flag drops even when authentication or loading throws.
            isBootstrapping = false
        }
    }

    suspend fun login(username: String, password: String) {
        isAuthenticating = true
        // Cleared before the attempt, so a stale message does not show while the new login runs.
        loginError = null
        try {
            authenticate(
                username = username,
                password = password,
                persistCredentials = true,
                showLoginError = true
            )
        } finally {
            isAuthenticating = false
        }
    }

    /**
     * The per-user JPA and Twproject secrets are keyed by username. They must be cleared while
     * user is still set, before clearSession sets it to null.
     */
    suspend fun logout() {
        assistant.clearSession()
        user?.username?.let(repository::clearJpaCredentials)
        user?.username?.let(repository::clearTwprojectPersonalApiKey)
        // A failed server logout is ignored, so the local credentials and session state are
        // cleared in every case.
        runCatching { repository.logout() }
        repository.clearCredentials()
        clearSession()
    }

    fun hasJpaCredentials(): Boolean =
        user?.username?.let(repository::hasJpaCredentials) ?: false

    fun loadTwprojectPersonalApiKey(): String? =
        user?.username?.let(repository::loadTwprojectPersonalApiKey)

    fun hasTwprojectPersonalApiKey(): Boolean =
        twprojectPersonalKeyConfigured

    /**
     * Throws before any request when signed out. After a successful verification the flag becomes
     * true and the cached resource options are emptied, so ensureTwprojectResourceOptions reloads
     * them with the new key.
     */
    suspend fun verifyAndSaveTwprojectPersonalApiKey(apiKey: String): String =
        (user?.username ?: throw IllegalStateException("Utente non valido")).let { username ->
            repository.verifyAndSaveTwprojectPersonalApiKey(username, apiKey).also {
                twprojectPersonalKeyConfigured = true
                twprojectResourceOptions = emptyList()
            }
        }

    /**
     * This and the Twproject methods below resolve the username at call time and throw
     * IllegalStateException with "Utente non valido" when user is null.
     */
    suspend fun loadTwprojectPersonResources(): List<TwprojectPersonOption> =
        repository.loadTwprojectPersonResources(user?.username ?: throw IllegalStateException("Utente non valido"))

    suspend fun loadTwprojectRequester(): TwprojectPersonOption =
        repository.loadTwprojectRequester(user?.username ?: throw IllegalStateException("Utente non valido"))

    suspend fun searchTwprojectTasks(query: String): List<TwprojectTaskOption> =
        repository.searchTwprojectTasks(user?.username ?: throw IllegalStateException("Utente non valido"), query)

    suspend fun createTwprojectTodo(input: TwprojectCreateTodoInput) {
        repository.createTwprojectTodo(user?.username ?: throw IllegalStateException("Utente non valido"), input)
    }

    suspend fun loadTwprojectTodoDetails(id: String): TwprojectTodoDetails =
        repository.loadTwprojectTodoDetails(user?.username ?: throw IllegalStateException("Utente non valido"), id)

    suspend fun updateTwprojectTodo(id: String, input: TwprojectCreateTodoInput) {
        repository.updateTwprojectTodo(user?.username ?: throw IllegalStateException("Utente non valido"), id, input)
    }

    suspend fun deleteTwprojectTodo(id: String) {
        repository.deleteTwprojectTodo(user?.username ?: throw IllegalStateException("Utente non valido"), id)
    }

    suspend fun addTwprojectTodoComment(id: String, comment: String): TwprojectComment =
        repository.addTwprojectTodoComment(user?.username ?: throw IllegalStateException("Utente non valido"), id, comment)

    suspend fun loadTwprojectTodoHistory(id: String): List<TwprojectHistoryEntry> =
        repository.loadTwprojectTodoHistory(user?.username ?: throw IllegalStateException("Utente non valido"), id)

    fun loadJpaCredentials(): JpaCredentials? =
        user?.username?.let(repository::loadJpaCredentials)

    suspend fun verifyAndSaveJpaCredentials(username: String, password: String): String =
        repository.verifyAndSaveJpaCredentials(
            account = user?.username ?: throw IllegalStateException("Utente non valido"),
            username = username,
            password = password
        )

    /**
     * error() throws IllegalStateException. The assistant session reaches this method through its
     * jpaApiHandler, so an assistant action after logout fails with this message.
     */
    suspend fun manageJpaAbsences(operation: String, input: JSONObject): JSONObject {
        val username = user?.username ?: error("Sessione scaduta")
        return repository.manageJpaAbsences(username, operation, input)
    }

    /**
     * Renames the English parameter names to the repository's names; for example, includeMorning
     * becomes includeMattina. The account is the signed-in username.
     */
    suspend fun submitJpaFeriePermessi(
        tipoCommessa: String,
        tipoRichiesta: String,
        dal: String,
        al: String,
        descrizione: String,
        includeMorning: Boolean,
        mattinaDa: String,
        mattinaA: String,
        includeAfternoon: Boolean,
        pomeriggioDa: String,
        pomeriggioA: String
    ): JpaJob = repository.submitJpaFeriePermessi(
        account = user?.username ?: throw IllegalStateException("Utente non valido"),
        commessa = tipoCommessa,
        tipoRichiesta = tipoRichiesta,
        dal = dal,
        al = al,
        descrizione = descrizione,
        includeMattina = includeMorning,
        mattinaDa = mattinaDa,
        mattinaA = mattinaA,
        includePomeriggio = includeAfternoon,
        pomeriggioDa = pomeriggioDa,
        pomeriggioA = pomeriggioA
    )

    /**
     * Joins the shared job. If a refresh is already running, the caller waits for that one instead
     * of starting a second.
     */
    suspend fun refreshAll() {
        refreshAllJob().join()
    }

    /**
     * Fire-and-forget variant; used after saves so the dependent screens catch up without blocking
     * the caller.
     */
    fun refreshAllInBackground() {
        refreshAllJob()
    }

    private fun refreshRemainingAfterInitialHomeInBackground() {
        refreshRemainingAfterInitialHomeJob()
    }

    /**
     * A null job gives a null isActive, which is not true, so the method falls through and
     * launches a new job. Only a running job is returned as is.
     */
    private fun refreshAllJob(): Job {
        refreshAllJob?.isActive.let { active ->
            if (active == true) return refreshAllJob!!
        }
        // Set before launching, so the UI shows the refresh state at once.
        isRefreshingAll = true
        val job = viewModelScope.launch {
            try {
                performRefreshAll()
            } finally {
                isRefreshingAll = false
                refreshAllJob = null
            }
        }
        // Stored so that later calls reuse it and clearSession can cancel it.
        refreshAllJob = job
        return job
    }

    /**
     * Uses the same guard and slot as refreshAllJob. If refreshAll is called while this job runs,
     * it waits on this narrower job and does not start performRefreshAll.
     */
    private fun refreshRemainingAfterInitialHomeJob(): Job {
        refreshAllJob?.isActive.let { active ->
            if (active == true) return refreshAllJob!!
        }
        isRefreshingAll = true
        val job = viewModelScope.launch {
            try {
                performRefreshRemainingAfterInitialHome()
            } finally {
                isRefreshingAll = false
                refreshAllJob = null
            }
        }
        refreshAllJob = job
        return job
    }

    /**
     * supervisorScope keeps a failing child from cancelling its siblings. Each branch also catches
     * its own failure and turns it into lastError, except filter options, whose failure is dropped
     * here.
     */
    private suspend fun refreshInitialHomeData() = supervisorScope {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)

        listOf(
            async {
                // The filters are built from whatever filter options are cached at this moment.
                // Those options load in parallel in the last branch, so the default assignee may
                // not be set yet.
                runCatching { repository.loadTicketDashboard(currentYear, defaultTicketQueryFilters(currentYear)) }
                    .onSuccess {
                        tickets = it.rows
                        ticketDashboardSummary = it.summary
                        ticketSummary = it.summary
                    }
                    .onFailure { lastError = it.message ?: "Errore ticket" }
            },
            async { runCatching { repository.loadClients() }.onSuccess { clients = it }.onFailure { lastError = it.message ?: "Errore clienti" } },
            async { runCatching { repository.loadRequests() }.onSuccess { requests = it }.onFailure { lastError = it.message ?: "Errore task" } },
            async { runCatching { ensureTicketFilterOptions() } }
        ).awaitAll()
        // Returns Unit instead of the list that awaitAll produces.
        Unit
    }

    // clearSession (a logout) cancels this refresh and the one below: their cancelled branches
    // write no lastError, so no false error outlives the session.
    private suspend fun performRefreshAll() = supervisorScope {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // YearMonth.toString gives a "yyyy-MM" key, the same form refreshRapportini compares
        // against.
        val monthKey = currentMonthKey()
        listOf(
            async {
                runCatching { repository.loadTicketDashboard(year, defaultTicketQueryFilters(year)) }
                    .onSuccess {
                        tickets = it.rows
                        ticketDashboardSummary = it.summary
                        ticketSummary = it.summary
                    }
                    .onFailure { if (it !is CancellationException) lastError = it.message ?: "Errore ticket" }
            },
            async { runCatching { repository.loadClients() }.onSuccess { clients = it }.onFailure { if (it !is CancellationException) lastError = it.message ?: "Errore clienti" } },
            async { runCatching { repository.loadRequests() }.onSuccess { requests = it }.onFailure { if (it !is CancellationException) lastError = it.message ?: "Errore task" } },
            async {
                runCatching { repository.loadSaleRooms() }
                    .onSuccess { rooms ->
                        saleRooms = rooms
                    }
                    .onFailure { if (it !is CancellationException) lastError = it.message ?: "Errore prenotazioni sale" }
            },
            async { runCatching { repository.loadVisits() }.onSuccess { visits = it }.onFailure { if (it !is CancellationException) lastError = it.message ?: "Errore visite" } },
            async {
                // copy replaces only ticketOverview and keeps the rest of portalOverview, which
                // other branches may be filling at the same time.
                runCatching { repository.loadUnifiedTicketDashboard(year, defaultTicketQueryFilters(year)) }
                    .onSuccess { portalOverview = portalOverview.copy(ticketOverview = it.overview) }
                    .onFailure { if (it !is CancellationException) lastError = it.message ?: "Errore overview ticket" }
            },
            async { refreshPortalOverview() },
            async { loadPortalMetaForRefreshAll() },
            async {
                runCatching { ensureTicketFilterOptions() }
                    .onFailure { if (it !is CancellationException) lastError = it.message ?: lastError }
            },
            async {
                // force is false, so the repository may serve its own cached month.
                runCatching { repository.loadRapportiniCalendar(monthKey, false) }
                    .onSuccess { data ->
                        rapportiniCalendar = data
                    }
                    .onFailure { if (it !is CancellationException) lastError = it.message ?: "Errore rapportini" }
            },
        ).awaitAll()
        Unit
    }

    /**
     * Leaves out tickets, clients, requests and sale rooms. The first three were loaded by
     * refreshInitialHomeData just before this runs in the background.
     */
    private suspend fun performRefreshRemainingAfterInitialHome() = supervisorScope {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        val monthKey = currentMonthKey()
        listOf(
            async {
                runCatching { repository.loadVisits() }
                    .onSuccess { visits = it }
                    .onFailure { if (it !is CancellationException) lastError = it.message ?: "Errore visite" }
            },
            async {
                runCatching { repository.loadUnifiedTicketDashboard(year, defaultTicketQueryFilters(year)) }
                    .onSuccess { portalOverview = portalOverview.copy(ticketOverview = it.overview) }
                    .onFailure { if (it !is CancellationException) lastError = it.message ?: "Errore overview ticket" }
            },
            async { refreshPortalOverview() },
            async { loadPortalMetaRemaining() },
            async {
                runCatching { ensureTicketFilterOptions() }
                    .onFailure { if (it !is CancellationException) lastError = it.message ?: lastError }
            },
            async {
                runCatching { repository.loadRapportiniCalendar(monthKey, false) }
                    .onSuccess { data ->
                        rapportiniCalendar = data
                    }
                    .onFailure { if (it !is CancellationException) lastError = it.message ?: "Errore rapportini" }
            },
        ).awaitAll()
        Unit
    }

    /**
     * Ensures the filter options first, so the default assignee is current; let discards that
     * result, and only the dashboard is returned.
     */
    suspend fun loadTicketDashboard(year: Int, filters: TicketQueryFilters): TicketDashboardData =
        (ensureTicketFilterOptions().let { repository.loadTicketDashboard(year, filters) })

    suspend fun loadClosedTicketDashboard(year: Int, filters: TicketQueryFilters): TicketDashboardData =
        (ensureTicketFilterOptions().let { repository.loadClosedTicketDashboard(year, filters) })

    /**
     * These Twproject calls pass an empty username when signed out instead of throwing, unlike the
     * account-scoped methods above.
     */
    suspend fun loadTwprojectTodos(status: String, risorsa: String): List<TwprojectTodo> =
        repository.loadTwprojectTodos(status, risorsa, user?.username.orEmpty())

    suspend fun loadTwprojectTodoById(id: String): TwprojectTodo? =
        repository.loadTwprojectTodoById(id, user?.username.orEmpty())

    /**
     * Cached until a key verification or clearSession empties the list. An empty result is never
     * cached, so each call reloads until something comes back.
     */
    suspend fun ensureTwprojectResourceOptions(): List<TicketFilterOption> {
        if (twprojectResourceOptions.isEmpty()) {
            twprojectResourceOptions = repository.loadTwprojectResourceOptions(user?.username.orEmpty())
        }
        return twprojectResourceOptions
    }

    suspend fun loadTwprojectStartProjects(status: String, risorsa: String): List<TwprojectStartProject> =
        repository.loadTwprojectStartProjects(status, risorsa, user?.username.orEmpty())

    suspend fun loadUnifiedTicketDashboard(year: Int, filters: TicketQueryFilters): TicketDashboardData =
        (ensureTicketFilterOptions().let { repository.loadUnifiedTicketDashboard(year, filters) })

    suspend fun ensureTicketFilterOptions(): TicketFilterOptions {
        // Reloads only while the cached options report empty. The default assignee is recomputed
        // on every call, because the user may have changed since the options were loaded.
        if (ticketFilterOptions.isEmpty) {
            ticketFilterOptions = repository.loadTicketFilterOptions()
        }
        updateDefaultTicketAssignee(ticketFilterOptions)
        return ticketFilterOptions
    }

    suspend fun ensurePortalMeta() {
        // Returns early only when all three lists hold data. Otherwise one load replaces all five
        // fields together, so they stay consistent with each other.
        if (portalUsers.isNotEmpty() && requestTypes.isNotEmpty() && requestStatuses.isNotEmpty()) return
        repository.loadPortalMeta().also {
            portalUsers = it.users
            portalCommerciali = it.commerciali
            requestTypes = it.requestTypes
            requestStatuses = it.requestStatuses
            portalGroups = it.groups
        }
    }

    suspend fun makeTicketUrl(ticket: Ticket): Uri = repository.makeTicketUrl(ticket)

    suspend fun loadClientDetail(idName: String): ClientDetail = repository.loadClientDetail(idName)

    suspend fun loadClientOffers(idName: String): List<ClientOffer> = repository.loadClientOffers(idName)

    suspend fun loadClientCommunicationCausali(): List<ClientCommunicationCausale> =
        repository.loadClientCommunicationCausali()

    suspend fun loadClientCommunicationAttachments(communicationId: String) =
        repository.loadClientCommunicationAttachments(communicationId)

    suspend fun loadOfferAttachments(offerId: String) = repository.loadOfferAttachments(offerId)

    suspend fun loadTicketAttachments(ticketId: String) = repository.loadTicketAttachments(ticketId)

    suspend fun loadClientAttachments(idName: String) = repository.loadClientAttachments(idName)

    suspend fun downloadAttachment(attachment: OfferAttachment): DownloadedAttachment =
        repository.downloadAttachment(attachment)

    suspend fun downloadAssistantAttachment(attachment: AssistantAttachmentTarget): DownloadedAttachment =
        repository.downloadAssistantAttachment(attachment)

    suspend fun saveClient(idName: String?, payload: ClientPayload) {
        // A null or blank id creates a new client; any other id updates that client.
        if (idName.isNullOrBlank()) repository.createClient(payload) else repository.updateClient(idName, payload)
        // Awaited, so the client list is current when saveClient returns. The full refresh then
        // updates the other data in the background.
        refreshClients()
        refreshAllInBackground()
    }

    suspend fun saveRequest(id: String?, payload: RequestPayload) {
        if (id.isNullOrBlank()) repository.createRequest(payload) else repository.updateRequest(id, payload)
        refreshRequests()
        refreshAllInBackground()
    }

    suspend fun saveVisit(id: String?, payload: VisitPayload) {
        if (id.isNullOrBlank()) repository.createVisit(payload) else repository.updateVisit(id, payload)
        refreshVisits()
        refreshAllInBackground()
    }

    suspend fun saveClientCommunication(id: String?, payload: ClientCommunicationPayload) {
        if (id.isNullOrBlank()) repository.createClientCommunication(payload) else repository.updateClientCommunication(id, payload)
        // Reloads only the communications list; no background full refresh follows.
        refreshClientCommunications()
    }

    /** The name of the client picked as a request's project; an unknown id is shown as it is, a blank one as the prompt. */
    fun getProgettoNameById(id: String): String =
        clients.firstOrNull { it.id == id }?.businessName ?: id.ifBlank { "Seleziona cliente" }

    suspend fun refreshClients() {
        // Failures become lastError instead of being thrown, so callers of the save methods see
        // only errors from the save itself.
        runCatching { repository.loadClients() }
            .onSuccess { clients = it }
            .onFailure { lastError = it.message ?: "Impossibile aggiornare i clienti." }
    }

    suspend fun fetchRequests(showAll: Boolean): List<RequestRecord> {
        // The username is captured before the load suspends. The shared list is written only for
        // the default view, and only when the same user is still signed in, so a logout or account
        // switch during the load does not bring back the old user's data.
        val requestUser = user?.username
        return repository.loadRequests(showAll).also { loadedRequests ->
            if (!showAll && user?.username == requestUser) {
                requests = loadedRequests
            }
        }
    }

    suspend fun refreshRequests() {
        runCatching { repository.loadRequests() }
            .onSuccess { requests = it }
            .onFailure { lastError = it.message ?: "Impossibile aggiornare i task." }
    }

    suspend fun refreshVisits() {
        runCatching { repository.loadVisits() }
            .onSuccess { visits = it }
            .onFailure { lastError = it.message ?: "Impossibile aggiornare le visite." }
    }

    suspend fun refreshClientCommunications() {
        runCatching { repository.loadClientCommunications() }
            .onSuccess { clientCommunications = it }
            .onFailure { lastError = it.message ?: "Impossibile aggiornare le comunicazioni." }
    }

    suspend fun refreshRapportini(monthKey: String = currentMonthKey(), force: Boolean = false) {
        // With the same month already loaded and force false, no request is made. For example,
        // asking twice for the current month fetches it once.
        if (!force && rapportiniCalendar.monthKey == monthKey) {
            return
        }
        try {
            rapportiniCalendar = repository.loadRapportiniCalendar(monthKey, force)
        } catch (err: CancellationException) {
            // Rethrown, so cancelling the caller still stops it. Every other failure becomes
            // lastError.
            throw err
        } catch (err: Exception) {
            lastError = err.message ?: "Impossibile aggiornare i rapportini."
        }
    }

    suspend fun loadRapportiniCalendar(monthKey: String, force: Boolean = false) =
        repository.loadRapportiniCalendar(monthKey, force)

    suspend fun markRapportinoDayVerified(dayKey: String) {
        repository.markRapportinoDayVerified(dayKey)
    }

    suspend fun refreshSaleRooms(force: Boolean = false) {
        // A non-empty cache is kept unless force is set. Failures are thrown to the caller, not
        // written to lastError.
        if (!force && saleRooms.isNotEmpty()) return
        saleRooms = repository.loadSaleRooms()
    }

    suspend fun loadSaleBookings(dal: String, al: String, codSala: String = ""): List<SaleBooking> =
        repository.loadSaleBookings(dal, al, codSala).also {
            // Each load overwrites the stored bookings with the range just requested.
            saleBookings = it
        }

    suspend fun saveSaleBooking(id: Int?, payload: SaleBookingPayload) {
        // A null id creates the booking; otherwise the booking with that id is updated.
        if (id == null) repository.createSaleBooking(payload) else repository.updateSaleBooking(id, payload)
    }

    suspend fun deleteSaleBooking(id: Int) {
        repository.deleteSaleBooking(id)
    }

    suspend fun registerNotificationDevice() {
        // Without a stored push token the method returns without sending anything.
        val token = AndroidPushRegistrar.readToken(getApplication()) ?: return
        runCatching {
            repository.registerNotificationDevice(
                provider = "android",
                token = token,
                appVersion = currentAppVersion
            )
        }.onFailure {
            // Failures go to updateStatusMessage instead of lastError, so a background
            // registration failure does not show as a screen error.
            updateStatusMessage = it.message ?: "Notifiche non registrate."
        }
    }

    suspend fun sendBroadcastNotification(title: String, message: String): String {
        return repository.sendBroadcastNotification(title, message).also {
            // The overview is reloaded after sending. The copy carries over the ticketOverview
            // held now, so the reload does not replace the ticket part.
            portalOverview = repository.loadPortalOverview().copy(ticketOverview = portalOverview.ticketOverview)
        }
    }

    private fun registerNotificationDeviceInBackground() {
        viewModelScope.launch {
            registerNotificationDevice()
        }
    }

    suspend fun checkForUpdate(showNoUpdateMessage: Boolean = false) {
        // A check that is already in progress makes later calls return at once.
        if (isCheckingForUpdate) return
        isCheckingForUpdate = true
        updateStatusMessage = null
        try {
            val update = repository.checkForUpdate()
            availableUpdate = update
            // An update found always produces a message. No update produces "L'app è aggiornata."
            // only when showNoUpdateMessage is true; otherwise the message stays null.
            updateStatusMessage = when {
                update != null -> "Aggiornamento ${update.versionName} disponibile."
                showNoUpdateMessage -> "L'app è aggiornata."
                else -> null
            }
        } catch (err: CancellationException) {
            throw err
        } catch (err: Exception) {
            // Errors are shown only for user-requested checks; background checks fail silently.
            if (showNoUpdateMessage) {
                updateStatusMessage = err.message ?: "Impossibile controllare gli aggiornamenti."
            }
        } finally {
            isCheckingForUpdate = false
        }
    }

    suspend fun downloadUpdateApk(updateInfo: AppUpdateInfo?): Uri? {
        // Returns null both when a download is already running and on failure. Only the failure
        // case sets updateStatusMessage.
        if (isDownloadingUpdate) return null
        isDownloadingUpdate = true
        updateStatusMessage = null
        return try {
            repository.downloadUpdateApk(updateInfo)
        } catch (err: CancellationException) {
            throw err
        } catch (err: Exception) {
            updateStatusMessage = err.message ?: "Impossibile scaricare l'aggiornamento."
            null
        } finally {
            isDownloadingUpdate = false
        }
    }

    fun dismissUpdate() {
        availableUpdate = null
    }

    fun showError(message: String) {
        lastError = message
    }

    fun dismissError() {
        lastError = null
    }

    private suspend fun authenticate(
        username: String,
        password: String,
        persistCredentials: Boolean,
        showLoginError: Boolean
    ) {
        try {
            // user is set first, so the key-state lookup and the username-scoped loads that follow
            // can see the new account.
            user = repository.login(username, password)
            refreshTwprojectPersonalKeyState()
            loginError = null
            if (persistCredentials) {
                // Saved only after the server accepted them, so rejected credentials are never
                // stored.
                repository.saveCredentials(username, password)
            }
            // Awaited, so home data is ready when login returns. The remaining data and the push
            // registration continue in the background.
            refreshInitialHomeData()
            refreshRemainingAfterInitialHomeInBackground()
            registerNotificationDeviceInBackground()
        } catch (err: Exception) {
            // Silent logins from bootstrap set no message and leave user unchanged.
            if (showLoginError) {
                loginError = err.message ?: "Accesso non riuscito."
            }
        }
    }

    private fun clearSession() {
        // The running refresh is cancelled first, so none of its branches writes data after the
        // reset below.
        refreshAllJob?.cancel()
        refreshAllJob = null
        // Cleared here as well, because the cancelled job's finally block runs later.
        isRefreshingAll = false
        user = null
        twprojectPersonalKeyConfigured = false
        loginError = null
        ticketSummary = TicketSummary()
        ticketDashboardSummary = TicketSummary()
        portalOverview = PortalOverview()
        ticketFilterOptions = TicketFilterOptions()
        defaultTicketAssignee = ""
        tickets = emptyList()
        clients = emptyList()
        requests = emptyList()
        visits = emptyList()
        rapportiniCalendar = RapportiniCalendarData()
        saleRooms = emptyList()
        saleBookings = emptyList()
        portalUsers = emptyList()
        portalCommerciali = emptyList()
        requestTypes = emptyList()
        // Restores the same non-empty default that the field starts with.
        requestStatuses = listOf("1-NEW")
        portalGroups = emptyList()
        twprojectResourceOptions = emptyList()
    }

    private fun refreshTwprojectPersonalKeyState() {
        // Comparing with true turns a missing user, which yields null, into false.
        twprojectPersonalKeyConfigured = user?.username?.let(repository::hasTwprojectPersonalApiKey) == true
    }

    private fun currentMonthKey(): String = YearMonth.now().toString()

    /**
     * The options default to the cached ones. Building the filters also recomputes
     * defaultTicketAssignee as a side effect.
     */
    internal fun defaultTicketQueryFilters(year: Int, options: TicketFilterOptions = ticketFilterOptions): TicketQueryFilters {
        updateDefaultTicketAssignee(options)
        return TicketQueryFilters(
            risorsa = defaultTicketAssignee,
            year = year
        )
    }

    // Picks the first assignee whose code or label matches the user's username or full name.
    private fun updateDefaultTicketAssignee(options: TicketFilterOptions) {
        // Tokens are trimmed, lowercased with Locale.ROOT so the result does not depend on the
        // device locale, and dropped when blank.
        val userTokens = listOfNotNull(user?.username, user?.fullName)
            .map { it.trim().lowercase(Locale.ROOT) }
            .filter { it.isNotBlank() }
        // With no usable user token nothing can match, so the assignee is cleared.
        if (userTokens.isEmpty()) {
            defaultTicketAssignee = ""
            return
        }
        defaultTicketAssignee = options.assignees.firstOrNull { option ->
            val optionTokens = listOf(option.code, option.label)
                .map { it.trim().lowercase(Locale.ROOT) }
                .filter { it.isNotBlank() }
            // Containment is checked both ways, and the first option in list order that matches
            // wins. For example, the username "ops.team" matches an option labelled "Ops", because
            // "ops.team" contains "ops". When no option matches, orEmpty yields "".
            optionTokens.any { optionToken ->
                userTokens.any { userToken -> userToken == optionToken || userToken.contains(optionToken) || optionToken.contains(userToken) }
            }
        }?.code.orEmpty()
    }
}
