/*
 * Runs a chat assistant session. send() adds the user's question to the history and launches
 * run(). run() posts the history to the chat endpoint, runs each functionCall in the reply through
 * execute(), and sends the results back, looping until a reply carries only text. Tools that
 * change data store a CompletableDeferred in approval, publish a confirmation for the UI and
 * suspend until confirm() or cancel() completes it. finishTurn() then posts telemetry, cuts the
 * history down to plain text and publishes any navigation route. clearSession() increments a
 * generation counter, and work started under an older value is discarded instead of touching the
 * current state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import it.ixvoria.s3app.data.AssistantAttachmentTarget
import it.ixvoria.s3app.data.ClientDetail
import it.ixvoria.s3app.data.ClientOffer
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Sessione di un assistente con cache di sola lettura e conferma nativa delle scritture. */
class NativeAssistantSession(
    private val scope: CoroutineScope,
    private val apiHandler: suspend (String, String?, JSONObject?, JSONObject?) -> Any,
    private val jpaApiHandler: (suspend (String, JSONObject) -> JSONObject?)? = null,
) {
    // Companion helpers detect secret keys, shrink large results for the assistant,
    // normalize text, turn JSON arrays into lists and build chat message content.
    companion object {
        /**
         * Matched anywhere inside a key and ignoring case; "api.?key" allows one optional
         * character between the words, so "api_key", "apiKey" and "apikey" all match. hasSecrets
         * uses it to reject tool arguments and compact uses it to drop keys from results.
         */
        private val secrets = Regex("password|passphrase|secret|token|authorization|credential|api.?key|screenshot.?path|file.?path", RegexOption.IGNORE_CASE)
        /**
         * The screens that open() will accept; the same list plus "offerNavigation" is sent with
         * every chat request.
         */
        private val screens = listOf("home","sinottico","twprojectTodos","clients","requests","visits","rapportini","saleBookings","client_offers","communications")

        private var aiSessionLevel = "nessuna"

        private var aiContextToday = ""

        private var aiDrawerInstructions =
            ""

        // Structures nested deeper than 12 levels are treated as containing secrets.
        fun hasSecrets(value: Any?, depth: Int = 0): Boolean =
            depth > 12 || when (value) {
                is JSONObject -> value.keys().asSequence().any {
                    // A matching key makes the whole value count as secret, whatever it holds;
                    // each nested value is checked one level deeper. Example:
                    // {"auth":{"token":"x"}} is true because of "token" at depth 1.
                    secrets.containsMatchIn(it) || hasSecrets(value.opt(it), depth + 1)
                }
                is JSONArray -> (0 until value.length()).any { hasSecrets(value.opt(it), depth + 1) }
                else -> false
            }

        /**
         * Shrinks a result before it goes back to the assistant. It makes a recursive copy that
         * drops secret-named keys, keeps at most 100 array items and replaces anything too deep
         * with a placeholder. It then wraps the copy with a note when something was cut or when
         * its text exceeds 10000 characters.
         */
        fun compact(value: Any): Any {
            // The nested sanitize sets this whenever it drops array items or deep content, so the
            // result can be flagged as partial.
            var truncated = false

            // Depth starts at 0 for the root, so nodes at depth 8 and below become the placeholder
            // string.
            fun sanitize(node: Any?, depth: Int): Any = when {
                depth > 7 -> { truncated = true; "[contenuto omesso]" }
                // Keys that match secrets are dropped silently and do not set truncated.
                node is JSONObject -> JSONObject().also { r -> node.keys().forEach { if (!secrets.containsMatchIn(it)) r.put(it, sanitize(node.opt(it), depth + 1)) } }
                // Example: a 250-item array keeps items 0 to 99 and sets truncated.
                node is JSONArray -> JSONArray().also { r -> if (node.length() > 100) truncated = true; for (k in 0 until minOf(node.length(), 100)) r.put(sanitize(node.opt(k), depth + 1)) }
                // null becomes JSONObject.NULL so the copy can be stored in JSON.
                node == null -> JSONObject.NULL
                else -> node
            }

            val result = sanitize(value, 0)
            // The size check comes first. An oversized result is replaced by its first 10000
            // characters as a plain text excerpt, and the partial-result note is not used.
            // Otherwise a truncated result keeps its structure under data, with a note warning
            // against deriving totals from it.
            return if (result.toString().length > 10000) JSONObject().put("truncated", true).put("note", "Risultato abbreviato per dimensione.").put("excerpt", result.toString().take(10000))
            else if (truncated) JSONObject().put("truncated", true).put("note", "Risultato parziale: restringi i filtri o usa paginazione/API aggregate; non dedurre totali da questo elenco.").put("data", result)
            else result
        }

        /**
         * NFD splits accented letters into a base letter plus combining marks, and the \p{M}
         * removal drops the marks, so " Città " becomes "citta". open() uses it to compare client
         * codes and names with the query.
         */
        private fun normalized(value: String): String = Normalizer.normalize(value, Normalizer.Form.NFD)
            .replace("\\p{M}".toRegex(), "")
            .lowercase(Locale.ROOT)
            .trim()

        /**
         * A null array or non-object items yield no entries rather than an error.
         */
        internal fun objectList(array: JSONArray?): List<JSONObject> = (0 until (array?.length() ?: 0)).mapNotNull { array?.optJSONObject(it) }
        /**
         * Builds one history entry in the role/parts shape used throughout this class, with a
         * single text part.
         */
        internal fun content(role: String, text: String): JSONObject = JSONObject().put("role", role).put("parts", JSONArray().put(JSONObject().put("text", text)))

        /**
         * Accepts only paths under /api/ that contain no query, fragment or backslash. Every
         * segment, once percent-decoded, must be non-empty, must not be "." or "..", and must not
         * contain a slash or backslash. Example: "/api/a/%2e%2e" decodes its last segment to ".."
         * and is rejected; "/api//x" fails on the empty segment.
         */
        fun safePath(path: String): Boolean {
            if (!path.startsWith("/api/") || path.any { it == '?' || it == '#' || it == '\\' }) return false
            return path.drop(1).split('/').all { part ->
                val decoded = try { URLDecoder.decode(part.replace("+", ""), "UTF-8") } catch (_: Throwable) { return false }
                decoded.isNotEmpty() && decoded != "." && decoded != ".." && '/' !in decoded && '\\' !in decoded
            }
        }

        /**
         * Returns minutes since midnight for "HH:MM" text whose hour is below 24 and whose minute
         * value is a multiple of 15. Examples: "09:45" gives 585, while "09:50" and "24:00" give
         * null.
         */
        private fun validAbsenceMinutes(value: String): Int? {
            if (!Regex("^\\d{2}:\\d{2}$").matches(value)) return null
            val parts = value.split(":").map { it.toInt() }
            return if (parts[0] < 24 && parts[1] % 15 == 0) parts[0] * 60 + parts[1] else null
        }

        /**
         * Checks an absence request. The type must be one of the listed codes, and the mode must
         * be M, P, empty or A. Both dates must be strict dd/MM/yyyy, with dal not after al, and
         * mode A needs at least one slot. Every slot given must be mattina or pomeriggio, with
         * valid times where from is earlier than to. Morning slots must stay within 09:00–13:00,
         * while afternoon slots only have to start at 14:00 or later.
         */
        fun validAbsence(args: JSONObject): Boolean {
            val good = args.optString("tipoCommessa") in listOf(
                "RECUPERI",
                "DONAZIONE_SANGUE",
                "PXI_LAVORATORE_ORE",
                "PXL_LAVORATORE_GG",
                "PERMESSO_STUDIO",
                "FERIE",
                "ROL",
                "PXI_90088_LAVORATORE_ORE",
                "PXL_90088_LAVORATORE_GG",
                "PXP_FAMILIARI"
            ) && args.optString("tipoRichiesta") in listOf("M", "P", "", "A")
            if (!good) return false
            // Non-lenient parsing rejects impossible dates such as day 31 of February.
            val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).apply { isLenient = false }
            val s = args.optString("dal"); val e = args.optString("al")
            val sd = runCatching { dateFormat.parse(s) }.getOrNull() ?: return false
            val ed = runCatching { dateFormat.parse(e) }.getOrNull() ?: return false
            // Formatting back and comparing rejects text the parser accepts but that is not in
            // canonical form. Examples are "1/2/2024" instead of "01/02/2024", and a date followed
            // by extra characters.
            if (dateFormat.format(sd) != s || dateFormat.format(ed) != e || sd.after(ed)) return false
            val fasce = args.optJSONObject("fasce") ?: JSONObject()
            // In modes other than A an empty fasce passes, because all over no keys is true.
            if (args.optString("tipoRichiesta") == "A" && fasce.length() == 0) return false
            return fasce.keys().asSequence().all { key ->
                val slot = fasce.optJSONObject(key)
                val from = slot?.optString("da") ?: ""
                val to = slot?.optString("a") ?: ""
                val fromMin = validAbsenceMinutes(from)
                val toMin = validAbsenceMinutes(to)
                // Examples: mattina 09:00–12:30 passes; mattina 08:45–12:00 fails the 9:00 lower
                // bound; pomeriggio 14:00–18:00 passes.
                key in listOf("mattina", "pomeriggio") && fromMin != null && toMin != null && fromMin < toMin &&
                    (if (key == "mattina") fromMin >= 9 * 60 && toMin <= 13 * 60 else fromMin >= 14 * 60)
            }
        }

        // Rebuilds the absence request with only the slots its mode expects; null when it is not valid.
        private fun canonicalAbsence(args: JSONObject): JSONObject? {
            val commessa = args.optString("tipoCommessa")
            val modalita = args.optString("tipoRichiesta")
            // A fasce value that is present but not an object is rejected rather than treated as
            // absent.
            if (args.has("fasce") && args.optJSONObject("fasce") == null) return null
            val fasce = args.optJSONObject("fasce") ?: JSONObject()
            val returnedSlots = fasce.keys().asSequence().toSet()
            if (returnedSlots.any { it !in listOf("mattina", "pomeriggio") }) return null
            // For M, P and full-day modes the expected slots are fixed. For A they are whichever
            // of the two slots were supplied, always in morning-then-afternoon order.
            val expectedSlots = when (modalita) {
                "M" -> listOf("mattina")
                "P" -> listOf("pomeriggio")
                "" -> listOf("mattina", "pomeriggio")
                "A" -> listOf("mattina", "pomeriggio").filter { it in returnedSlots }
                else -> return null
            }
            // Non-A modes may leave out fasce, but any slots given must match the expected set
            // exactly. For example, mode M with a pomeriggio slot returns null.
            if (modalita == "A") {
                if (returnedSlots.isEmpty()) return null
            } else if (returnedSlots.isNotEmpty() && returnedSlots != expectedSlots.toSet()) return null
            val canonicalSlots = JSONObject()
            for (slot in expectedSlots) {
                val slotWasReturned = slot in returnedSlots
                val value = fasce.optJSONObject(slot)
                if (value == null) {
                    // A slot key whose value is not an object, or a missing slot in mode A, cannot
                    // be filled with default times.
                    if (slotWasReturned || modalita == "A") return null
                    // In the fixed modes a missing slot gets the default band, so a full-day
                    // request without fasce becomes 09:00–13:00 and 14:00–18:00.
                    val (from, to) = when (slot) {
                        "mattina" -> "09:00" to "13:00"
                        "pomeriggio" -> "14:00" to "18:00"
                        else -> return null
                    }
                    canonicalSlots.put(slot, JSONObject().put("da", from).put("a", to))
                } else {
                    // Only da and a are copied, so any other keys inside a slot are dropped.
                    canonicalSlots.put(slot, JSONObject()
                        .put("da", value.optString("da"))
                        .put("a", value.optString("a")))
                }
            }
            // Only known keys are rebuilt, so unexpected top-level arguments never reach the
            // confirmation or the draft. A blank description falls back to commessaDescription.
            val canonical = JSONObject()
                .put("tipoCommessa", commessa)
                .put("tipoRichiesta", modalita)
                .put("dal", args.optString("dal"))
                .put("al", args.optString("al"))
                .put("descrizione", args.optString("descrizione").trim().ifBlank { commessaDescription(commessa) })
                .put("fasce", canonicalSlots)
            // The rebuilt object is checked again, so bad dates, types or times still give null
            // here.
            return if (validAbsence(canonical)) canonical else null
        }

        /**
         * Maps a type code to the description used when the user gave none; codes not listed, ROL
         * among them, fall through to the code itself.
         */
        private fun commessaDescription(code: String): String = when (code) {
            "RECUPERI" -> "RECUPERI"
            "DONAZIONE_SANGUE" -> "DONAZIONE SANGUE"
            "PXI_LAVORATORE_ORE" -> ""
            "PXL_LAVORATORE_GG" -> "PXL - Perm. ret. L 104/92 lavoratore gg"
            "PERMESSO_STUDIO" -> "PERMESSO STUDIO"
            "FERIE" -> "FERIE"
            "PXI_90088_LAVORATORE_ORE" -> ""
            "PXL_90088_LAVORATORE_GG" -> "PXL - Perm. ret. L 104/92 lavoratore gg"
            "PXP_FAMILIARI" -> "PXP LEGGE 104 FAMILIARI > 3 ANNI"
            else -> code
        }

        /**
         * Builds the label/value rows shown in the confirmation dialog; linkedMapOf keeps the
         * order Tipo, Modalità, Date, Fasce orarie, Descrizione.
         */
        private fun absenceFields(args: JSONObject): Map<String, String> {
            val commessa = args.optString("tipoCommessa")
            // Display text for the type code; codes not listed are shown as they are.
            val commessaCode = when (commessa) {
                "RECUPERI" -> "90080 - 00005 - RECUPERI"
                "DONAZIONE_SANGUE" -> "90080 - 00010 - DONAZIONE SANGUE"
                "PXI_LAVORATORE_ORE" -> ""
                "PXL_LAVORATORE_GG" -> "90080 - 00020 - PXL - Perm. ret. L 104/92 lavoratore gg"
                "PERMESSO_STUDIO" -> "90080 - 00025 - PERMESSO STUDIO"
                "FERIE" -> "90081 - 00000 - FERIE"
                "ROL" -> ""
                "PXI_90088_LAVORATORE_ORE" -> ""
                "PXL_90088_LAVORATORE_GG" -> "90088 - 00020 - PXL - Perm. ret. L 104/92 lavoratore gg"
                "PXP_FAMILIARI" -> "90088 - 00025 - PXP LEGGE 104 FAMILIARI > 3 ANNI"
                else -> commessa
            }
            // Any mode other than M, P or empty is labelled as custom bands; after
            // canonicalAbsence that can only be A.
            val mode = when (args.optString("tipoRichiesta")) {
                "M" -> "Mattina"; "P" -> "Pomeriggio"; "" -> "Giornata intera"; else -> "Fasce personalizzate"
            }
            val fasce = args.optJSONObject("fasce") ?: JSONObject()
            // Example: morning 09:00–12:00 and afternoon 14:00–16:00 give "Mattina 09:00–12:00;
            // Pomeriggio 14:00–16:00"; a missing slot is skipped.
            val slotText = listOf("mattina" to "Mattina", "pomeriggio" to "Pomeriggio")
                .mapNotNull { (key, label) ->
                    fasce.optJSONObject(key)?.let { "$label ${it.optString("da")}" + "–" + it.optString("a") }
                }.joinToString("; ")
            // A one-day request shows just that single date.
            val dates = if (args.optString("dal") == args.optString("al")) args.optString("dal") else "${args.optString("dal")}${""}${args.optString("al")}"
            return linkedMapOf(
                "Tipo" to commessaCode,
                "Modalità" to mode,
                "Date" to dates,
                "Fasce orarie" to slotText,
                "Descrizione" to args.optString("descrizione")
            )
        }

        /**
         * Button label for the confirmation: FERIE and ROL have their own wording, and every other
         * type uses the generic permit label.
         */
        private fun absenceConfirmLabel(args: JSONObject): String = when (args.optString("tipoCommessa")) {
            "FERIE" -> "Confermo, richiedi ferie"
            "ROL" -> "Confermo, richiedi ROL"
            else -> "Confermo, richiedi permesso"
        }

        /**
         * Compares a capability path template with a concrete path segment by segment. A template
         * segment starting with ':' matches anything, other segments must be equal, and both must
         * have the same number of segments. Example: "/api/clients/:id" matches "/api/clients/42"
         * but not "/api/clients/42/offers".
         */
        fun matches(template: String, path: String): Boolean {
            val pattern = template.split('/')
            val actual = path.split('/')
            return pattern.size == actual.size && pattern.zip(actual).all { (p, a) -> p.startsWith(':') || p == a }
        }
    }

    /**
     * Replaced with a new list on every change instead of being mutated, so the Compose state sees
     * a new value and readers update.
     */
    var messages by mutableStateOf(listOf<AssistantMessage>()); private set
    var input by mutableStateOf("")
    var inputPrompt by mutableStateOf("Chiedimi quello che ti serve"); private set
    private var greeting = "Ciao."; private var fullName = ""
    var busy by mutableStateOf(false); private set
    var status by mutableStateOf(""); private set
    var enabled by mutableStateOf(false); private set
    /**
     * minimized and feedbackError have public setters; clearSession() resets minimized to false.
     */
    var minimized by mutableStateOf(false)
    var error by mutableStateOf<String?>(null); private set
    var feedbackError by mutableStateOf<String?>(null)
    var confirmation by mutableStateOf<AssistantConfirmation?>(null); private set
    /**
     * finishTurn copies route into this at the end of a turn; it has a public setter.
     */
    var navigation by mutableStateOf<AssistantRoute?>(null)
    /**
     * The conversation sent with each chat request. During a turn it also holds function calls and
     * responses, and finishTurn strips those out.
     */
    private var history = mutableListOf<JSONObject>()
    /**
     * The operations returned by connect(); callApi only runs calls whose method and path match
     * one of them.
     */
    private var capabilities = listOf<JSONObject>()
    /**
     * In-flight telemetry posts keyed by turnId; feedback() joins the matching job before sending
     * a rating.
     */
    private val telemetryJobs = mutableMapOf<String, Job>()
    /**
     * Telemetry not yet confirmed as sent; feedback() posts it again before the rating. Cancelled
     * turns are never added.
     */
    private val pendingTelemetry = mutableMapOf<String, JSONObject>()
    /**
     * Ids added by registerJpaJob; get_jpa_job refuses any other id.
     */
    private var knownJpaJobs = mutableSetOf<String>()
    /**
     * Absence entry ids from list_jpa_absences results. manage_jpa_absence accepts only these, and
     * a confirmed change empties the set, so a new list is required first.
     */
    private val knownAbsences = mutableSetOf<String>()
    /**
     * Memory ids from the latest chat reply's trace; without delete_all, forget_assistant_memory
     * may only name these.
     */
    private var memoryIds = emptySet<Int>()
    /**
     * The navigation chosen during the current turn. It becomes navigation only when the turn
     * finishes, and errors or cancellation set it back to null.
     */
    private var route: AssistantRoute? = null
    /**
     * Compacted GET results from callApi for the current turn, keyed by method, path and query
     * text. This cache and rawReadCache are cleared when a turn starts, after a confirmed write,
     * and in finishTurn.
     */
    private var readCache = mutableMapOf<String, Any>()
    /**
     * Raw API responses cached by requestAny while a turn is busy.
     */
    private val rawReadCache = mutableMapOf<String, Any>()
    /**
     * Log of API calls made during the turn, sent with the telemetry; send() empties it.
     */
    private var calls = mutableListOf<JSONObject>()
    /**
     * True once a confirmed write has started in this turn; it changes the cancellation answer to
     * warn that the write may have been applied.
     */
    private var writeStarted = false
    private var welcomeJob: Job? = null
    /**
     * Only clearSession() changes this. Coroutines capture it when they start and compare it
     * later, so results from a cleared session are dropped.
     */
    private var generation = 0
    /**
     * Completed by confirm() or cancel(); the tool that stored it suspends on it until then.
     */
    private var approval: CompletableDeferred<Boolean>? = null
    /**
     * The running turn; cancel() cancels it.
     */
    private var job: Job? = null

    /**
     * Loads capabilities, greeting and user name. It returns at once when already enabled, and
     * keeps nothing if the session was cleared while the request was in flight.
     */
    suspend fun connect() {
        if (enabled) return
        val session = generation
        error = null
        status = "Connessione…"
        try {
            val payload = request("/api/assistant/capabilities")
            // If clearSession() ran during the request, the reply belongs to the old session and
            // is dropped; the finally block still clears status.
            if (session != generation) return@connect
            capabilities = objectList(payload.optJSONArray("capabilities"))
            enabled = payload.optBoolean("enabled")
            greeting = payload.optString("greeting").takeIf { it.isNotBlank() } ?: "Ciao."
            fullName = payload.optJSONObject("userIdentity")?.optString("fullName").orEmpty()
            if (!enabled) error = "Assistente non disponibile su questo server."
            // The greeting is shown only when the chat is empty, so connecting again does not wipe
            // an ongoing conversation.
            if (messages.isEmpty()) reset()
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            error = exception.message ?: "Assistente non disponibile."
        } finally {
            status = ""
        }
    }

    /**
     * Starts a new conversation unless a turn is running. It clears history and the
     * per-conversation sets, shows a local greeting at once and, when enabled, swaps in the
     * server's welcome text in the background.
     */
    fun reset() { if (busy) return; history.clear(); pendingTelemetry.clear(); knownJpaJobs.clear(); knownAbsences.clear(); input = ""; welcomeJob?.cancel()
        // Greeting by the hour in Rome: 06:00 to 17:59 gives Buongiorno, otherwise Buonasera; for
        // example, hour 18 gives Buonasera.
        val hour = Calendar.getInstance(TimeZone.getTimeZone("Europe/Rome")).get(Calendar.HOUR_OF_DAY)
        val local = if (hour in 6..17) "Buongiorno" else "Buonasera"
        val message = AssistantMessage(text = if (fullName.isNotBlank()) "$local $fullName." else greeting)
        messages = listOf(message); val session = generation
        // The next reset() or clearSession() cancels welcomeJob, so an old welcome cannot
        // overwrite a newer greeting.
        if (enabled) welcomeJob = scope.launch {
            try {
                val payload = request("/api/assistant/welcome")
                currentCoroutineContext().ensureActive()
                if (session != generation) return@launch
                val text = payload.optString("greeting")
                // Updates only the greeting message, found by id, and keeps any messages added
                // since.
                if (text.isNotBlank()) messages = messages.map { if (it.id == message.id) it.copy(text = text) else it }
                // Picks a random non-blank prompt that differs from the current one, and keeps the
                // current prompt when none qualifies.
                payload.optJSONArray("prompts")?.let { array -> inputPrompt = (0 until array.length()).map { array.optString(it) }.filter { it.isNotBlank() && it != inputPrompt }.randomOrNull() ?: inputPrompt }
            } catch (exception: CancellationException) { throw exception } catch (_: Exception) {}
        }
    }

    /**
     * Increments generation first, so every coroutine holding the old value drops its results.
     * cancel() fails any pending confirmation and stops the turn, and then all session state and
     * telemetry jobs are cleared.
     */
    fun clearSession() { generation++; welcomeJob?.cancel(); greeting = "Ciao."; fullName = ""; inputPrompt = "Chiedimi quello che ti serve"; cancel(); busy = false; enabled = false; capabilities = emptyList(); history.clear(); telemetryJobs.values.forEach(Job::cancel); telemetryJobs.clear(); pendingTelemetry.clear(); messages = emptyList(); minimized = false; knownJpaJobs.clear(); knownAbsences.clear() }
    /**
     * Completing approval with false wakes a tool waiting for confirmation. The job's cancellation
     * then reaches run(), which records the turn as cancelled.
     */
    fun cancel() { approval?.complete(false); approval=null; confirmation=null; job?.cancel() }
    /**
     * Resumes the waiting tool with the user's answer and hides the dialog; with no pending
     * approval it only clears the confirmation.
     */
    fun confirm(value: Boolean) { approval?.complete(value); approval=null; confirmation=null }

    /**
     * Accepts a question only when it is non-blank and the session is idle and enabled. Over 2000
     * characters it sets an error and keeps the input.
     */
    fun send() {
        val question = input.trim()
        if (question.isEmpty() || busy || !enabled) return
        if (question.length > 2000) { error = "La domanda è troppo lunga: usa al massimo 2000 caratteri."; return }
        // Per-turn state is reset before the launch, so caches and the call log cover only this
        // turn; busy stays true until finishTurn.
        input = ""; error = null; busy = true; writeStarted = false; route = null; calls.clear(); readCache.clear(); rawReadCache.clear(); memoryIds = emptySet()
        messages = messages + AssistantMessage(text = question, user = true)
        history.add(content("user", question))
        val session = generation
        // The generation captured here lets finishTurn discard the turn if the session is cleared
        // meanwhile.
        job = scope.launch { run(question, session) }
    }

    /**
     * The JvmName keeps this helper from clashing on the JVM with the setter generated for the
     * status property; the next line does the same for confirmation.
     */
    @JvmName("updateStatus") private fun setStatus(value: String) { status = value }
    @JvmName("updateConfirmation") private fun setConfirmation(value: AssistantConfirmation?) { confirmation = value }
    // Only the JPA form's own fields are copied into an assistant draft.
    private fun draftField(key: String): String? = key.takeIf { it in listOf("tipoCommessa", "tipoRichiesta", "dal", "al", "descrizione") }

    // Chat turn loop: sends the conversation, runs the requested tool calls and records the reply.
    private suspend fun run(question: String, generation: Int) {
        // One id per turn: it is sent with every chat request and memory call of the turn and keys
        // telemetry and feedback.
        val turnId = UUID.randomUUID().toString()
        var status = "partial"
        var answer = ""
        var intentHash = ""
        var modelCalls = 0
        var modelMs = 0L
        var externalToolRounds = 0
        val startedAt = System.currentTimeMillis()
        try {
            // Each pass is one model request; the loop ends on a text-only reply or on
            // cancellation.
            while (currentCoroutineContext().isActive) {
                setStatus("Sto elaborando la richiesta…")
                modelCalls += 1
                val requestStarted = System.currentTimeMillis()
                // The whole history is sent each time, including this turn's earlier function
                // calls and responses.
                val response = request(
                    path = "/api/assistant/chat",
                    method = "POST",
                    body = JSONObject()
                        .put("contents", JSONArray(history))
                        .put("question", question)
                        .put("turnId", turnId)
                        .put("screens", JSONArray(screens + "offerNavigation")),
                )
                modelMs += System.currentTimeMillis() - requestStarted
                val trace = response.optJSONObject("trace") ?: JSONObject()
                // Keeps the previous hash when the trace has none.
                intentHash = trace.optString("intentHash", intentHash)
                val ids = trace.optJSONArray("memoryIds")
                val idCount = ids?.length() ?: 0
                // Replaced on every reply, so only the latest reply's memory ids can be forgotten.
                memoryIds = (0 until idCount).map { ids!!.optInt(it) }.toSet()
                // getJSONObject throws when content is missing; that JSONException reaches the
                // generic catch and becomes the answer text.
                val content = response.getJSONObject("content")
                history.add(content)
                val parts = objectList(content.optJSONArray("parts"))
                val calls = parts.mapNotNull { it.optJSONObject("functionCall") }
                // A reply without function calls is the final answer, and its text parts are
                // joined with newlines.
                if (calls.isEmpty()) {
                    answer = parts.mapNotNull { if (it.has("text")) it.optString("text") else null }
                        .joinToString("\n")
                        .ifBlank { "Non ho ricevuto una risposta. Puoi riformulare la domanda?" }
                    status = "ok"
                    break
                }
                // Counts only rounds that requested tools. Two tool rounds and then an answer give
                // modelCalls 3 and externalToolRounds 2.
                externalToolRounds += 1
                val responses = JSONArray()
                // Calls run one after another, so a call waiting for confirmation holds back the
                // rest of the round.
                calls.forEach { call ->
                    coroutineContext.ensureActive()
                    val name = call.optString("name")
                    val args = call.optJSONObject("args") ?: JSONObject()
                    // A failing tool is reported back to the assistant instead of ending the turn.
                    val result = try {
                        execute(name, args, question, turnId)
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Exception) {
                        JSONObject().put("error", error.message ?: "Operazione non riuscita.")
                    }
                    val responsePart = JSONObject()
                        .put("name", name)
                        .put("response", JSONObject().put("result", result))
                    // The call id is sent back when present so the response can be matched to its
                    // call.
                    if (call.has("id")) responsePart.put("id", call.opt("id"))
                    responses.put(JSONObject().put("functionResponse", responsePart))
                }
                // All responses of the round go back as one user entry before the next model
                // request.
                history.add(JSONObject().put("role", "user").put("parts", responses))
            }
            // If the loop stopped because the job was cancelled, this throws, so the turn is
            // recorded as cancelled.
            coroutineContext.ensureActive()
        } catch (error: CancellationException) {
            status = "cancelled"
            // After a confirmed write, the answer warns that the change may still have been
            // applied.
            answer = if (writeStarted) {
                "Richiesta interrotta. L’operazione già confermata potrebbe essere stata completata: verifica l’esito in S3."
            } else {
                "Richiesta annullata."
            }
            route = null
        } catch (error: Exception) {
            status = "error"
            answer = error.message ?: "Non riesco a contattare l’assistente."
            route = null
        }
        // NonCancellable lets finishTurn post the message and telemetry even when the turn itself
        // was cancelled.
        withContext(NonCancellable) {
            finishTurn(this@NativeAssistantSession, generation, turnId, intentHash, question, startedAt, modelCalls, modelMs, externalToolRounds, status, answer)
        }
    }

    /**
     * Takes the session explicitly as assistant. It publishes the answer, condenses the history,
     * clears busy state and caches, publishes the route and posts telemetry in a separate job.
     */
    private suspend fun finishTurn(
        assistant: NativeAssistantSession,
        currentGeneration: Int,
        turnId: String,
        intentHash: String?,
        question: String,
        started: Long,
        modelCalls: Int,
        modelMs: Long,
        iterations: Int,
        outcome: String,
        answer: String
    ) {
        // A turn from an older session generation must not write summaries,
        // history or route navigation into the current session.
        if (assistant.generation != currentGeneration) return
        // apiCalls holds capability template paths and query key names, not concrete paths or
        // query values.
        val telemetry = JSONObject()
            .put("turnId", turnId)
            .put("intentHash", intentHash)
            .put("question", question)
            .put("totalMs", System.currentTimeMillis() - started)
            .put("geminiCalls", modelCalls)
            .put("geminiMs", modelMs)
            .put("toolIterations", iterations)
            .put("apiCallsCount", assistant.calls.size)
            .put("apiCalls", JSONArray(assistant.calls))
            .put("outcome", outcome)
        assistant.messages = assistant.messages + AssistantMessage(
            text = answer,
            turnId = if (outcome == "cancelled") null else turnId,
            question = question
        )
        // On success the model's final reply is already the last history entry. Otherwise the
        // error or cancellation text is added as a model entry, so the history still ends with the
        // model.
        if (assistant.history.lastOrNull()?.optString("role") != "model" || outcome != "ok") {
            assistant.history.add(content("model", answer))
        }
        // Drops every entry that carries function calls or responses, keeps the last 8, and
        // rebuilds each as one text part of at most 6000 characters. Example: a turn with one tool
        // round adds user, model call, user responses and model answer entries, and only the first
        // and last survive.
        assistant.history = assistant.history
            .filterNot { item -> objectList(item.optJSONArray("parts")).any { it.has("functionCall") || it.has("functionResponse") } }
            .takeLast(8)
            .map {
                content(
                    it.optString("role"),
                    objectList(it.optJSONArray("parts"))
                        .joinToString("\n") { part -> part.optString("text") }
                        .take(6_000)
                )
            }
            .toMutableList()
        assistant.busy = false
        assistant.status = ""
        assistant.writeStarted = false
        assistant.readCache.clear()
        assistant.rawReadCache.clear()
        // The route is published only here, after the turn, and then reset so the next turn starts
        // without one.
        assistant.navigation = assistant.route
        assistant.route = null
        // Cancelled turns are not kept for a later retry, but their telemetry is still posted once
        // below.
        if (outcome != "cancelled") {
            assistant.pendingTelemetry[turnId] = telemetry
        }
        // Started lazily so the job is stored in telemetryJobs before it can run. Otherwise its
        // removal in finally could happen before the put and leave a stale entry.
        val job = assistant.scope.launch(start = CoroutineStart.LAZY) {
            try {
                assistant.request("/api/assistant/telemetry", "POST", telemetry)
                // The generation checks keep a job from an old session from touching the current
                // session's maps.
                if (assistant.generation == currentGeneration) {
                    assistant.pendingTelemetry.remove(turnId)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                // Send failures are ignored; the entry is left in pendingTelemetry.
            } finally {
                if (assistant.generation == currentGeneration) {
                    assistant.telemetryJobs.remove(turnId)
                }
            }
        }
        assistant.telemetryJobs[turnId] = job
        job.start()
    }

    // Runs an assistant function by name; JPA writes wait for the user's confirmation first.
    private suspend fun execute(name: String, args: JSONObject, question: String, turnId: String): JSONObject = when (name) {
        "open_s3_screen" -> open(args)
        "request_jpa_absence" -> {
            // Arguments with secret-looking keys are refused before anything is shown.
            if (hasSecrets(args)) JSONObject().put("error", "Non inserire credenziali nella chat.")
            else {
                // An invalid or incomplete request goes back to the model as an error describing
                // the expected format, without asking the user.
                val absence = canonicalAbsence(args)
                    ?: return JSONObject().put("error", "Specifica tipo, date valide dd/MM/yyyy e tutte le fasce orarie necessarie a intervalli di 15 minuti. Per le fasce personalizzate indica almeno un intervallo completo.")
                setStatus("Verifica il riepilogo prima di continuare…")
                // Stored in approval before the dialog appears, so confirm() or cancel() can
                // complete it.
                val approved = CompletableDeferred<Boolean>().also { approval = it }
                setConfirmation(AssistantConfirmation("Controlla tutti i dati. La richiesta non è ancora stata inviata; dopo la conferma si aprirà il modulo JPA sicuro.", absenceFields(absence), absenceConfirmLabel(absence)))
                // Suspends the turn until the user answers.
                val confirmed = approved.await()
                // After cancel() the answer is false, but the job is also cancelled, so this
                // throws instead of returning the cancelled result.
                coroutineContext.ensureActive()
                if (!confirmed) JSONObject().put("cancelled", true).put("submitted", false).put("message", "Richiesta ferie o permesso annullata; nessun modulo è stato aperto.")
                else {
                    // The draft holds only the form fields plus one key per slot and bound.
                    // Nothing is submitted here; the route opens the form, and writeStarted is not
                    // set.
                    val draft = absence.keys().asSequence().mapNotNull { key -> draftField(key)?.let { it to absence.optString(key) } }.toMap().toMutableMap()
                    val fasce = absence.optJSONObject("fasce") ?: JSONObject()
                    // Example: fasce {"mattina":{"da":"09:00","a":"13:00"}} adds mattina_da=09:00
                    // and mattina_a=13:00 to the draft.
                    fasce.keys().forEach { day -> fasce.optJSONObject(day)?.keys()?.forEach { band -> draft["${day}_$band"] = fasce.getJSONObject(day).optString(band) } }
                    route = AssistantRoute("jpa", draft = draft)
                    JSONObject().put("opened", true).put("submitted", false).put("message", "Conferma ricevuta. Si apre il modulo JPA sicuro; la richiesta non è ancora stata inviata.")
                }
            }
        }
        "get_jpa_job" -> {
            val jobId = args.optString("job_id")
            // Only jobs recorded in knownJpaJobs can be read. The id is wrapped in uriSegment, not
            // pasted raw into the path.
            if (jobId in knownJpaJobs) {
                JSONObject().put("data", compact(request("/api/jpa/ferie-permessi/jobs/${uriSegment(jobId)}")))
            } else JSONObject().put("error", "Richiesta JPA non inviata da questa chat.")
        }
        "call_s3_api" -> callApi(args)
        "manage_jpa_absence" -> {
            val entryId = args.optString("entryId")
            // Only entries returned by a list call in this chat are accepted.
            if (hasSecrets(args) || entryId !in knownAbsences) JSONObject().put("error", "Rileggi la lista JPA e seleziona una richiesta restituita in questa chat.")
            else {
                val request = JSONObject().put("entryId", entryId).put("action", args.optString("action")).put("fasce", args.optJSONObject("fasce"))
                // The "prepare" call builds the preview shown for confirmation. A missing handler
                // or a null preview raises an error, which run() returns to the model as the tool
                // result.
                val preview = (jpaApiHandler ?: error("Gestione JPA non disponibile")).invoke("prepare", request) ?: error("Gestione JPA non disponibile")
                val scope = preview.getJSONArray("scope")
                val details = linkedMapOf("Intestatario" to preview.optString("employee"))
                // Each day in the preview scope becomes a numbered row, such as "Giornata 1",
                // holding date, type and hours.
                for (index in 0 until scope.length()) { scope.getJSONObject(index).let { details["Giornata ${index + 1}"] = "${it.optString("date")} · ${it.optString("type")} · ${it.optString("hours")}" } }
                preview.optJSONObject("fasce")?.let { bands -> bands.keys().forEach { band -> bands.getJSONObject(band).let { details["Nuovi orari $band"] = "${it.getString("da")}–${it.getString("a")}" } } }
                val confirmation = CompletableDeferred<Boolean>().also { approval = it }
                setConfirmation(AssistantConfirmation(preview.optString("summary"), details, "Conferma operazione JPA"))
                val approved = confirmation.await()
                coroutineContext.ensureActive()
                if (!approved) JSONObject().put("cancelled", true)
                else {
                    writeStarted = true
                    readCache.clear()
                    rawReadCache.clear()
                    knownAbsences.clear()
                    // Only the planId from the preview is confirmed; the !! turns a null result
                    // into an exception that becomes the tool error.
                    requireNotNull(jpaApiHandler).invoke("confirm", JSONObject().put("planId", preview.getString("planId")).put("confirmed", true))!!
                }
            }
        }
        "list_jpa_absences" -> {
            if (hasSecrets(args)) JSONObject().put("error", "Non inserire credenziali nella chat.")
            else {
                val result = (jpaApiHandler ?: error("Gestione JPA non disponibile")).invoke("list", JSONObject().put("from", args.optString("from")).put("to", args.optString("to"))) ?: error("Gestione JPA non disponibile")
                // Every returned entry id is remembered; getString throws on an entry without id,
                // which fails the whole tool call.
                result.optJSONArray("entries")?.let { entries -> for (index in 0 until entries.length()) knownAbsences.add(entries.getJSONObject(index).getString("id")) }
                JSONObject().put("data", compact(result))
            }
        }
        "forget_assistant_memory" -> {
            val ids = args.optJSONArray("memory_ids") ?: JSONArray()
            val requested = (0 until ids.length()).map { ids.optInt(it) }
            val all = args.optBoolean("delete_all")
            // Without delete_all, every requested id must be among the latest reply's memoryIds,
            // and an empty list is refused.
            if (!all && (requested.isEmpty() || !memoryIds.containsAll(requested))) JSONObject().put("error", "Memorie non disponibili in questa conversazione.")
            else request("/api/assistant/memory/forget", "POST", JSONObject().put("memoryIds", ids).put("all", all).put("question", question).put("turnId", turnId))
        }
        "mark_rapportino_day_not_to_count" -> markRapportinoDayNotToCount(args)
        "discover_s3_api" -> {
            setStatus("Sto cercando le funzioni disponibili…")
            // Falls back to the capabilities loaded by connect() when the search returns none.
            val result = request("/api/assistant/capabilities", query = JSONObject().put("search", args.optString("search_text")))
            JSONObject().put("capabilities", compact(result.optJSONArray("capabilities") ?: JSONArray(capabilities)))
        }
        "open_s3_attachment" -> openAttachment(args)
        else -> JSONObject().put("error", "Funzione non disponibile nell’app.")
    }

    /**
     * Opens an attachment only when the search returns exactly one item, with no further results,
     * that holds a valid reference. Otherwise it returns the candidates or a message so the model
     * can ask the user.
     */
    private suspend fun openAttachment(args: JSONObject): JSONObject {
        val query = args.optString("query").trim()
        val source = args.optString("source").trim().uppercase(Locale.ROOT)
        val recordId = args.optString("record_id").trim()
        val attachmentId = args.optString("attachment_id").trim()
        // A complete source, record and attachment triple allows a search without query text;
        // otherwise the query needs at least 2 characters.
        val preciseTarget = source.isNotBlank() && recordId.isNotBlank() && attachmentId.isNotBlank()
        if (query.length < 2 && !preciseTarget) return JSONObject()
            .put("error", "Indica il cliente, il record o il nome del file da cercare.")

        val params = JSONObject().apply {
            if (query.isNotBlank()) put("q", query)
            if (source.isNotBlank()) put("source", source)
            if (recordId.isNotBlank()) put("recordId", recordId)
            if (attachmentId.isNotBlank()) put("attachmentId", attachmentId)
        }
        setStatus(if (preciseTarget) "Sto verificando l\u2019allegato selezionato\u2026" else "Sto cercando l\u2019allegato nei record S3\u2026")
        // Search failures are returned as a result rather than thrown, so the turn continues.
        val result = try {
            request("/api/portal/assistant/attachments/search", query = params)
        } catch (exception: CancellationException) { throw exception } catch (exception: Exception) {
            return JSONObject().put("opened", false).put("error", exception.message ?: "Impossibile cercare l\u2019allegato.")
        }
        val items = objectList(result.optJSONArray("items"))
        if (items.isEmpty()) {
            return JSONObject().put("opened", false).put("candidates", JSONArray())
                .put("message", "Non ho trovato allegati compatibili. Prova con il nome del cliente, del record o del file.")
        }

        // A single item with hasMore still counts as ambiguous, because other results may match
        // too.
        if (items.size != 1 || result.optBoolean("hasMore")) return JSONObject()
            .put("opened", false)
            .put("ambiguous", true)
            .put("hasMore", result.optBoolean("hasMore"))
            .put("candidates", JSONArray(items))
            .put("message", if (result.optBoolean("hasMore")) "La ricerca ha altri risultati. Restringi il nome del record o del file prima di aprirne uno." else "Ho trovato pi\u00f9 allegati compatibili. Chiedi quale vuole aprire oppure seleziona quello che corrisponde al criterio indicato.")

        val target = AssistantAttachmentTarget.fromJson(items.first())
        // Only the four listed sources are accepted, and both ids must be non-blank.
        if (target.attachmentId.isBlank() || target.recordId.isBlank() || target.source !in listOf("OFFERTE", "ATTIVITA_CLI", "WBNOMI", "COMCLI")) {
            return JSONObject().put("opened", false).put("error", "Il risultato non contiene un riferimento allegato valido.")
        }
        // The route takes effect when finishTurn publishes it.
        route = AssistantRoute("assistant_attachment", attachmentTarget = target)
        return JSONObject().put("opened", true).put("attachment", items.first())
            .put("message", "L\u2019allegato \u00e8 pronto per essere aperto nell\u2019app.")
    }

    /**
     * Runs a generic API call requested by the model. The call must match a capability by method
     * and path template, pass safePath and carry no secret-named keys, and any method other than
     * GET waits for confirmation. GET results are compacted and cached for the turn.
     */
    @Throws(JSONException::class)
    private suspend fun callApi(args: JSONObject): JSONObject {
        // Uppercased so that, for example, "get" matches a capability listed as "GET".
        val method = args.optString("method").uppercase(Locale.ROOT)
        val path = args.optString("path")
        val query = args.optJSONObject("query") ?: JSONObject()
        val body = args.optJSONObject("body") ?: JSONObject()
        val operation = capabilities.firstOrNull {
            it.optString("method") == method && matches(it.optString("path"), path)
        }
        if (!safePath(path) || operation == null) return JSONObject().put("error", "Operazione non disponibile per questa sessione.")
        if (hasSecrets(query) || hasSecrets(body)) return JSONObject().put("error", "Le credenziali vanno gestite nella schermata nativa dedicata.")
        // Client searches must use a non-blank q and may only carry the q, type and limit keys;
        // both the path and the key names are compared ignoring case.
        if (method == "GET" && path.equals("/api/portal/clients", true)) {
            val search = query.optString("q")
            val allowedQuery = listOf("q", "type", "limit")
            if (search.isBlank() || query.keys().asSequence().any { it.lowercase(Locale.ROOT) !in allowedQuery }) {
                return JSONObject().put("error", "Per cercare clienti usa q; per i conteggi usa il riepilogo aggregato.")
            }
        }
        // The key combines method, path and query text, and is looked up only for GET.
        val key = method + path + query.toString()
        // A cached read returns without adding an entry to the call log.
        if (method == "GET" && readCache.containsKey(key)) return JSONObject().put("data", readCache[key])

        // Writes wait for the user's explicit confirmation before being sent.
        if (method != "GET") {
            setStatus("In attesa della tua conferma\u2026")
            val deferred = CompletableDeferred<Boolean>()
            approval = deferred
            // The dialog shows the model's action_summary, or a default question, plus each body
            // key with its value as text.
            setConfirmation(AssistantConfirmation(
                args.optString("action_summary").ifBlank { "Confermi questa modifica in S3?" },
                body.keys().asSequence().associateWith { body.opt(it)?.toString().orEmpty() }
            ))
            val approved = deferred.await()
            coroutineContext.ensureActive()
            if (!approved) return JSONObject().put("cancelled", true).put("message", "Modifica annullata dall\u2019utente.")
            // Caches are cleared so that reads after the write fetch fresh data.
            writeStarted = true; readCache.clear(); rawReadCache.clear()
            setStatus("Sto eseguendo la modifica confermata\u2026")
            val started = System.currentTimeMillis()
            return try {
                val result = requestAny(path, method, body, query)
                // Logged under the capability's template path and the query key names only.
                calls.add(JSONObject().put("method", method).put("path", operation.optString("path"))
                    .put("queryKeys", JSONArray(query.keys().asSequence().toList()))
                    .put("durationMs", System.currentTimeMillis() - started).put("ok", true))
                JSONObject().put("data", compact(result))
            } catch (exception: CancellationException) { throw exception } catch (exception: Exception) {
                calls.add(JSONObject().put("method", method).put("path", operation.optString("path"))
                    .put("queryKeys", JSONArray(query.keys().asSequence().toList()))
                    .put("durationMs", System.currentTimeMillis() - started).put("ok", false)); throw exception
            }
        }

        setStatus("Sto recuperando i dati da S3\u2026")
        val started = System.currentTimeMillis()
        return try {
            val data = requestAny(path, method, if (method == "GET") null else body, query)
            calls += JSONObject().put("method", method).put("path", operation.optString("path"))
                .put("queryKeys", JSONArray(query.keys().asSequence().toList()))
                .put("durationMs", System.currentTimeMillis() - started).put("ok", true)
            val compacted = compact(data)
            if (method == "GET") readCache[key] = compacted
            JSONObject().put("data", compacted)
        } catch (exception: CancellationException) { throw exception } catch (exception: Exception) {
            calls += JSONObject().put("method", method).put("path", operation.optString("path"))
                .put("queryKeys", JSONArray(query.keys().asSequence().toList()))
                .put("durationMs", System.currentTimeMillis() - started).put("ok", false); throw exception
        }
    }

    /**
     * Marks a past day as manually verified. It first checks that the month summary shows the day
     * as incomplete, then waits for the user's confirmation.
     */
    private suspend fun markRapportinoDayNotToCount(arguments: JSONObject): JSONObject {
        val dayKey = arguments.optString("dayKey")
        val parsedDay = runCatching {
            LocalDate.parse(dayKey, DateTimeFormatter.ISO_LOCAL_DATE)
        }.getOrNull()
        // The round-trip check rejects anything that is not exactly YYYY-MM-DD.
        if (parsedDay == null || parsedDay.toString() != dayKey) {
            return JSONObject().put("error", "Indica una data valida nel formato YYYY-MM-DD.")
        }
        // Today in Rome is allowed; only later days are refused.
        if (parsedDay.isAfter(LocalDate.now(ZoneId.of("Europe/Rome")))) {
            return JSONObject().put(
                "error",
                "Non puoi verificare manualmente una giornata futura."
            )
        }

        val started = System.currentTimeMillis()
        val summary = try {
            // take(7) keeps the YYYY-MM prefix, which selects the month summary.
            request(
                path = "/api/portal/rapportini/summary",
                query = JSONObject().put("month", dayKey.take(7))
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            calls += JSONObject()
                .put("method", "GET")
                .put("path", "/api/portal/rapportini/summary")
                .put("queryKeys", JSONArray(listOf("month")))
                .put("durationMs", System.currentTimeMillis() - started)
                .put("ok", false)
            // A summary failure is returned as a result, unlike the later write failure, which is
            // thrown.
            return JSONObject().put(
                "error",
                error.message ?: "Non è stato possibile verificare lo stato della giornata."
            )
        }
        calls += JSONObject()
            .put("method", "GET")
            .put("path", "/api/portal/rapportini/summary")
            .put("queryKeys", JSONArray(listOf("month")))
            .put("durationMs", System.currentTimeMillis() - started)
            .put("ok", true)

        val day = objectList(summary.optJSONArray("days"))
            .firstOrNull { it.optString("dayKey") == dayKey }
        val eligibleState = day?.optString("state") in listOf(
            "missing_report",
            "missing_hours",
            "in_progress"
        )
        // Only days with expected hours that are not yet covered qualify.
        val incomplete = day != null &&
            !(day.optDouble("expectedHours") <= 0.0) &&
            !(day.optDouble("totalHours") >= day.optDouble("expectedHours"))
        // Both conditions must hold. For example, state missing_hours with 8 expected and 6
        // recorded hours passes, while a day missing from the summary fails.
        if (!eligibleState || !incomplete) {
            return JSONObject().put(
                "error",
                "La data indicata non risulta incompleta o è già verificata. Ho lasciato i rapportini invariati."
            )
        }

        setStatus("In attesa della tua conferma…")
        val answer = CompletableDeferred<Boolean>()
        approval = answer
        // The dialog shows the day as dd/MM/yyyy even though the request sends the ISO key.
        val readableDay = parsedDay.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        setConfirmation(
            AssistantConfirmation(
                summary = "Confermi di segnare questa giornata come verificata " +
                    "manualmente? Non cancella né modifica i rapportini o le ore; " +
                    "la esclude dai promemoria di mancanza.",
                fields = mapOf(
                    "Data" to readableDay,
                    "Operazione" to "Verifica manuale dei rapportini"
                ),
                confirmLabel = "Segna giornata"
            )
        )
        val confirmed = answer.await()
        currentCoroutineContext().ensureActive()
        if (!confirmed) {
            return JSONObject()
                .put("cancelled", true)
                .put("message", "Nessuna verifica manuale eseguita.")
        }

        // Set before the post, so a cancellation from here on warns that the change may have been
        // applied.
        writeStarted = true
        readCache.clear()
        rawReadCache.clear()
        setStatus("Sto verificando la giornata nei rapportini…")
        val completed = System.currentTimeMillis()
        // A failure here is rethrown, and run() hands it to the model as the tool error.
        return try {
            request(
                path = "/api/portal/rapportini/manual-verifications",
                method = "POST",
                body = JSONObject().put("dayKey", dayKey)
            ).also {
                // No queryKeys are logged because this call has no query.
                calls += JSONObject()
                    .put("method", "POST")
                    .put("path", "/api/portal/rapportini/manual-verifications")
                    .put("durationMs", System.currentTimeMillis() - completed)
                    .put("ok", true)
            }
        } catch (error: Exception) {
            calls += JSONObject()
                .put("method", "POST")
                .put("path", "/api/portal/rapportini/manual-verifications")
                .put("durationMs", System.currentTimeMillis() - completed)
                .put("ok", false)
            throw error
        }
    }

    /**
     * Opens a screen by setting route. For client_offers it first narrows the query to one client
     * and, for the detail views, to one offer.
     */
    private suspend fun open(args: JSONObject): JSONObject {
        val screen = args.optString("screen")
        if (screen !in screens) {
            return JSONObject().put("error", "Schermata nativa non disponibile.")
        }
        // Every screen except client_offers opens directly with no lookup.
        if (screen != "client_offers") {
            route = AssistantRoute(screen)
            return JSONObject().put("opened", true).put("screen", screen)
        }
        val clientQuery = args.optString("client_query").trim()
        if (clientQuery.length < 2) {
            return JSONObject().put("error", "Indica il nome o il codice del cliente.")
        }
        val directQuery = JSONObject()
            .put("q", clientQuery)
            .put("limit", 20)
        // Up to 20 candidate clients are fetched for the query.
        val clientResponse = request("/api/portal/clients", query = directQuery)
        val candidates = objectList(clientResponse.optJSONArray("items"))
        // Candidates whose code or company name matches the query exactly
        val exact = candidates.filter {
            normalized(it.optString("idnome")) == normalized(clientQuery) ||
                normalized(it.optString("ragsoc")) == normalized(clientQuery)
        }
        // A single exact match on code or name wins even among many results; otherwise there must
        // be exactly one candidate overall.
        val selected = if (exact.size == 1) exact else candidates
        // Example: two clients returned, neither named exactly like the query, is ambiguous; one
        // exact match among 20 results is taken even when hasMore is true.
        if (selected.size != 1 || (exact.size != 1 && clientResponse.optBoolean("hasMore"))) {
            return JSONObject()
                .put("opened", false)
                .put("ambiguous", candidates.isNotEmpty())
                .put(
                    "candidates",
                    JSONArray(candidates.map {
                        JSONObject()
                            .put("idNome", it.optString("idnome"))
                            .put("ragSoc", it.optString("ragsoc"))
                    })
                )
                .put(
                    "message",
                    if (candidates.isEmpty()) "Cliente non trovato."
                    else "Chiedi all’utente quale cliente intende."
                )
        }
        val idNome = selected.first().optString("idnome")
        val selector = args.optString("offer_selector")
        // An explicit offer_view wins. Otherwise show_attachments gives attachments, selector
        // "latest" gives document, and anything else gives list.
        val offerView = args.optString("offer_view").ifBlank {
            when {
                args.optBoolean("show_attachments") -> "attachments"
                selector == "latest" -> "document"
                else -> "list"
            }
        }
        if (offerView !in listOf("list", "detail", "attachments", "document")) {
            return JSONObject().put("error", "Destinazione offerta non disponibile.")
        }
        // The list view needs the client detail, while the other views need a single offer
        // instead.
        val detail = if (offerView == "list") {
            val clientResponse = request("/api/portal/clients/${uriSegment(idNome)}")
            ClientDetail.fromJson(clientResponse.getJSONObject("item"))
        } else null

        val offer = if (offerView == "list") null else {
            val offerList = request("/api/portal/clients/${uriSegment(idNome)}/offers")
            val offers = objectList(offerList.optJSONArray("items"))
            val requestedOfferId = args.optString("offer_id")
            // offer_id may match either the id or the offNum; with no offer_id, the first listed
            // offer is taken.
            val selectedOffers = if (requestedOfferId.isNotBlank()) {
                offers.filter { it.optString("id") == requestedOfferId || it.optString("offNum") == requestedOfferId }
            } else offers.take(1)
            // Several offers sharing the same offNum are reported as ambiguous.
            if (selectedOffers.size != 1) {
                return JSONObject()
                    .put("opened", false)
                    .put(
                        "error",
                        if (selectedOffers.isEmpty()) "Offerta non trovata per questo cliente."
                        else "Numero offerta ambiguo: indica l’ID esatto."
                    )
            }
            ClientOffer.fromJson(selectedOffers.first())
        }
        // The detail and attachments views both route to offer_attachments.
        val offerRoute = if (offerView == "list") "client_offers" else if (offerView == "document") "offer_document" else "offer_attachments"
        route = AssistantRoute(
            screen = offerRoute,
            client = detail,
            offer = offer,
            attachmentId = args.optString("attachment_id").takeIf { it.isNotBlank() }
        )
        return JSONObject()
            .put("opened", true)
            .put("screen", screen)
            .put("client", JSONObject().put("idNome", idNome).put("ragSoc", selected.first().optString("ragsoc")))
            .put("offerFound", offer != null)
    }

    /**
     * Records a submitted job id so get_jpa_job can read it later, and tells both the user and the
     * model about it.
     */
    fun registerJpaJob(id: String) {
        knownJpaJobs.add(id)
        val text = "Richiesta JPA inviata dalla schermata nativa. Riferimento: $id."
        messages = messages + AssistantMessage(text = text)
        history.add(content("model", text))
    }

    /**
     * Sends one rating per message; messages without a turnId or already rated are ignored.
     */
    fun feedback(
        message: AssistantMessage,
        rating: Int
    ) {
        val turnId = message.turnId ?: return
        if (message.rating != null) return
        val currentGeneration = generation
        scope.launch {
            // Waits for the turn's telemetry post so the rating is sent after it.
            telemetryJobs[turnId]?.join()
            if (generation != currentGeneration) return@launch
            try {
                // If the earlier post failed, the telemetry is sent again before the rating.
                pendingTelemetry[turnId]?.let {
                    request("/api/assistant/telemetry", "POST", it)
                    pendingTelemetry.remove(turnId)
                }
                val body = JSONObject()
                    .put("turnId", turnId)
                    .put("rating", rating)
                    .put("question", message.question)
                request("/api/assistant/feedback", "POST", body)
                // The rating is stored locally only after the server accepts it, so a failed
                // attempt can be retried.
                messages = messages.map {
                    if (it.id == message.id) it.copy(rating = rating) else it
                }
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                feedbackError = "Non è stato possibile salvare la valutazione. Riprova."
            }
        }
    }

    /**
     * Returns the response when it is a JSON object and an empty object otherwise, so a JSON array
     * response gives {}.
     */
    private suspend fun request(
        path: String,
        method: String = "GET",
        body: JSONObject? = null,
        query: JSONObject = JSONObject()
    ): JSONObject = requestAny(path, method, body, query) as? JSONObject ?: JSONObject()

    /**
     * URLEncoder turns spaces into '+', which in a path segment is not a space, so they become
     * %20; "ROSSI SRL" gives "ROSSI%20SRL".
     */
    private fun uriSegment(value: String): String = URLEncoder.encode(value, "UTF-8").replace("+", "%20")

    // While busy, GET reads outside the assistant API are cached by path and sorted query.
    private suspend fun requestAny(
        path: String,
        method: String = "GET",
        body: JSONObject? = null,
        query: JSONObject = JSONObject()
    ): Any {
        // Sorting the query keys keeps the cache key independent of key order: {b:1,a:2} on /api/x
        // gives /api/x["a=2","b=1"].
        val key = "$path${JSONArray(query.keys().asSequence().sorted().map { k -> "$k=${query.get(k)}" }.toList())}"
        // Paths under /api/assistant/ are never cached, so chat, telemetry, memory and capability
        // calls always reach the server.
        val cacheable = busy && method == "GET" && !path.startsWith("/api/assistant/")
        if (cacheable) rawReadCache[key]?.let { return it }
        // Failures are not cached; the exception propagates and the next call tries again.
        return apiHandler(path, method, body, query).also { if (cacheable) rawReadCache[key] = it }
    }
}
