package it.ixvoria.s3app.ui

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ensureActive
import org.json.JSONArray
import org.json.JSONObject

internal class NativeAssistantSession(
    private val jpaManagement: (suspend (String, JSONObject) -> JSONObject?)? = null
) {
    private var approval: CompletableDeferred<Boolean>? = null
    internal var route: AssistantRoute? = null
    internal var writeStarted = false
    private var capabilities: List<JSONObject> = emptyList()
    private var knownJpaJobs: Set<String> = emptySet()
    private val knownAbsences: MutableSet<String> = mutableSetOf()
    private var memoryIds: Set<Int> = emptySet()
    internal var readCache: MutableMap<String, Any> = mutableMapOf()
    internal val rawReadCache: MutableMap<String, Any> = mutableMapOf()

    // Runs an assistant function by name; JPA writes wait for the user's confirmation first.
    private suspend fun execute(name: String, args: JSONObject, question: String, turnId: String): JSONObject = when (name) {
        "open_s3_screen" -> open(args)
        "request_jpa_absence" -> {
            if (hasSecrets(args)) JSONObject().put("error", "Non inserire credenziali nella chat.")
            else {
                val absence = NativeAssistantSession.canonicalAbsence(args)
                    ?: return JSONObject().put("error", "Specifica tipo, date valide dd/MM/yyyy e tutte le fasce orarie necessarie a intervalli di 15 minuti. Per le fasce personalizzate indica almeno un intervallo completo.")
                setStatus("Verifica il riepilogo prima di continuare…")
                // The deferred is stored in approval so the confirmation UI can complete it; a
                // later request replaces it.
                val approved = CompletableDeferred<Boolean>().also { approval = it }
                setConfirmation(AssistantConfirmation("Controlla tutti i dati. La richiesta non è ancora stata inviata; dopo la conferma si aprirà il modulo JPA sicuro.", NativeAssistantSession.absenceFields(absence), NativeAssistantSession.absenceConfirmLabel(absence)))
                val confirmed = approved.await()
                // Even after an approval arrives, a cancelled turn stops here, before the form
                // opens or any write is sent.
                coroutineContext.ensureActive()
                if (!confirmed) JSONObject().put("cancelled", true).put("submitted", false).put("message", "Richiesta ferie o permesso annullata; nessun modulo è stato aperto.")
                else {
                    // Only keys that draftField maps are copied into the draft; all other keys are
                    // dropped.
                    val draft = absence.keys().asSequence().mapNotNull { key -> draftField(key)?.let { it to absence.optString(key) } }.toMap().toMutableMap()
                    val fasce = absence.optJSONObject("fasce") ?: JSONObject()
                    // Each day's bands are flattened into "<day>_<band>" keys. For example, fasce
                    // {"d1":{"b1":"08:00"}} gives draft["d1_b1"] = "08:00".
                    fasce.keys().forEach { day -> fasce.optJSONObject(day)?.keys()?.forEach { band -> draft["${day}_$band"] = fasce.getJSONObject(day).optString(band) } }
                    route = AssistantRoute("jpa", absenceDraft = draft)
                    JSONObject().put("opened", true).put("submitted", false).put("message", "Conferma ricevuta. Si apre il modulo JPA sicuro; la richiesta non è ancora stata inviata.")
                }
            }
        }
        "get_jpa_job" -> {
            val jobId = args.optString("job_id")
            // Only jobs recorded in knownJpaJobs can be read. The id is wrapped in UriSegment, not
            // pasted raw into the path.
            if (jobId in knownJpaJobs) {
                JSONObject().put("data", compact(request("/api/jpa/ferie-permessi/jobs/${UriSegment(jobId)}")))
            } else JSONObject().put("error", "Richiesta JPA non inviata da questa chat.")
        }
        "call_s3_api" -> callApi(args)
        "manage_jpa_absence" -> {
            val entryId = args.optString("entryId")
            if (hasSecrets(args) || entryId !in knownAbsences) JSONObject().put("error", "Rileggi la lista JPA e seleziona una richiesta restituita in questa chat.")
            else {
                val request = JSONObject().put("entryId", entryId).put("action", args.optString("action")).put("fasce", args.optJSONObject("fasce"))
                val preview = (jpaManagement ?: error("Gestione JPA non disponibile")).invoke("prepare", request) ?: error("Gestione JPA non disponibile")
                val scope = preview.getJSONArray("scope")
                val details = linkedMapOf("Intestatario" to preview.optString("employee"))
                for (index in 0 until scope.length()) { scope.getJSONObject(index).let { details["Giornata ${index + 1}"] = "${it.optString("date")} · ${it.optString("type")} · ${it.optString("hours")}" } }
                preview.optJSONObject("fasce")?.let { bands -> bands.keys().forEach { band -> bands.getJSONObject(band).let { details["Nuovi orari $band"] = "${it.getString("da")}–${it.getString("a")}" } } }
                val confirmation = CompletableDeferred<Boolean>().also { approval = it }
                setConfirmation(AssistantConfirmation(preview.optString("summary"), details, "Conferma operazione JPA"))
                val approved = confirmation.await()
                coroutineContext.ensureActive()
                if (!approved) JSONObject().put("cancelled", true)
                else {
                    // These are set before "confirm" is called, so earlier reads are discarded
                    // even if the write throws. Clearing knownAbsences means entries must be
                    // listed again before another change.
                    writeStarted = true
                    readCache.clear()
                    rawReadCache.clear()
                    knownAbsences.clear()
                    // The "!!" throws if the confirm call returns null, instead of reporting
                    // success.
                    requireNotNull(jpaManagement).invoke("confirm", JSONObject().put("planId", preview.getString("planId")).put("confirmed", true))!!
                }
            }
        }
        "list_jpa_absences" -> {
            if (hasSecrets(args)) JSONObject().put("error", "Non inserire credenziali nella chat.")
            else {
                val result = (jpaManagement ?: error("Gestione JPA non disponibile")).invoke("list", JSONObject().put("from", args.optString("from")).put("to", args.optString("to"))) ?: error("Gestione JPA non disponibile")
                result.optJSONArray("entries")?.let { entries -> for (index in 0 until entries.length()) knownAbsences.add(entries.getJSONObject(index).getString("id")) }
                JSONObject().put("data", compact(result))
            }
        }
        "forget_assistant_memory" -> {
            val ids = args.optJSONArray("memory_ids") ?: JSONArray()
            val requested = (0 until ids.length()).map { ids.optInt(it) }
            val all = args.optBoolean("delete_all")
            // Without delete_all, the list must be non-empty and every id must be one known in
            // this conversation. Unparsable entries read as 0 via optInt.
            if (!all && (requested.isEmpty() || !memoryIds.containsAll(requested))) JSONObject().put("error", "Memorie non disponibili in questa conversazione.")
            else request("/api/assistant/memory/forget", "POST", JSONObject().put("memoryIds", ids).put("all", all).put("question", question).put("turnId", turnId))
        }
        "mark_rapportino_day_not_to_count" -> markRapportinoDayNotToCount(args)
        "discover_s3_api" -> {
            setStatus("Sto cercando le funzioni disponibili…")
            val result = request("/api/assistant/capabilities", query = JSONObject().put("search", args.optString("search_text")))
            // When the response has no capabilities array, the capabilities already held in this
            // session are returned.
            JSONObject().put("capabilities", compact(result.optJSONArray("capabilities") ?: JSONArray(capabilities)))
        }
        "open_s3_attachment" -> openAttachment(args)
        else -> JSONObject().put("error", "Funzione non disponibile nell’app.")
    }

}
