// Stand-in for the company portal (the server behind https://portal.example/): the JSON API of
// notes/data-layer.md §3 on the JDK's HttpServer at 127.0.0.1, with a cookie session and the
// in-memory StubStore. It starts the Twproject stand-in (TwprojectStub) on its own port too.
// The JPA bridge and the assistant endpoints are registered from JpaStub.kt and AssistantStub.kt.
package it.ixvoria.s3app.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.Normalizer
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.YearMonth
import java.time.temporal.ChronoUnit
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class StubError(val status: Int, message: String) : RuntimeException(message)

class StubReply(val bytes: ByteArray, val type: String, val status: Int = 200, val headers: Map<String, String> = emptyMap())

class StubCall(val exchange: HttpExchange, val params: List<String>, val query: Map<String, String>, val body: JSONObject, private val sessionUser: JSONObject?) {
    val user: JSONObject get() = sessionUser!!
    val code: String get() = user.s("code")
    fun q(name: String) = query[name].orEmpty().trim()
    fun b(name: String) = body.s(name)
}

fun fail(status: Int, message: String): Nothing = throw StubError(status, message)
fun JSONObject.s(key: String): String = if (isNull(key)) "" else optString(key).trim()
fun JSONObject.copy() = JSONObject(toString())
fun pick(json: JSONObject, vararg keys: String) = JSONObject(json, arrayOf(*keys))
fun items(list: List<JSONObject>, hasMore: Boolean = false): JSONObject = JSONObject().put("items", JSONArray(list)).put("hasMore", hasMore)
fun item(json: JSONObject): JSONObject = JSONObject().put("item", json)
fun ok(): JSONObject = JSONObject().put("ok", true)
fun objects(array: JSONArray?) = List(array?.length() ?: 0) { array!!.optJSONObject(it) }.filterNotNull()
fun String.norm() = Normalizer.normalize(this, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase().trim()
fun truthy(value: String) = value.lowercase() in setOf("1", "true", "y", "s", "si", "yes")
fun now(): String = LocalDateTime.now(ROME).truncatedTo(ChronoUnit.MINUTES).toString()
fun isoDate(value: String): LocalDate? = runCatching { LocalDate.parse(value) }.getOrNull()
fun minutes(time: String): Int? = Regex("""([01]\d|2[0-3]):([0-5]\d)""").matchEntire(time.trim())?.destructured?.let { (h, m) -> h.toInt() * 60 + m.toInt() }

/** True when every word of [query] appears in one of [fields], ignoring case and accents. */
fun matchesText(query: String, vararg fields: String) =
    query.norm().split(Regex("\\s+")).filter { it.isNotEmpty() }.all { word -> fields.any { it.norm().contains(word) } }

class PortalStub private constructor(val store: StubStore) {
    private class Route(val method: String, val pattern: Regex, val open: Boolean, val handler: (StubCall) -> Any?)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val routes = mutableListOf<Route>()
    val baseUrl = "http://127.0.0.1:${server.address.port}/"
    val twproject = TwprojectStub(store)
    val twprojectUrl get() = twproject.url

    companion object {
        const val COOKIE = "S3SESSION"
        private const val JSON = "application/json; charset=utf-8"
        private val CLIENT_KEYS = ("ragSoc tipo stato codCli codAge subAge codPag codLis indiri cap localita prov nazione tel fax email email2 pec " +
            "emailSped pecSped url pIva codFis iban cla06 cla07 cla08 cla10 txt01 txt03 note noteInt").split(" ")

        /** Starts the portal and Twproject stand-ins on free ports of 127.0.0.1, seeded from [store]. */
        fun start(store: StubStore = StubStore.load()) = PortalStub(store).apply {
            registerPortal(); registerJpa(); registerAssistant()
            server.createContext("/") { handle(it) }
            server.start()
        }
    }

    /** Points the app at the stand-ins (the settings behind S3ViewModel.baseUrl and TwprojectApiClient) and installs the keystore stand-in. */
    fun useInApp() = apply {
        AndroidKeyStoreStub.install()
        System.setProperty("s3.baseUrl", baseUrl)
        System.setProperty("s3.twprojectUrl", twprojectUrl)
    }

    fun stop() {
        server.stop(0)
        twproject.stop()
    }

    /** Registers a handler; "{name}" in [path] is one path segment, handed over in StubCall.params. */
    fun on(method: String, path: String, open: Boolean = false, handler: (StubCall) -> Any?) {
        routes += Route(method, Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)")), open, handler)
    }

    fun json(json: JSONObject, status: Int = 200, headers: Map<String, String> = emptyMap()) =
        StubReply(json.toString().toByteArray(), JSON, status, headers)

    private fun handle(exchange: HttpExchange) = exchange.use {
        val reply = try {
            synchronized(store) { dispatch(exchange) }
        } catch (error: StubError) {
            json(JSONObject().put("error", error.message), error.status)
        } catch (error: Exception) {
            json(JSONObject().put("error", "Errore interno: ${error.message}"), 500)
        }
        exchange.responseHeaders.set("Content-Type", reply.type)
        reply.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        exchange.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        if (reply.bytes.isNotEmpty()) exchange.responseBody.write(reply.bytes)
    }

    private fun decode(value: String) = URLDecoder.decode(value, "UTF-8")

    private fun sessionToken(exchange: HttpExchange) = exchange.requestHeaders["Cookie"].orEmpty()
        .flatMap { it.split(';') }.map { it.trim() }.firstOrNull { it.startsWith("$COOKIE=") }?.substringAfter('=')

    private fun dispatch(exchange: HttpExchange): StubReply {
        val found = routes.mapNotNull { route -> route.pattern.matchEntire(exchange.requestURI.rawPath)?.let { route to it } }
        if (found.isEmpty()) fail(404, "Risorsa non trovata.")
        val (route, match) = found.firstOrNull { it.first.method == exchange.requestMethod } ?: fail(405, "Metodo non consentito.")
        val user = sessionToken(exchange)?.let { store.sessions[it] }?.let(store::user)
        if (!route.open && user == null) fail(401, "Sessione scaduta: accedi di nuovo.")
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8).trim()
        val body = if (text.isEmpty()) JSONObject() else runCatching { JSONObject(text) }.getOrElse { fail(400, "Richiesta non valida.") }
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }
        return when (val result = route.handler(StubCall(exchange, match.groupValues.drop(1).map(::decode), query, body, user))) {
            is StubReply -> result
            is JSONObject -> json(result)
            else -> StubReply(ByteArray(0), JSON, 204)
        }
    }

    private fun appUser(user: JSONObject) = pick(user, "username", "fullName", "isAdmin", "canManageMonitorContent",
        "canSendBroadcastNotification", "broadcastNotificationTitle", "broadcastMessageMaxLength")

    private fun attachmentsOf(source: String, recordId: String) =
        store.attachments.filter { it.s("source") == source && it.s("recordId") == recordId }

    private fun attachmentView(attachment: JSONObject) = pick(attachment, "idAtc", "path", "oggetto", "note", "fileTypeLabel", "dtAtc")
        .put("id", attachment.s("recordId")).put("tpoCat", attachment.s("source"))

    private fun fileName(path: String) = path.replace('\\', '/').substringAfterLast('/')

    private fun ticket(id: String) = store.tickets.firstOrNull { it.s("CAT__ID") == id } ?: fail(404, "Ticket non trovato.")
    private fun isClosed(ticket: JSONObject) = ticket.s("STATO_ATT").norm().contains("chius")

    private fun ticketView(ticket: JSONObject): JSONObject {
        val blocked = store.client(ticket.s("CLIENTE"))?.optBoolean("blocked") == true
        val assignee = ticket.s("RISORSAASSEGNATA")
        return ticket.copy().put("CLIENTE_DESC", store.clientName(ticket.s("CLIENTE")))
            .put("PRTY_DESC", store.ticketPriorities.optString(ticket.s("PRTY")))
            .put("RISORSAASSEGNATA_DESC", if (assignee.isEmpty()) "" else store.userName(assignee))
            .put("clientStatus", if (blocked) "blocked" else "active").put("clientStatusLabel", if (blocked) "Bloccato" else "Attivo")
            .put("NUM_ATC", attachmentsOf("ATTIVITA_CLI", ticket.s("CAT__ID")).size)
    }

    /** The filters of TicketQueryFilters: year 0 or missing means every year; includeUnassignedRisorsa adds unassigned tickets (alone when risorsa is blank). */
    private fun ticketFilter(call: StubCall): (JSONObject) -> Boolean {
        val year = call.q("year").toIntOrNull() ?: 0
        val risorsa = call.q("risorsa")
        val unassigned = truthy(call.q("includeUnassignedRisorsa"))
        fun same(ticket: JSONObject, key: String, param: String) = call.q(param).isEmpty() || ticket.s(key).equals(call.q(param), true)
        return { ticket ->
            val assignee = ticket.s("RISORSAASSEGNATA")
            same(ticket, "STATO_ATT", "status") && same(ticket, "PRTY", "priority") && same(ticket, "AREA_ATT", "area") &&
                same(ticket, "CLIENTE", "cliente") && (year == 0 || ticket.s("DATARICH").take(4) == year.toString()) &&
                (if (risorsa.isEmpty()) !unassigned || assignee.isEmpty() else assignee.equals(risorsa, true) || unassigned && assignee.isEmpty())
        }
    }

    private fun dateTime(value: String): LocalDateTime? =
        runCatching { LocalDateTime.parse(value) }.getOrNull() ?: isoDate(value.take(10))?.atStartOfDay()

    private fun clientRecord(client: JSONObject): JSONObject {
        val id = client.s("idNome")
        val blocked = client.optBoolean("blocked")
        return JSONObject().put("idnome", id).put("id", client.s("catId")).put("ragsoc", client.s("ragSoc")).put("prv", client.s("prov"))
            .put("loc", client.s("localita")).put("ind", client.s("indiri")).put("stato", client.s("nazione"))
            .put("commercialeCode", client.s("codAge")).put("clientStatus", if (blocked) "blocked" else "active")
            .put("clientStatusLabel", if (blocked) "Bloccato" else "Attivo")
            .put("numOfferteAperte", offersOf(id).count { it.s("stato") == "Aperta" }).put("numOfferte", offersOf(id).size)
            .put("numAtc", attachmentsOf("WBNOMI", id).size)
    }

    private fun clientDetail(client: JSONObject): JSONObject {
        val offers = offersOf(client.s("idNome"))
        return client.copy().put("numOfferte", offers.size).put("numAtc", attachmentsOf("WBNOMI", client.s("idNome")).size)
            .put("lastOfferDate", offers.firstOrNull()?.s("data").orEmpty())
    }

    private fun offersOf(idNome: String) = store.offers.filter { it.s("idNome") == idNome }.sortedByDescending { it.s("data") }
        .map { it.copy().put("offNum", it.s("numOfferta")).put("attachmentsCount", attachmentsOf("OFFERTE", it.s("id")).size) }

    private fun writeClient(client: JSONObject, body: JSONObject): JSONObject {
        CLIENT_KEYS.forEach { if (body.has(it)) client.put(it, body.s(it)) }
        if (client.s("ragSoc").isEmpty()) fail(400, "La ragione sociale è obbligatoria.")
        return item(clientDetail(client))
    }

    private fun attachmentTarget(attachment: JSONObject): JSONObject {
        val recordId = attachment.s("recordId")
        val (type, label, client) = when (attachment.s("source")) {
            "OFFERTE" -> store.offers.firstOrNull { it.s("id") == recordId }
                .let { Triple("Offerta", "${it?.s("numOfferta")} ${it?.s("descrizione")}", it?.s("idNome").orEmpty()) }
            "ATTIVITA_CLI" -> store.tickets.firstOrNull { it.s("CAT__ID") == recordId }
                .let { Triple("Ticket", "#$recordId ${it?.s("OGGETTO")}", it?.s("CLIENTE").orEmpty()) }
            "COMCLI" -> store.communications.firstOrNull { it.s("catId") == recordId }
                .let { Triple("Comunicazione", it?.s("oggetto").orEmpty(), it?.s("aziendaCode").orEmpty()) }
            else -> Triple("Cliente", store.clientName(recordId), recordId)
        }
        return JSONObject().put("idAtc", attachment.s("idAtc")).put("source", attachment.s("source")).put("recordId", recordId)
            .put("recordType", type).put("recordLabel", label).put("clientLabel", store.clientName(client))
            .put("fileName", fileName(attachment.s("path"))).put("subject", attachment.s("oggetto")).put("note", attachment.s("note"))
            .put("fileTypeLabel", attachment.s("fileTypeLabel")).put("attachmentDate", attachment.s("dtAtc"))
    }

    private fun requestView(request: JSONObject) = request.copy()
        .put("des", store.requestTypes.firstOrNull { it.s("tpo") == request.s("tpo") }?.s("des") ?: request.s("tpo"))
        .put("ragSoc", store.clientName(request.s("idNome"))).put("codCar", store.userName(request.s("codCarCode")))
        .put("usrIns", store.userName(request.s("usrInsCode")))
        .put("grpDes", store.groups.firstOrNull { it.s("grpCod") == request.s("grpCod") }?.s("grpDes").orEmpty())

    private fun writeRequest(request: JSONObject, call: StubCall): JSONObject {
        val body = call.body
        listOf("idNome", "tpo", "stato", "oggetto", "scad", "oraScad", "grpCod", "ggAnt", "mailSal", "mailSca", "note").forEach { if (body.has(it)) request.put(it, body.s(it)) }
        val type = store.requestTypes.firstOrNull { it.s("tpo") == request.s("tpo") } ?: fail(400, "Tipo richiesta non valido.")
        if (body.has("codCar")) request.put("codCarCode", body.s("codCar"))
        if (request.s("codCarCode").isEmpty()) request.put("codCarCode", type.s("uteDft").ifEmpty { call.code })
        if (store.userByCode(request.s("codCarCode")) == null) fail(400, "Incaricato non valido.")
        if (request.s("oggetto").isEmpty()) fail(400, "L'oggetto della richiesta è obbligatorio.")
        if (request.s("scad").isNotEmpty() && isoDate(request.s("scad")) == null) fail(400, "Data di scadenza non valida.")
        if (request.s("stato").isEmpty()) request.put("stato", "1-NEW")
        if (request.s("stato") !in List(store.requestStatuses.length()) { store.requestStatuses.getString(it) }) fail(400, "Stato richiesta non valido.")
        return item(requestView(request))
    }

    private fun visitView(visit: JSONObject) = visit.copy()
        .put("commerciale", store.userName(visit.s("commercialeCode"))).put("azienda", store.clientName(visit.s("aziendaCode")))

    private fun writeVisit(visit: JSONObject, body: JSONObject): JSONObject {
        listOf("dataVisita", "personaInc", "note").forEach { if (body.has(it)) visit.put(it, body.s(it)) }
        if (body.has("commerciale")) visit.put("commercialeCode", body.s("commerciale"))
        if (body.has("azienda")) visit.put("aziendaCode", body.s("azienda"))
        if (isoDate(visit.s("dataVisita")) == null) fail(400, "Data della visita non valida.")
        if (store.userByCode(visit.s("commercialeCode")) == null) fail(400, "Commerciale non valido.")
        if (store.client(visit.s("aziendaCode")) == null) fail(400, "Cliente non trovato.")
        return item(visitView(visit))
    }

    private fun communicationView(message: JSONObject) = message.copy()
        .put("azienda", store.clientName(message.s("aziendaCode"))).put("redatt", store.userName(message.s("redattCode")))
        .put("causale", store.causali.firstOrNull { it.s("codice") == message.s("causaleCode") }?.s("descrizione") ?: message.s("causaleCode"))
        .put("usrIns", store.userName(message.s("usrInsCode")))
        .put("usrMod", message.s("usrModCode").let { if (it.isEmpty()) "" else store.userName(it) })
        .put("numAtc", attachmentsOf("COMCLI", message.s("catId")).size)

    private fun writeCommunication(message: JSONObject, body: JSONObject): JSONObject {
        listOf("data", "oggetto", "persRif", "tipInv", "tipoCom", "note").forEach { if (body.has(it)) message.put(it, body.s(it)) }
        mapOf("azienda" to "aziendaCode", "redatt" to "redattCode", "causale" to "causaleCode").forEach { (key, code) -> if (body.has(key)) message.put(code, body.s(key)) }
        if (store.client(message.s("aziendaCode")) == null) fail(400, "Cliente non trovato.")
        if (message.s("oggetto").isEmpty()) fail(400, "L'oggetto della comunicazione è obbligatorio.")
        if (isoDate(message.s("data")) == null) fail(400, "Data della comunicazione non valida.")
        return item(communicationView(message))
    }

    private fun workWeek(user: JSONObject) = user.optJSONObject("workWeek")
        ?: JSONObject().put("hasCustomHours", false).put("lun", 8).put("mar", 8).put("mer", 8).put("gio", 8).put("ven", 8)

    private fun rapportinoView(report: JSONObject): JSONObject {
        fun span(from: String, to: String) = ((minutes(report.s(to)) ?: 0) - (minutes(report.s(from)) ?: 0)) / 60.0
        val work = span("timStr", "timEnd") - span("pauStr", "pauEnd")
        return report.copy().put("risorsa", store.userName(report.s("risorsaCode"))).put("oreLavoro", work)
            .put("oreTotali", work + report.optDouble("oreViaggio", 0.0))
    }

    private fun month(call: StubCall) =
        if (call.q("month").isEmpty()) YearMonth.from(today()) else runCatching { YearMonth.parse(call.q("month")) }.getOrElse { fail(400, "Mese non valido.") }

    private fun reportsOf(call: StubCall, month: YearMonth) = store.rapportini
        .filter { it.s("risorsaCode") == call.code && it.s("dataRapportoIso").startsWith(month.toString()) }.map(::rapportinoView)

    private fun bookingView(booking: JSONObject) = booking.copy()
        .put("utenteInserimento", store.userName(booking.s("utenteInserimentoCode")))
        .put("utenteModifica", booking.s("utenteModificaCode").let { if (it.isEmpty()) "" else store.userName(it) })

    private fun writeBooking(booking: JSONObject, call: StubCall): JSONObject {
        val body = call.body
        val participants = body.optJSONArray("partecipanti")?.let { array -> List(array.length()) { array.getString(it).trim() } } ?: emptyList()
        if (listOf("codSala", "dataPrenotazione", "oraInizio", "oraFine", "note").any { body.s(it).isEmpty() }) fail(400, "Compila tutti i campi obbligatori della prenotazione.")
        if (participants.none { it.isNotEmpty() }) fail(400, "Seleziona almeno una persona partecipante alla prenotazione.")
        if (body.optString("note").length > 250) fail(400, "Le note possono contenere al massimo 250 caratteri.")
        val date = isoDate(body.s("dataPrenotazione")) ?: fail(400, "Data non valida.")
        val start = minutes(body.s("oraInizio")) ?: fail(400, "Orari non validi.")
        val end = minutes(body.s("oraFine")) ?: fail(400, "Orari non validi.")
        if (date.dayOfWeek.value > 5) fail(400, "Non è possibile prenotare sale il sabato o la domenica.")
        if (end <= start) fail(400, "L'ora di fine deve seguire l'ora di inizio.")
        val room = store.rooms.firstOrNull { it.s("codSala").equals(body.s("codSala"), true) } ?: fail(400, "La sala selezionata non esiste.")
        if (store.bookings.any {
                it.s("id") != booking.s("id") && it.s("codSala").equals(room.s("codSala"), true) && it.s("dataPrenotazione") == date.toString() &&
                    start < (minutes(it.s("oraFine")) ?: 0) && end > (minutes(it.s("oraInizio")) ?: 0)
            }) fail(409, "La sala selezionata è già prenotata in questa fascia oraria.")
        booking.put("codSala", room.s("codSala")).put("dataPrenotazione", date.toString()).put("oraInizio", body.s("oraInizio"))
            .put("oraFine", body.s("oraFine")).put("note", body.optString("note")).put("partecipantiCodici", participants.joinToString(","))
        return item(bookingView(booking))
    }

    private fun booking(id: String) = store.bookings.firstOrNull { it.s("id") == id } ?: fail(404, "Prenotazione non trovata.")

    private fun apkUrl(manifest: JSONObject) = manifest.s("apkUrl").let { if (it.startsWith("http")) it else baseUrl + it.removePrefix("/") }

    private fun registerPortal() {
        on("POST", "/api/auth/login", open = true) { call ->
            val user = store.user(call.b("username"))?.takeIf { it.optString("password") == call.body.optString("password") }
                ?: fail(401, "Nome utente o password non validi.")
            val token = UUID.randomUUID().toString()
            store.sessions[token] = user.s("username")
            json(JSONObject().put("user", appUser(user)), headers = mapOf("Set-Cookie" to "$COOKIE=$token; Path=/; HttpOnly"))
        }
        on("GET", "/api/auth/me") { JSONObject().put("user", appUser(it.user)) }
        on("POST", "/api/auth/logout") { call ->
            store.sessions.remove(sessionToken(call.exchange))
            json(ok(), headers = mapOf("Set-Cookie" to "$COOKIE=; Path=/; Max-Age=0"))
        }

        on("GET", "/api/tickets/open") { call -> items(store.tickets.filter { !isClosed(it) && ticketFilter(call)(it) }.sortedByDescending { it.s("DATARICH") }.map(::ticketView)) }
        on("GET", "/api/tickets/closed") { call -> items(store.tickets.filter { isClosed(it) && ticketFilter(call)(it) }.sortedByDescending { it.s("DATARICH") }.map(::ticketView)) }
        on("GET", "/api/metrics/summary") { call ->
            val (closed, open) = store.tickets.filter(ticketFilter(call)).partition(::isClosed)
            val hours = closed.mapNotNull { ticket ->
                val from = dateTime(ticket.s("DATARICH")) ?: return@mapNotNull null
                dateTime(ticket.s("DATCHIU"))?.let { Duration.between(from, it).toMinutes() / 60.0 }
            }
            val recent = today().minusDays(7).toString()
            JSONObject().put("summary", JSONObject().put("open_count", open.size).put("closed_count", closed.size)
                .put("avg_resolution_hours", if (hours.isEmpty()) 0.0 else Math.round(hours.average() * 10) / 10.0))
                .put("overview", JSONObject().put("recentNews", open.count { it.s("DATARICH") >= recent })
                    .put("plannedInterventions", open.count { it.s("STATO_ATT").norm().startsWith("pianificat") }))
        }
        on("GET", "/api/tickets/filter-options") {
            fun options(pairs: List<Pair<String, String>>) = JSONArray(pairs.filter { it.first.isNotEmpty() }.distinct()
                .map { JSONObject().put("code", it.first).put("label", it.second) })
            val priorities = store.ticketPriorities.keys().asSequence().sorted().map { it to store.ticketPriorities.getString(it) }.toList()
            JSONObject().put("statuses", options(store.tickets.map { it.s("STATO_ATT") to it.s("STATO_ATT") }.sortedBy { it.first }))
                .put("priorities", options(priorities))
                .put("areas", options(store.tickets.map { it.s("AREA_ATT") to it.s("AREA_ATT") }.sortedBy { it.first }))
                .put("clients", options(store.clients.map { it.s("idNome") to it.s("ragSoc") }.sortedBy { it.second }))
                .put("assignees", options(store.users.map { it.s("code") to it.s("fullName") }.sortedBy { it.second }))
        }
        on("GET", "/api/tickets/{id}/attachments") { call -> items(attachmentsOf("ATTIVITA_CLI", ticket(call.params[0]).s("CAT__ID")).map(::attachmentView)) }
        on("GET", "/api/tickets/{id}/link") { call -> JSONObject().put("url", baseUrl + "tickets/" + ticket(call.params[0]).s("CAT__ID")) }
        on("GET", "/tickets/{id}", open = true) { call ->
            val ticket = ticketView(ticket(call.params[0]))
            fun html(key: String) = ticket.s(key).replace("&", "&amp;").replace("<", "&lt;")
            StubReply(("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Ticket ${html("CAT__ID")}</title></head><body>" +
                "<h1>Ticket ${html("CAT__ID")}: ${html("OGGETTO")}</h1><p>${html("CLIENTE_DESC")} · ${html("STATO_ATT")} · ${html("PRTY_DESC")}</p>" +
                "<p>${html("DES_ATT")}</p></body></html>").toByteArray(), "text/html; charset=utf-8")
        }

        on("GET", "/api/portal/clients") { call ->
            val found = store.clients.filter {
                (call.q("type").isEmpty() || it.s("tipo").equals(call.q("type"), true)) &&
                    matchesText(call.q("q"), it.s("idNome"), it.s("ragSoc"), it.s("localita"), it.s("pIva"), it.s("codCli"))
            }.sortedBy { it.s("ragSoc") }
            val limit = call.q("limit").toIntOrNull()?.takeIf { it > 0 } ?: found.size
            items(found.take(limit).map(::clientRecord), found.size > limit)
        }
        on("GET", "/api/portal/clients/{idNome}") { call -> item(clientDetail(store.client(call.params[0]) ?: fail(404, "Cliente non trovato."))) }
        on("GET", "/api/portal/clients/{idNome}/offers") { call -> items(offersOf((store.client(call.params[0]) ?: fail(404, "Cliente non trovato.")).s("idNome"))) }
        on("POST", "/api/portal/clients") { call ->
            val number = (store.clients.mapNotNull { Regex("CLI(\\d+)").matchEntire(it.s("idNome"))?.groupValues?.get(1)?.toInt() }.maxOrNull() ?: 0) + 1
            val client = JSONObject().put("idNome", "CLI%03d".format(number)).put("catId", StubStore.nextId(store.clients, "catId"))
            writeClient(client, call.body).also { store.clients += client }
        }
        on("PUT", "/api/portal/clients/{idNome}") { call ->
            val client = store.client(call.params[0]) ?: fail(404, "Cliente non trovato.")
            val updated = client.copy()
            writeClient(updated, call.body).also { store.clients[store.clients.indexOf(client)] = updated }
        }

        on("GET", "/api/portal/clients/{idNome}/attachments") { call ->
            items(attachmentsOf("WBNOMI", (store.client(call.params[0]) ?: fail(404, "Cliente non trovato.")).s("idNome")).map(::attachmentView))
        }
        on("GET", "/api/portal/offers/{id}/attachments") { call ->
            if (store.offers.none { it.s("id") == call.params[0] }) fail(404, "Offerta non trovata.")
            items(attachmentsOf("OFFERTE", call.params[0]).map(::attachmentView))
        }
        on("GET", "/api/portal/communications/{id}/attachments") { call ->
            if (store.communications.none { it.s("catId") == call.params[0] }) fail(404, "Comunicazione non trovata.")
            items(attachmentsOf("COMCLI", call.params[0]).map(::attachmentView))
        }
        on("GET", "/api/portal/attachments/download") { call ->
            val attachment = store.attachments.firstOrNull {
                it.s("source").equals(call.q("source"), true) && it.s("recordId") == call.q("recordId") && it.s("idAtc") == call.q("attachmentId")
            } ?: fail(404, "Allegato non trovato.")
            val name = fileName(attachment.s("path"))
            StubReply(StubFiles.bytes(attachment.optString("content")), StubFiles.mimeType(name),
                headers = mapOf("Content-Disposition" to "attachment; filename=\"$name\""))
        }
        on("GET", "/api/portal/assistant/attachments/search") { call ->
            val found = store.attachments.filter {
                (call.q("source").isEmpty() || it.s("source").equals(call.q("source"), true)) &&
                    (call.q("recordId").isEmpty() || it.s("recordId") == call.q("recordId")) &&
                    (call.q("attachmentId").isEmpty() || it.s("idAtc") == call.q("attachmentId"))
            }.map(::attachmentTarget).filter {
                matchesText(call.q("q"), it.s("fileName"), it.s("subject"), it.s("note"), it.s("recordType"), it.s("recordLabel"), it.s("clientLabel"))
            }
            items(found.take(10), found.size > 10)
        }

        on("GET", "/api/portal/requests") { call ->
            items(store.requests.filter { truthy(call.q("all")) || it.s("codCarCode") == call.code || it.s("usrInsCode") == call.code }
                .sortedBy { it.s("scad") }.map(::requestView))
        }
        on("POST", "/api/portal/requests") { call ->
            val request = JSONObject().put("catId", StubStore.nextId(store.requests, "catId")).put("usrInsCode", call.code)
            writeRequest(request, call).also { store.requests += request }
        }
        on("PUT", "/api/portal/requests/{id}") { call ->
            val request = store.requests.firstOrNull { it.s("catId") == call.params[0] } ?: fail(404, "Richiesta non trovata.")
            val updated = request.copy()
            writeRequest(updated, call).also { store.requests[store.requests.indexOf(request)] = updated }
        }

        on("GET", "/api/portal/visits") { items(store.visits.sortedByDescending { it.s("dataVisita") }.map(::visitView)) }
        on("POST", "/api/portal/visits") { call ->
            val visit = JSONObject().put("catId", StubStore.nextId(store.visits, "catId"))
            writeVisit(visit, call.body).also { store.visits += visit }
        }
        on("PUT", "/api/portal/visits/{id}") { call ->
            val visit = store.visits.firstOrNull { it.s("catId") == call.params[0] } ?: fail(404, "Visita non trovata.")
            val updated = visit.copy()
            writeVisit(updated, call.body).also { store.visits[store.visits.indexOf(visit)] = updated }
        }

        on("GET", "/api/portal/communications") { items(store.communications.sortedByDescending { it.s("data") }.map(::communicationView)) }
        on("GET", "/api/portal/communications/causali") { items(store.causali) }
        on("POST", "/api/portal/communications") { call ->
            val message = JSONObject().put("catId", StubStore.nextId(store.communications, "catId")).put("usrInsCode", call.code)
                .put("datIns", today().toString()).put("timIns", now().substring(11))
            writeCommunication(message, call.body).also { store.communications += message }
        }
        on("PUT", "/api/portal/communications/{id}") { call ->
            val message = store.communications.firstOrNull { it.s("catId") == call.params[0] } ?: fail(404, "Comunicazione non trovata.")
            val updated = message.copy().put("usrModCode", call.code).put("datMod", today().toString()).put("timMod", now().substring(11))
            writeCommunication(updated, call.body).also { store.communications[store.communications.indexOf(message)] = updated }
        }

        on("GET", "/api/portal/meta") {
            fun person(user: JSONObject) = JSONObject().put("codice", user.s("code")).put("nome", user.s("fullName"))
            JSONObject().put("users", JSONArray(store.users.map(::person)))
                .put("commerciali", JSONArray(store.users.filter { it.optBoolean("commerciale") }.map(::person)))
                .put("requestTypes", JSONArray(store.requestTypes)).put("groups", JSONArray(store.groups))
                .put("requestStatuses", store.requestStatuses)
        }
        on("GET", "/api/portal/overview") { call ->
            val since = today().minusDays(30).toString()
            JSONObject().put("clientsCount", store.clients.size).put("offersCount", store.offers.size)
                .put("myRequestsCount", store.requests.count { it.s("codCarCode") == call.code && !it.s("stato").equals("4-close", true) })
                .put("recentVisitsCount", store.visits.count { it.s("dataVisita") >= since })
                .put("check", JSONObject().put("reachableSites", store.sites.count { it.optBoolean("reachable") }).put("totalSites", store.sites.size))
                .put("rubrica", JSONObject().put("entries", JSONArray(store.rubrica)))
                .put("broadcastCommunications", JSONArray(store.broadcasts.sortedByDescending { it.s("createdAt") }
                    .map { pick(it, "id", "title", "message", "createdAt") }))
        }

        on("GET", "/api/portal/rapportini") { call ->
            val month = month(call)
            JSONObject().put("monthKey", month.toString()).put("monthStart", month.atDay(1).toString()).put("monthEnd", month.atEndOfMonth().toString())
                .put("username", call.user.s("username")).put("items", JSONArray(reportsOf(call, month).sortedBy { it.s("dataRapportoIso") }))
                .put("manualVerificationDates", JSONArray(store.manualVerifications[call.user.s("username")].orEmpty().filter { it.startsWith(month.toString()) }.sorted()))
                .put("workWeek", workWeek(call.user))
        }
        on("GET", "/api/portal/rapportini/summary") { call ->
            val month = month(call)
            val week = workWeek(call.user)
            val reports = reportsOf(call, month)
            val verified = store.manualVerifications[call.user.s("username")].orEmpty()
            JSONObject().put("monthKey", month.toString()).put("days", JSONArray((1..month.lengthOfMonth()).map { day ->
                val date = month.atDay(day)
                val key = date.toString()
                val expected = if (date.dayOfWeek.value > 5) 0.0 else week.optDouble(listOf("lun", "mar", "mer", "gio", "ven")[date.dayOfWeek.value - 1], 8.0)
                val total = reports.filter { it.s("dataRapportoIso") == key }.sumOf { it.optDouble("oreTotali") }
                val state = when {
                    key in verified -> "verified"
                    expected <= 0.0 -> "non_working"
                    date.isAfter(today()) -> "future"
                    total >= expected -> "complete"
                    date == today() -> "in_progress"
                    total == 0.0 -> "missing_report"
                    else -> "missing_hours"
                }
                JSONObject().put("dayKey", key).put("state", state).put("expectedHours", expected).put("totalHours", total)
            }))
        }
        on("POST", "/api/portal/rapportini/manual-verifications") { call ->
            val day = isoDate(call.b("dayKey"))?.takeIf { it.toString() == call.b("dayKey") } ?: fail(400, "Giornata non valida.")
            if (day.isAfter(today())) fail(400, "Non puoi verificare una giornata futura.")
            store.manualVerifications.getOrPut(call.user.s("username")) { sortedSetOf() } += day.toString()
            ok().put("dayKey", day.toString())
        }

        on("GET", "/api/portal/sale/rooms") { items(store.rooms) }
        on("GET", "/api/portal/sale/bookings") { call ->
            items(store.bookings.filter {
                val date = it.s("dataPrenotazione")
                (call.q("dal").isEmpty() || date >= call.q("dal")) && (call.q("al").isEmpty() || date <= call.q("al")) &&
                    (call.q("codSala").isEmpty() || it.s("codSala").equals(call.q("codSala"), true))
            }.sortedBy { it.s("dataPrenotazione") + it.s("oraInizio") }.map(::bookingView))
        }
        on("POST", "/api/portal/sale/bookings") { call ->
            val booking = JSONObject().put("id", StubStore.nextId(store.bookings, "id")).put("utenteInserimentoCode", call.code)
                .put("dataInserimento", today().toString()).put("oraInserimento", now().substring(11))
            writeBooking(booking, call).also { store.bookings += booking }
        }
        on("PUT", "/api/portal/sale/bookings/{id}") { call ->
            val booking = booking(call.params[0])
            val updated = booking.copy().put("utenteModificaCode", call.code).put("dataModifica", today().toString()).put("oraModifica", now().substring(11))
            writeBooking(updated, call).also { store.bookings[store.bookings.indexOf(booking)] = updated }
        }
        on("DELETE", "/api/portal/sale/bookings/{id}") { call -> store.bookings.remove(booking(call.params[0])); ok() }

        on("POST", "/api/notifications/devices") { call ->
            if (call.b("token").isEmpty()) fail(400, "Token del dispositivo mancante.")
            store.devices.removeAll { it.s("token") == call.b("token") }
            store.devices += JSONObject().put("username", call.user.s("username")).put("provider", call.b("provider"))
                .put("token", call.b("token")).put("appVersion", call.b("appVersion")).put("registeredAt", now())
            ok()
        }
        on("POST", "/api/notifications/broadcast") { call ->
            val user = call.user
            val limit = user.optInt("broadcastMessageMaxLength", 1000)
            if (!user.optBoolean("canSendBroadcastNotification")) fail(403, "Non hai i permessi per inviare notifiche.")
            if (call.b("message").isEmpty()) fail(400, "Il messaggio è obbligatorio.")
            if (call.b("message").length > limit) fail(400, "Il messaggio supera i $limit caratteri.")
            store.broadcasts += JSONObject().put("id", StubStore.nextId(store.broadcasts, "id"))
                .put("title", call.b("title").ifEmpty { user.optString("broadcastNotificationTitle", "Messaggio Tecnico") })
                .put("message", call.b("message")).put("createdAt", now()).put("sender", user.s("username"))
            JSONObject().put("message", "Notifica inviata.")
        }

        on("GET", "/api/app/update") { store.update?.let { it.copy().put("apkUrl", apkUrl(it)) } }
        on("GET", "/downloads/{name}") { call ->
            val manifest = store.update?.takeIf { fileName(apkUrl(it)) == call.params[0] } ?: fail(404, "Pacchetto non trovato.")
            StubReply(StubFiles.apk(manifest.s("versionName")), StubFiles.mimeType(call.params[0]),
                headers = mapOf("Content-Disposition" to "attachment; filename=\"${call.params[0]}\""))
        }

        on("GET", "/api/twproject/resources") {
            items(twproject.resources().map { JSONObject().put("code", it.s("code")).put("label", it.s("name")) })
        }
        on("GET", "/api/twproject/todos") { call ->
            val person = twproject.person(call.q("risorsa").ifEmpty { call.code }) ?: return@on items(emptyList())
            items(twproject.todos(person.s("id"), call.q("status")).map(twproject::todoView))
        }
        on("GET", "/api/twproject/todos/{id}") { call -> item(twproject.todoView(twproject.issue(call.params[0]) ?: fail(404, "To-Do non trovato."))) }
        on("GET", "/api/twproject/start-projects") { call ->
            val person = call.q("risorsa").takeIf { it.isNotEmpty() }?.let { twproject.person(it) ?: return@on items(emptyList()) }
            items(twproject.startProjects(person?.s("id"), call.q("status")).map(twproject::startView))
        }
    }
}
