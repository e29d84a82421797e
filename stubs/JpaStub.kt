// Stand-in for the portal's JPA bridge (/api/jpa/..., holiday and leave requests on the HR system):
// JPA accounts, absences, submission jobs and change plans kept in the StubStore. Every call
// carries the JPA credentials; wrong ones give "Credenziali JPA non valide.".
package it.ixvoria.s3app.stubs

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import org.json.JSONArray
import org.json.JSONObject

private val COMMESSE = listOf("RECUPERI", "DONAZIONE_SANGUE", "PXI_LAVORATORE_ORE", "PXL_LAVORATORE_GG", "PERMESSO_STUDIO", "FERIE", "ROL",
    "PXI_90088_LAVORATORE_ORE", "PXL_90088_LAVORATORE_GG", "PXP_FAMILIARI")
private val JPA_DATE = DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT)

/** Checks the bands {mattina|pomeriggio: {da, a}} (quarter hours, da before a) and gives their hours. */
private fun bandHours(bands: JSONObject): Double = bands.keys().asSequence().sumOf { band ->
    val slot = bands.optJSONObject(band)
    val from = slot?.s("da")?.let(::minutes)
    val to = slot?.s("a")?.let(::minutes)
    if (band !in listOf("mattina", "pomeriggio") || from == null || to == null || from % 15 != 0 || to % 15 != 0 || from >= to) {
        fail(400, "Fascia oraria non valida: $band.")
    }
    (to - from) / 60.0
}

internal fun PortalStub.registerJpa() {
    fun account(body: JSONObject) = store.jpaAccounts.firstOrNull {
        it.s("username").equals(body.s("jpaUsername").ifEmpty { body.s("username") }, true) &&
            it.optString("password") == body.optString("jpaPassword").ifEmpty { body.optString("password") }
    }
    fun entries(account: JSONObject) = store.absences.filter { it.s("account") == account.s("username") }

    on("POST", "/api/jpa/credentials/verify") { call ->
        val account = account(call.body) ?: fail(400, "Credenziali JPA non valide.")
        ok().put("employee", account.s("employee")).put("message", "Credenziali JPA verificate (${account.s("employee")}).")
    }
    on("POST", "/api/jpa/ferie-permessi") { call ->
        val job = JSONObject().put("id", "job-${store.jpaJobs.size + 1}").put("username", call.user.s("username")).put("dialogMessages", JSONArray())
        store.jpaJobs += job
        try {
            val account = account(call.body) ?: fail(400, "Credenziali JPA non valide.")
            val body = call.body
            if (body.s("tipoCommessa") !in COMMESSE) fail(400, "Commessa non valida.")
            if (body.s("tipoRichiesta").isEmpty()) fail(400, "Tipo richiesta mancante.")
            val from = runCatching { LocalDate.parse(body.s("dal"), JPA_DATE) }.getOrNull()
            val to = runCatching { LocalDate.parse(body.s("al"), JPA_DATE) }.getOrNull()
            if (from == null || to == null || to.isBefore(from)) fail(400, "Date non valide: usa dd/MM/yyyy con dal non successivo ad al.")
            val bands = body.optJSONObject("fasce") ?: JSONObject()
            if (body.s("tipoRichiesta") == "A" && (bands.length() == 0 || body.s("descrizione").isEmpty())) {
                fail(400, "Con Tipo Richiesta A servono la descrizione e almeno una fascia.")
            }
            val hours = if (bands.length() == 0) 8.0 else bandHours(bands)
            val days = generateSequence(from) { it.plusDays(1) }.takeWhile { !it.isAfter(to) }.filter { it.dayOfWeek.value <= 5 }.toList()
            if (days.isEmpty()) fail(400, "Nessuna giornata lavorativa nel periodo.")
            days.firstOrNull { day -> entries(account).any { it.s("date") == day.toString() } }?.let { fail(409, "Esiste già un'assenza il ${it.format(JPA_DATE)}.") }
            val first = store.absences.maxOfOrNull { it.s("id").drop(1).toIntOrNull() ?: 0 } ?: 0
            days.forEachIndexed { index, day ->
                store.absences += JSONObject().put("id", "A${first + index + 1}").put("account", account.s("username")).put("date", day.toString())
                    .put("type", body.s("tipoCommessa")).put("hours", hours).put("fasce", JSONObject(bands.toString())).put("descrizione", body.s("descrizione"))
            }
            job.put("status", "success").put("success", true).put("errorMessage", "")
                .put("lastMessage", "Richiesta inviata a JPA per ${days.size} giornate.")
                .put("dialogMessages", JSONArray().put("Istanza avviata per ${account.s("employee")}."))
        } catch (error: StubError) {
            job.put("status", "error").put("success", false).put("lastMessage", "").put("errorMessage", error.message)
        }
    }
    on("GET", "/api/jpa/ferie-permessi/jobs/{id}") { call -> store.jpaJobs.firstOrNull { it.s("id") == call.params[0] } ?: fail(404, "Richiesta JPA non trovata.") }
    on("POST", "/api/jpa/ferie-permessi/absences") { call ->
        val account = account(call.body) ?: fail(400, "Credenziali JPA non valide.")
        val body = call.body
        when (body.s("operation")) {
            "list" -> {
                val from = isoDate(body.s("from")) ?: fail(400, "Data iniziale non valida.")
                val to = isoDate(body.s("to")) ?: fail(400, "Data finale non valida.")
                JSONObject().put("entries", JSONArray(entries(account).filter { isoDate(it.s("date"))!! in from..to }.sortedBy { it.s("date") }
                    .map { pick(it, "id", "date", "type", "hours", "fasce") }))
            }
            "prepare" -> {
                val entry = entries(account).firstOrNull { it.s("id") == body.s("entryId") } ?: fail(404, "Assenza JPA non trovata.")
                val bands = body.optJSONObject("fasce") ?: JSONObject()
                val deleting = when (body.s("action")) {
                    "elimina" -> true
                    "aggiorna" -> false.also { if (bands.length() == 0) fail(400, "Indica almeno una fascia oraria.") }
                    else -> fail(400, "Azione JPA non valida.")
                }
                val hours = if (deleting) entry.optDouble("hours") else bandHours(bands)
                val number = store.jpaPlans.size + 1
                JSONObject().put("planId", "plan-$number").put("confirmId", "confirm-$number").put("account", account.s("username"))
                    .put("entryId", entry.s("id")).put("action", body.s("action")).put("employee", account.s("employee"))
                    .put("summary", (if (deleting) "Eliminazione" else "Aggiornamento orari") + " dell'assenza ${entry.s("type")} del ${entry.s("date")}.")
                    .put("scope", JSONArray().put(JSONObject().put("date", entry.s("date")).put("type", entry.s("type")).put("hours", hours)))
                    .put("fasce", if (deleting) JSONObject() else JSONObject(bands.toString()))
                    .also { store.jpaPlans += it }
            }
            "confirm" -> {
                val plan = store.jpaPlans.firstOrNull {
                    it.s("account") == account.s("username") && !it.optBoolean("confirmed") &&
                        (it.s("confirmId") == body.s("confirmId") || it.s("planId") == body.s("planId") && body.optBoolean("confirmed"))
                } ?: fail(400, "Piano JPA non trovato o già confermato.")
                plan.put("confirmed", true)
                val entry = entries(account).firstOrNull { it.s("id") == plan.s("entryId") } ?: fail(404, "Assenza JPA non trovata.")
                if (plan.s("action") == "elimina") {
                    store.absences.remove(entry)
                    ok().put("message", "Assenza del ${entry.s("date")} eliminata da JPA.")
                } else {
                    entry.put("fasce", plan.getJSONObject("fasce")).put("hours", bandHours(plan.getJSONObject("fasce")))
                    ok().put("message", "Orari dell'assenza del ${entry.s("date")} aggiornati in JPA.")
                }
            }
            else -> fail(400, "Operazione JPA non valida.")
        }
    }
}
