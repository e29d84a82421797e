// Stand-in for the portal's assistant (/api/assistant/*), whose language model can't be had here:
// a few rules map the question's words to one call of the app's own tools (open a screen, open an
// attachment, list, request or delete JPA absences, mark a rapportino day ...), and a tool result
// to a short Italian answer. It keeps memories, telemetry and feedback in the StubStore.
package it.ixvoria.s3app.stubs

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.json.JSONArray
import org.json.JSONObject

private val SCREENS = listOf("client" to "clients", "richiest" to "requests", "attivita" to "requests", "visit" to "visits", "rapportin" to "rapportini",
    "sal" to "saleBookings", "prenotazion" to "saleBookings", "comunicazion" to "communications", "todo" to "twprojectTodos",
    "twproject" to "twprojectTodos", "ticket" to "sinottico", "sinottico" to "sinottico", "home" to "home")
private val STOP_WORDS = ("apri aprimi mostra mostrami vedi cerca trova fammi vedere l lo la le il i gli un una di del della dell dei delle " +
    "allegato allegati documento file per favore cliente clienti offerta offerte ultima ultimo").split(" ").toSet()
private val DATE = Regex("""\b(\d{4}-\d{2}-\d{2}|\d{2}/\d{2}/\d{4})\b""")

/** The question's words less the command words, in their own spelling. */
private fun subject(question: String) =
    question.split(Regex("[^\\p{L}\\p{N}._-]+")).filter { it.isNotBlank() && it.norm() !in STOP_WORDS }.joinToString(" ")

private fun call(name: String, args: JSONObject) =
    JSONObject().put("functionCall", JSONObject().put("name", name).put("args", args).put("id", "call-$name"))

private fun text(value: String) = JSONObject().put("text", value)

/** The answer to a question with no tool result yet: one tool call, or a text. */
private fun PortalStub.firstStep(question: String, username: String): JSONObject {
    val q = question.norm()
    val words = q.split(Regex("[^\\p{L}\\p{N}]+")).toSet()
    fun has(vararg stems: String) = stems.any { stem -> words.any { it.startsWith(stem) } }
    val dates = DATE.findAll(question).map { it.value }
        .map { if ('/' in it) LocalDate.parse(it, DateTimeFormatter.ofPattern("dd/MM/yyyy")) else LocalDate.parse(it) }.toList()
    val absence = has("ferie", "permess", "assenz", "rol")
    return when {
        has("ricorda") -> {
            val memory = question.substringAfter(' ', "").trim().ifEmpty { return text("Cosa devo ricordare?") }
            store.memories += JSONObject().put("id", StubStore.nextId(store.memories, "id")).put("username", username).put("text", memory)
            text("D'accordo, me lo ricorderò: $memory")
        }
        has("dimentica") -> call("forget_assistant_memory", JSONObject().put("delete_all", has("tutt"))
            .put("memory_ids", JSONArray(store.memories.filter { it.s("username") == username }.map { it.optInt("id") })))
        has("allegat", "documento", "file") -> call("open_s3_attachment", JSONObject().put("query", subject(question)))
        has("offert") -> call("open_s3_screen", JSONObject().put("screen", "client_offers").put("client_query", subject(question))
            .apply { if (has("ultim")) put("offer_selector", "latest") })
        absence && has("elimin", "annull", "cancell") && dates.isNotEmpty() ->
            call("list_jpa_absences", JSONObject().put("from", dates.first().toString()).put("to", dates.last().toString()))
        absence && has("richied", "chied", "prend") && dates.isNotEmpty() -> {
            val format = DateTimeFormatter.ofPattern("dd/MM/yyyy")
            val morning = JSONObject().put("da", "09:00").put("a", "13:00")
            val afternoon = JSONObject().put("da", "14:00").put("a", "18:00")
            val (mode, bands) = when {
                has("mattin") -> "M" to JSONObject().put("mattina", morning)
                has("pomerigg") -> "P" to JSONObject().put("pomeriggio", afternoon)
                else -> "A" to JSONObject().put("mattina", morning).put("pomeriggio", afternoon)
            }
            call("request_jpa_absence", JSONObject().put("tipoCommessa", if (has("ferie")) "FERIE" else "ROL").put("tipoRichiesta", mode)
                .put("dal", dates.first().format(format)).put("al", dates.last().format(format)).put("descrizione", "Richiesta dall'assistente").put("fasce", bands))
        }
        absence -> call("list_jpa_absences", JSONObject().put("from", (dates.firstOrNull() ?: today().minusDays(30)).toString())
            .put("to", (dates.lastOrNull()?.takeIf { dates.size > 1 } ?: today().plusDays(90)).toString()))
        has("rapportin", "giornat") && has("verific", "segna", "conteggi") && dates.isNotEmpty() ->
            call("mark_rapportino_day_not_to_count", JSONObject().put("dayKey", dates.first().toString()))
        has("job") -> call("get_jpa_job", JSONObject().put("job_id", Regex("job-\\d+").find(q)?.value.orEmpty()))
        has("cerca", "trova") && has("client") -> call("call_s3_api", JSONObject().put("method", "GET").put("path", "/api/portal/clients")
            .put("query", JSONObject().put("q", subject(question)).put("limit", "20")).put("action_summary", "Ricerca clienti"))
        has("funzion", "puoi") -> call("discover_s3_api", JSONObject().put("search_text", subject(question)))
        else -> SCREENS.firstOrNull { (stem, _) -> has(stem) && has("apri", "mostra", "vai", "vedi") }
            ?.let { call("open_s3_screen", JSONObject().put("screen", it.second)) }
            ?: text("Posso aprire le schermate dell'app, cercare clienti e allegati, gestire ferie e permessi JPA e i rapportini. Prova con «apri clienti».")
    }
}

/** The answer after a tool result: a follow-up call (list, then delete an absence) or a text. */
private fun followUp(question: String, response: JSONObject): JSONObject {
    val name = response.s("name")
    val result = response.optJSONObject("response")?.optJSONObject("result") ?: JSONObject()
    val data = result.optJSONObject("data") ?: JSONObject()
    val q = question.norm()
    fun names(array: JSONArray?, vararg keys: String) = objects(array).joinToString(", ") { item -> keys.firstNotNullOfOrNull { item.s(it).ifEmpty { null } }.orEmpty() }
    if (name == "list_jpa_absences" && listOf("elimin", "annull", "cancell").any { it in q } && !result.has("error")) {
        val entry = objects(data.optJSONArray("entries")).firstOrNull() ?: return text("Non ho trovato assenze JPA in quella data.")
        return call("manage_jpa_absence", JSONObject().put("entryId", entry.s("id")).put("action", "elimina"))
    }
    return text(when {
        result.has("error") -> "Non ci sono riuscito: ${result.s("error")}"
        result.optBoolean("cancelled") -> "Va bene, operazione annullata."
        name == "open_s3_screen" || name == "open_s3_attachment" -> if (result.optBoolean("opened")) {
            result.optJSONObject("attachment")?.let { "Ecco l'allegato ${it.s("fileName")}." } ?: "Ecco la schermata richiesta."
        } else {
            "${result.s("message")} ${names(result.optJSONArray("candidates"), "ragSoc", "fileName")}".trim()
        }
        name == "list_jpa_absences" -> objects(data.optJSONArray("entries")).ifEmpty { null }
            ?.joinToString("; ", "Assenze JPA: ") { "${it.s("date")} ${it.s("type")} ${it.s("hours")} h" } ?: "Non ho trovato assenze JPA nel periodo."
        name == "mark_rapportino_day_not_to_count" -> "Ho segnato la giornata come verificata."
        name == "get_jpa_job" -> "Stato della richiesta JPA: ${data.s("status")}. ${data.s("lastMessage")}".trim()
        name == "call_s3_api" -> "Ho trovato ${data.optJSONArray("items")?.length() ?: 0} risultati: ${names(data.optJSONArray("items"), "ragsoc", "oggetto")}."
        name == "discover_s3_api" -> "Posso usare: ${names(result.optJSONArray("capabilities"), "description", "path")}."
        name == "forget_assistant_memory" -> "Ho dimenticato ${result.optInt("removed")} ricordi."
        else -> result.s("message").ifEmpty { "Fatto." }
    })
}

internal fun PortalStub.registerAssistant() {
    val config = store.assistant
    fun enabled() = config.optBoolean("enabled") || fail(403, "Assistente non disponibile.")
    on("GET", "/api/assistant/capabilities") { call ->
        val search = call.q("search")
        JSONObject().put("enabled", config.optBoolean("enabled")).put("greeting", config.s("greeting"))
            .put("userIdentity", JSONObject().put("username", call.user.s("username")).put("fullName", call.user.s("fullName")))
            .put("capabilities", JSONArray(objects(config.optJSONArray("capabilities")).filter { capability ->
                search.isEmpty() || search.norm().split(Regex("\\s+")).any { matchesText(it, capability.s("path"), capability.s("description")) }
            }))
    }
    on("GET", "/api/assistant/welcome") { call ->
        enabled()
        JSONObject().put("greeting", "Ciao ${call.user.s("fullName").substringBefore(' ')}, come posso aiutarti?").put("prompts", config.optJSONArray("prompts"))
    }
    on("POST", "/api/assistant/chat") { call ->
        enabled()
        val contents = objects(call.body.optJSONArray("contents")).ifEmpty { fail(400, "Conversazione vuota.") }
        val question = call.b("question").ifEmpty { objects(contents.last().optJSONArray("parts")).joinToString(" ") { it.s("text") } }
        val response = objects(contents.last().optJSONArray("parts")).firstNotNullOfOrNull { it.optJSONObject("functionResponse") }
        val username = call.user.s("username")
        val part = if (response != null) followUp(question, response) else firstStep(question, username)
        JSONObject().put("content", JSONObject().put("role", "model").put("parts", JSONArray().put(part)))
            .put("trace", JSONObject().put("intentHash", Integer.toHexString(question.norm().hashCode()))
                .put("memoryIds", JSONArray(store.memories.filter { it.s("username") == username }.map { it.optInt("id") })))
    }
    on("POST", "/api/assistant/telemetry") { call ->
        if (call.b("turnId").isEmpty()) fail(400, "Turno mancante.")
        store.telemetry += call.body.put("username", call.user.s("username"))
        ok()
    }
    on("POST", "/api/assistant/feedback") { call ->
        if (call.b("turnId").isEmpty() || !call.body.has("rating")) fail(400, "Valutazione non valida.")
        store.feedback += call.body.put("username", call.user.s("username"))
        ok()
    }
    on("POST", "/api/assistant/memory/forget") { call ->
        val ids = call.body.optJSONArray("memoryIds").let { array -> List(array?.length() ?: 0) { array!!.optInt(it) } }
        val all = call.body.optBoolean("all")
        val mine = store.memories.filter { it.s("username") == call.user.s("username") && (all || it.optInt("id") in ids) }
        store.memories.removeAll(mine)
        ok().put("removed", mine.size)
    }
}
