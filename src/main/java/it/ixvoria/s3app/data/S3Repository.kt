/*
 * Turns the portal's endpoints and the Twproject client into typed calls for the screens. Portal
 * calls go through apiClient, whose cookie session is set by login and dropped by logout.
 * Twproject calls need the personal key that CredentialStore keeps per username, and several
 * Twproject reads fall back to the portal when no key is saved. List endpoints share items, which
 * reads the reply's items array; writes serialize payload objects by reflection in payloadJson.
 * Downloads land in cache subdirectories exposed through FileProvider Uris, and JPA calls add the
 * stored JPA credentials to each request body.
 */
package it.ixvoria.s3app.data

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import java.io.File
import java.net.URLEncoder
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's data: the portal through apiClient (cookie session), Twproject with the user's
 * personal key, and the secrets kept on the device by CredentialStore.
 */
class S3Repository(context: Context, baseUrl: String) {
    /**
     * Only the application context is kept, so holding this repository never holds on to an
     * Activity.
     */
    private val appContext = context.applicationContext
    private val credentialStore = CredentialStore(appContext)
    private val twproject = TwprojectApiClient()
    /**
     * Internal so that the ticket extension functions in this package can call the portal through
     * it.
     */
    internal val apiClient = AppApiClient(baseUrl)

    // Auth, session and local secrets

    /** The signed-in user while the portal session lasts; null when the portal has none. */
    suspend fun fetchCurrentUser(): AppUser? =
        try {
            // A reply without a user object also gives null.
            apiClient.get("/api/auth/me").optJSONObject("user")?.let(AppUser::fromJson)
        } catch (exception: PortalHttpException) {
            // Only 401 is read as having no session; every other portal error propagates.
            if (exception.code == 401) null else throw exception
        }

    /**
     * The cookie jar stores the session cookies from this reply. A rejected login surfaces as
     * PortalHttpException, and a reply without a user object makes getJSONObject throw
     * JSONException.
     */
    suspend fun login(username: String, password: String): AppUser =
        AppUser.fromJson(
            apiClient.post("/api/auth/login", JSONObject().put("username", username).put("password", password))
                .getJSONObject("user")
        )

    /** The local session is dropped whatever the portal answers. */
    suspend fun logout() {
        // If the portal call fails, finally still clears the cookies, and the exception then
        // reaches the caller.
        try {
            apiClient.post("/api/auth/logout")
        } finally {
            apiClient.clearSession()
        }
    }

    fun sessionCookieSnapshot(): Map<String, String> = apiClient.sessionCookieSnapshot()

    fun loadSavedCredentials(): StoredCredentials? = credentialStore.load()

    fun saveCredentials(username: String, password: String) = credentialStore.save(username, password)

    fun clearCredentials() = credentialStore.clear()

    /**
     * True whenever a key is stored for the username; the key itself is not checked against
     * Twproject here.
     */
    fun hasTwprojectPersonalApiKey(username: String): Boolean = credentialStore.loadTwprojectApiKey(username) != null

    fun loadTwprojectPersonalApiKey(username: String): String? = credentialStore.loadTwprojectApiKey(username)

    fun clearTwprojectPersonalApiKey(username: String) = credentialStore.clearTwprojectApiKey(username)

    /** The key is saved only once Twproject has found the user with it. */
    suspend fun verifyAndSaveTwprojectPersonalApiKey(username: String, apiKey: String): String {
        // A null person means the key did not find this username, so nothing is stored. An
        // exception from Twproject also leaves any stored key unchanged.
        val person = twproject.findPerson(apiKey, username)
            ?: throw IllegalStateException("Chiave personale Twproject non valida")
        credentialStore.saveTwprojectApiKey(username, apiKey)
        return "Chiave Twproject verificata (${person.name})"
    }

    /**
     * True whenever credentials are stored for the username; they are not checked against the JPA
     * bridge here.
     */
    fun hasJpaCredentials(username: String): Boolean = credentialStore.loadJpaCredentials(username) != null

    fun loadJpaCredentials(username: String): JpaCredentials? = credentialStore.loadJpaCredentials(username)

    fun clearJpaCredentials(username: String) = credentialStore.clearJpaCredentials(username)

    // Tickets

    suspend fun loadTicketDashboard(year: Int, filters: TicketQueryFilters): TicketDashboardData = coroutineScope {
        // Both requests run concurrently inside coroutineScope. If either fails, the other is
        // cancelled and the exception propagates.
        val tickets = async { loadOpenTickets(filters, year) }
        val summary = async { fetchTicketSummary(filters, year) }
        TicketDashboardData(summary = summary.await(), tickets = tickets.await())
    }

    suspend fun loadClosedTicketDashboard(year: Int, filters: TicketQueryFilters): TicketDashboardData = coroutineScope {
        // Same concurrent pattern as loadTicketDashboard, using the closed list, whose tickets are
        // all marked closed.
        val tickets = async { loadClosedTickets(filters, year) }
        val summary = async { fetchTicketSummary(filters, year) }
        TicketDashboardData(summary = summary.await(), tickets = tickets.await())
    }

    /** Open and closed tickets together, with the summary and the home page's ticket overview. */
    suspend fun loadUnifiedTicketDashboard(year: Int, filters: TicketQueryFilters): TicketDashboardData = coroutineScope {
        val open = async { loadOpenTickets(filters, year) }
        val closed = async { loadClosedTickets(filters, year) }
        // The metrics request runs on this coroutine while the two ticket lists load in parallel,
        // and this single reply supplies both the summary and the overview.
        val metrics = apiClient.get("/api/metrics/summary", filters.toQueryMap(year))
        // Open tickets come before closed ones in the combined list. A reply without a summary
        // object throws JSONException.
        TicketDashboardData(
            summary = TicketSummary.fromJson(metrics.getJSONObject("summary")),
            tickets = open.await() + closed.await(),
            overview = TicketOverview.fromJson(metrics.optJSONObject("overview")),
        )
    }

    suspend fun loadTicketSummary(year: Int, filters: TicketQueryFilters = TicketQueryFilters()): TicketSummary =
        fetchTicketSummary(filters, year)

    suspend fun loadTicketFilterOptions(): TicketFilterOptions =
        TicketFilterOptions.fromJson(apiClient.get("/api/tickets/filter-options"))

    suspend fun loadTicketAttachments(ticketId: String): List<OfferAttachment> =
        items("/api/tickets/${segment(ticketId)}/attachments", OfferAttachment::fromJson)

    /** The ticket's page on the portal; a relative link is taken from the base URL. */
    suspend fun makeTicketUrl(ticket: Ticket): Uri =
        Uri.parse(apiClient.url(apiClient.get("/api/tickets/${segment(ticket.id)}/link").getString("url")).toString())

    // Clients, offers and attachments

    suspend fun loadClients(): List<ClientRecord> = items("/api/portal/clients", ClientRecord::fromJson)

    /**
     * getJSONObject throws JSONException when the reply has no item object.
     */
    suspend fun loadClientDetail(idName: String): ClientDetail =
        ClientDetail.fromJson(apiClient.get("/api/portal/clients/${segment(idName)}").getJSONObject("item"))

    /**
     * Path ids go through segment, so slashes or spaces in idName stay inside one path segment.
     */
    suspend fun loadClientOffers(idName: String): List<ClientOffer> =
        items("/api/portal/clients/${segment(idName)}/offers", ClientOffer::fromJson)

    suspend fun createClient(payload: ClientPayload) {
        apiClient.post("/api/portal/clients", payloadJson(payload))
    }

    /**
     * The payload is serialized the same way as in createClient, and the PUT replaces the record
     * named by idName.
     */
    suspend fun updateClient(idName: String, payload: ClientPayload) {
        apiClient.put("/api/portal/clients/${segment(idName)}", payloadJson(payload))
    }

    suspend fun loadClientAttachments(idName: String): List<OfferAttachment> =
        items("/api/portal/clients/${segment(idName)}/attachments", OfferAttachment::fromJson)

    suspend fun loadOfferAttachments(offerId: String): List<OfferAttachment> =
        items("/api/portal/offers/${segment(offerId)}/attachments", OfferAttachment::fromJson)

    /** category names the attachment's source table, offerId its record. */
    suspend fun downloadAttachment(attachment: OfferAttachment): DownloadedAttachment =
        downloadPortalAttachment(
            source = attachment.category,
            recordId = attachment.offerId,
            attachmentId = attachment.attachmentId,
            fallbackName = attachment.fileName.ifBlank { "allegato-${attachment.attachmentId}" },
        )

    /**
     * Uses the same download path as downloadAttachment, for targets named by the assistant. A
     * blank file name gives, for example, allegato-17 for attachment id 17.
     */
    suspend fun downloadAssistantAttachment(attachment: AssistantAttachmentTarget): DownloadedAttachment =
        downloadPortalAttachment(
            source = attachment.source,
            recordId = attachment.recordId,
            attachmentId = attachment.attachmentId,
            fallbackName = attachment.fileName.ifBlank { "allegato-${attachment.attachmentId}" },
        )

    // Requests, visits and communications

    /** The user's own requests, or everyone's with showAll. */
    suspend fun loadRequests(showAll: Boolean = false): List<RequestRecord> =
        items("/api/portal/requests", RequestRecord::fromJson, if (showAll) mapOf("all" to "1") else emptyMap())

    suspend fun createRequest(payload: RequestPayload) {
        apiClient.post("/api/portal/requests", payloadJson(payload))
    }

    suspend fun updateRequest(id: String, payload: RequestPayload) {
        apiClient.put("/api/portal/requests/${segment(id)}", payloadJson(payload))
    }

    /**
     * LoadVisitsMapper() is passed as the transform, so it must accept a JSONObject and return a
     * VisitRecord.
     */
    suspend fun loadVisits(): List<VisitRecord> = items("/api/portal/visits", LoadVisitsMapper())

    suspend fun createVisit(payload: VisitPayload) {
        apiClient.post("/api/portal/visits", payloadJson(payload))
    }

    suspend fun updateVisit(id: String, payload: VisitPayload) {
        apiClient.put("/api/portal/visits/${segment(id)}", payloadJson(payload))
    }

    suspend fun loadClientCommunications(): List<ClientCommunication> =
        items("/api/portal/communications", ClientCommunication::fromJson)

    suspend fun createClientCommunication(payload: ClientCommunicationPayload) {
        apiClient.post("/api/portal/communications", payloadJson(payload))
    }

    suspend fun updateClientCommunication(id: String, payload: ClientCommunicationPayload) {
        apiClient.put("/api/portal/communications/${segment(id)}", payloadJson(payload))
    }

    suspend fun loadClientCommunicationCausali(): List<ClientCommunicationCausale> =
        items("/api/portal/communications/causali", ClientCommunicationCausale::fromJson)

    suspend fun loadClientCommunicationAttachments(communicationId: String): List<OfferAttachment> =
        items("/api/portal/communications/${segment(communicationId)}/attachments", OfferAttachment::fromJson)

    // Portal meta, overview and rapportini

    suspend fun loadPortalMeta(): PortalMeta = PortalMeta.fromJson(apiClient.get("/api/portal/meta"))

    suspend fun loadPortalOverview(): PortalOverview = PortalOverview.fromJson(apiClient.get("/api/portal/overview"))

    /** monthKey is yyyy-MM; force asks the portal to rebuild the month instead of serving it cached. */
    suspend fun loadRapportiniCalendar(monthKey: String, force: Boolean): RapportiniCalendarData =
        RapportiniCalendarData.fromJson(
            apiClient.get("/api/portal/rapportini", mapOf("month" to monthKey) + if (force) mapOf("refresh" to "1") else emptyMap())
        )

    suspend fun markRapportinoDayVerified(dayKey: String) {
        apiClient.post("/api/portal/rapportini/manual-verifications", JSONObject().put("dayKey", dayKey))
    }

    // Meeting rooms

    suspend fun loadSaleRooms(): List<SaleRoom> = items("/api/portal/sale/rooms", SaleRoom::fromJson)

    /** dal and al are yyyy-MM-dd; a blank codSala means every room. */
    suspend fun loadSaleBookings(dal: String, al: String, codSala: String): List<SaleBooking> =
        items(
            "/api/portal/sale/bookings",
            SaleBooking::fromJson,
            mapOf("dal" to dal, "al" to al) + if (codSala.isNotBlank()) mapOf("codSala" to codSala) else emptyMap(),
        )

    suspend fun createSaleBooking(payload: SaleBookingPayload) {
        apiClient.post("/api/portal/sale/bookings", payloadJson(payload))
    }

    /**
     * The numeric id needs no encoding, unlike the string ids that go through segment.
     */
    suspend fun updateSaleBooking(id: Int, payload: SaleBookingPayload) {
        apiClient.put("/api/portal/sale/bookings/$id", payloadJson(payload))
    }

    /**
     * delete still sends an empty JSON object as its body, because execute attaches one for every
     * method except GET and HEAD.
     */
    suspend fun deleteSaleBooking(id: Int) {
        apiClient.delete("/api/portal/sale/bookings/$id")
    }

    // Notifications and app updates

    suspend fun registerNotificationDevice(provider: String, token: String, appVersion: String) {
        apiClient.post(
            "/api/notifications/devices",
            JSONObject().put("provider", provider).put("token", token).put("appVersion", appVersion),
        )
    }

    /** Returns the portal's confirmation text. */
    suspend fun sendBroadcastNotification(title: String, message: String): String =
        apiClient.post("/api/notifications/broadcast", JSONObject().put("title", title).put("message", message))
            .lossyString("message", "Notifica inviata.")

    /**
     * The portal's update manifest, when its versionCode is above the installed one; an empty reply
     * means no update.
     */
    suspend fun checkForUpdate(): AppUpdateInfo? {
        // An empty reply body reaches this point as an empty JSONObject, which length() reports as
        // 0.
        val manifest = apiClient.get("/api/app/update")
        if (manifest.length() == 0) return null
        val update = AppUpdateInfo.fromJson(manifest)
        // getLongVersionCode combines versionCodeMajor and versionCode into one Long, so the
        // comparison below is made on Longs.
        val installed = PackageInfoCompat.getLongVersionCode(
            appContext.packageManager.getPackageInfo(appContext.packageName, 0)
        )
        // Example: a manifest versionCode of 42 with 41 installed returns the update, while an
        // equal or lower code returns null.
        return update.takeIf { it.versionCode > installed }
    }

    /** Saves the APK to the cache and returns its content Uri for the package installer. */
    suspend fun downloadUpdateApk(updateInfo: AppUpdateInfo?): Uri {
        // A null argument triggers a fresh check; when no newer version exists, this throws before
        // anything is downloaded.
        val update = updateInfo ?: checkForUpdate() ?: throw IllegalStateException("Nessun aggiornamento disponibile")
        // An absolute apkUrl is used as is by url(), and the cookie jar then sends only the
        // cookies that match that URL. A name from Content-Disposition takes precedence over the
        // fallback.
        val (file, _) = apiClient.download(
            update.apkUrl,
            emptyMap(),
            File(appContext.cacheDir, "updates"),
            "s3app-${update.versionName}.apk",
        )
        // FileProvider.getUriForFile throws IllegalArgumentException unless the provider's
        // configured paths cover this cache subdirectory.
        return FileProvider.getUriForFile(appContext, FILE_PROVIDER_AUTHORITY, file)
    }

    // Twproject

    suspend fun loadTwprojectPersonResources(username: String): List<TwprojectPersonOption> =
        twproject.listPersonResources(twprojectKey(username))

    /**
     * Throws when no key is stored for the username or when Twproject finds no person for it.
     */
    suspend fun loadTwprojectRequester(username: String): TwprojectPersonOption =
        twproject.findPerson(twprojectKey(username), username)
            ?: throw IllegalStateException("Utente Twproject non trovato")

    suspend fun searchTwprojectTasks(username: String, query: String): List<TwprojectTaskOption> =
        twproject.searchTasks(twprojectKey(username), query)

    suspend fun createTwprojectTodo(username: String, input: TwprojectCreateTodoInput): JSONObject =
        twproject.createTodo(twprojectKey(username), input)

    suspend fun loadTwprojectTodoDetails(username: String, id: String): TwprojectTodoDetails =
        twproject.getTodo(twprojectKey(username), id)

    suspend fun updateTwprojectTodo(username: String, id: String, input: TwprojectCreateTodoInput) =
        twproject.updateTodo(twprojectKey(username), id, input)

    suspend fun deleteTwprojectTodo(username: String, id: String) =
        twproject.deleteTodo(twprojectKey(username), id)

    /** When Twproject does not echo the comment, it is read back from the to-do. */
    suspend fun addTwprojectTodoComment(username: String, id: String, comment: String): TwprojectComment {
        // The key is read once and reused for both the add call and the fallback read.
        val key = twprojectKey(username)
        // The fallback compares against the cleaned text and takes the last matching comment in
        // the list, so a repeated identical comment resolves to the latest one.
        return twproject.addComment(key, id, comment)
            ?: twproject.getTodo(key, id).comments.lastOrNull { it.comment == comment.cleanTwprojectText() }
            ?: throw IllegalStateException("Commento Twproject non salvato")
    }

    suspend fun loadTwprojectTodoHistory(username: String, id: String): List<TwprojectHistoryEntry> =
        twproject.loadIssueHistory(twprojectKey(username), id)

    /** With the user's personal key the list comes from Twproject, else from the portal. */
    suspend fun loadTwprojectTodos(status: String, risorsa: String, username: String): List<TwprojectTodo> =
        credentialStore.loadTwprojectApiKey(username)?.let { twproject.loadTodos(it, status, risorsa) }
            ?: items("/api/twproject/todos", TwprojectTodo::fromJson, mapOf("status" to status, "risorsa" to risorsa))

    /** id may also be a to-do code. Null when the portal no longer has it. */
    suspend fun loadTwprojectTodoById(id: String, username: String): TwprojectTodo? {
        // With a key, the to-do comes straight from Twproject and the portal is not asked; without
        // one, the portal lookup below is used.
        val key = credentialStore.loadTwprojectApiKey(username)
        if (key != null) {
            val details = twproject.getTodo(key, id)
            val status = details.statusId.toString()
            // Twproject details carry no separate code or update time, so the id doubles as the
            // code and updatedAt stays empty. A blank status name falls back to
            // formatTwprojectStatus of the numeric status id.
            return TwprojectTodo(
                id = details.id,
                code = details.id,
                subject = details.subject,
                status = status,
                statusLabel = details.statusName.ifBlank { status.formatTwprojectStatus() },
                priority = details.gravityName,
                task = details.taskName,
                shouldCloseBy = details.shouldCloseBy,
                assignedByName = details.assignedByName,
                updatedAt = "",
            )
        }
        return try {
            TwprojectTodo.fromJson(apiClient.get("/api/twproject/todos/${segment(id)}").getJSONObject("item"))
        } catch (exception: PortalHttpException) {
            // Only 404 becomes null; every other portal error propagates.
            if (exception.code == 404) null else throw exception
        }
    }

    /**
     * Twproject person resources are reshaped into the filter option type that the portal list
     * uses, with code kept as code and name becoming label.
     */
    suspend fun loadTwprojectResourceOptions(username: String): List<TicketFilterOption> =
        credentialStore.loadTwprojectApiKey(username)
            ?.let { key -> twproject.listPersonResources(key).map { TicketFilterOption(code = it.code, label = it.name) } }
            ?: items("/api/twproject/resources", TicketFilterOption::fromJson)

    /**
     * Makes the same key-or-portal choice as loadTwprojectTodos, passing the same status and
     * risorsa filters to either source.
     */
    suspend fun loadTwprojectStartProjects(status: String, risorsa: String, username: String): List<TwprojectStartProject> =
        credentialStore.loadTwprojectApiKey(username)?.let { twproject.loadStartProjects(it, status, risorsa) }
            ?: items("/api/twproject/start-projects", TwprojectStartProject::fromJson, mapOf("status" to status, "risorsa" to risorsa))

    // JPA (holidays and leave)

    /** The credentials are kept for account only once the JPA bridge has accepted them. */
    suspend fun verifyAndSaveJpaCredentials(account: String, username: String, password: String): String {
        // A rejected login makes post throw PortalHttpException, so the save below runs only after
        // the bridge has accepted the credentials.
        val response = apiClient.post(
            "/api/jpa/credentials/verify",
            JSONObject().put("username", username).put("password", password),
        )
        // The credentials are stored under account, the app user, while username and password are
        // the JPA login itself.
        credentialStore.saveJpaCredentials(account, JpaCredentials(username = username, password = password))
        return response.lossyString("message", "Credenziali JPA salvate.")
    }

    /**
     * Dates are dd/MM/yyyy, times HH:mm. The job is followed until it ends, for at most
     * JPA_JOB_POLLS seconds; a job still running then is returned as it is.
     */
    suspend fun submitJpaFeriePermessi(
        account: String,
        commessa: String,
        tipoRichiesta: String,
        dal: String,
        al: String,
        descrizione: String,
        includeMattina: Boolean,
        mattinaDa: String,
        mattinaA: String,
        includePomeriggio: Boolean,
        pomeriggioDa: String,
        pomeriggioA: String,
    ): JpaJob {
        // Each time slot is added only when it is included; with neither slot, fasce is sent as an
        // empty object.
        val fasce = JSONObject()
        if (includeMattina) fasce.put("mattina", JSONObject().put("da", mattinaDa).put("a", mattinaA))
        if (includePomeriggio) fasce.put("pomeriggio", JSONObject().put("da", pomeriggioDa).put("a", pomeriggioA))
        // withJpaCredentials throws before any request is made when account has no stored JPA
        // credentials.
        val body = withJpaCredentials(account, JSONObject())
            .put("tipoCommessa", commessa)
            .put("tipoRichiesta", tipoRichiesta)
            .put("dal", dal)
            .put("al", al)
            .put("descrizione", descrizione)
            .put("fasce", fasce)
        var job = JpaJob.fromJson(apiClient.post("/api/jpa/ferie-permessi", body))
        // Each round checks the state first and sleeps second, so a job already finished in the
        // submit reply returns without any delay.
        repeat(JPA_JOB_POLLS) {
            if (!job.isRunning) return job
            delay(1000)
            // Every poll reuses the id from the current job and replaces job with the latest state
            // the portal reports.
            job = JpaJob.fromJson(apiClient.get("/api/jpa/ferie-permessi/jobs/${segment(job.id)}"))
        }
        return job
    }

    /** operation is list, prepare or confirm; input carries that operation's fields. */
    suspend fun manageJpaAbsences(username: String, operation: String, input: JSONObject): JSONObject =
        apiClient.post(
            "/api/jpa/ferie-permessi/absences",
            withJpaCredentials(username, JSONObject(input.toString())).put("operation", operation),
        )

    // Assistant

    /** Any portal call for the assistant: method defaults to GET, query becomes URL parameters. */
    suspend fun callAssistantApi(path: String, method: String?, body: JSONObject?, query: JSONObject?): Any =
        apiClient.request(
            method ?: "GET",
            path,
            query?.let { q -> q.keys().asSequence().filterNot(q::isNull).associateWith { q.get(it).toString() } }.orEmpty(),
            body,
        )

    /**
     * Throws before any Twproject call when the user has not saved a personal key.
     */
    private fun twprojectKey(username: String): String =
        credentialStore.loadTwprojectApiKey(username) ?: throw IllegalStateException("Chiave personale Twproject mancante")

    /**
     * Writes the credentials into body and returns the same object, overwriting any jpaUsername or
     * jpaPassword already present.
     */
    private fun withJpaCredentials(account: String, body: JSONObject): JSONObject {
        val credentials = credentialStore.loadJpaCredentials(account)
            ?: throw IllegalStateException("Credenziali JPA mancanti")
        return body.put("jpaUsername", credentials.username).put("jpaPassword", credentials.password)
    }

    /**
     * A reply without an items array gives an empty list, and entries that are not objects are
     * skipped.
     */
    private suspend fun <T> items(path: String, transform: (JSONObject) -> T, query: Map<String, String> = emptyMap()): List<T> =
        apiClient.get(path, query).optJSONArray("items").mapObjects(transform)

    private suspend fun downloadPortalAttachment(
        source: String,
        recordId: String,
        attachmentId: String,
        fallbackName: String,
    ): DownloadedAttachment {
        // All attachments share one cache directory, so a later download with the same file name
        // overwrites the earlier file. The returned file name is the sanitized one actually
        // written.
        val (file, mimeType) = apiClient.download(
            "/api/portal/attachments/download",
            mapOf("source" to source, "recordId" to recordId, "attachmentId" to attachmentId),
            File(appContext.cacheDir, "attachments"),
            fallbackName,
        )
        return DownloadedAttachment(
            fileName = file.name,
            file = file,
            uri = FileProvider.getUriForFile(appContext, FILE_PROVIDER_AUTHORITY, file),
            mimeType = mimeType,
        )
    }

    /** The payload's properties under their own names; lists become JSON arrays. */
    private fun payloadJson(payload: Any): JSONObject = JSONObject().apply {
        // Only the class's own declared fields are read, skipping static ones such as constants;
        // for a Kotlin class, each property's backing field carries the property's name and value.
        payload.javaClass.declaredFields
            .filterNot { java.lang.reflect.Modifier.isStatic(it.modifiers) }
            .forEach { field ->
                field.isAccessible = true
                // Lists become a JSONArray. org.json's put removes the key when the value is null,
                // so null properties are left out of the body.
                put(field.name, field.get(payload).let { if (it is List<*>) JSONArray(it) else it })
            }
    }

    /**
     * URLEncoder form-encodes and writes a space as "+"; replacing it gives path encoding, so "A
     * B/C" becomes "A%20B%2FC". A literal plus is already encoded as "%2B" and is unaffected.
     */
    private fun segment(value: String): String = URLEncoder.encode(value, "UTF-8").replace("+", "%20")

    private companion object {
        // Must equal the authority of the app's declared FileProvider, or getUriForFile throws.
        const val FILE_PROVIDER_AUTHORITY = "it.ixvoria.s3app.fileprovider"
        // The number of one-second polling rounds in submitJpaFeriePermessi, which gives roughly a
        // minute of waiting plus request time.
        const val JPA_JOB_POLLS = 60
    }
}
