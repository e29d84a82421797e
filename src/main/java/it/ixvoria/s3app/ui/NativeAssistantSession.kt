package it.ixvoria.s3app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlin.text.Regex
import kotlin.text.RegexOption
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.json.JSONObject

class NativeAssistantSession(
    private val scope: CoroutineScope,
    private val api: suspend (String, String?, JSONObject?, JSONObject?) -> Any,
    private val jpaManagement: (suspend (String, JSONObject?) -> JSONObject)? = null,
) {
    companion object {
        /**
         * Matches case-insensitively anywhere in a name, for example "api_key", "apiKey" or
         * "filePath".
         */
        private val secrets = Regex("password|passphrase|secret|token|authorization|credential|api.?key|screenshot.?path|file.?path", RegexOption.IGNORE_CASE)
        private val screens = listOf("home","sinottico","twprojectTodos","clients","requests","visits","rapportini","saleBookings","client_offers","communications")
    }

    var messages by mutableStateOf(listOf<AssistantMessage>()); private set
    var input by mutableStateOf("")
    var inputPrompt by mutableStateOf("Chiedimi quello che ti serve"); private set
    private var greeting = "Ciao."; private var fullName = ""
    var busy by mutableStateOf(false); private set
    var status by mutableStateOf(""); private set
    var enabled by mutableStateOf(false); private set
    var minimized by mutableStateOf(false)
    var error by mutableStateOf<String?>(null); private set
    var feedbackError by mutableStateOf<String?>(null)
    var confirmation by mutableStateOf<AssistantConfirmation?>(null); private set
    var navigation by mutableStateOf<AssistantRoute?>(null)
    private var history = mutableListOf<JSONObject>()
    private var capabilities = listOf<JSONObject>()
    private val telemetryJobs = mutableMapOf<String, Job>()
    private val pendingTelemetry = mutableMapOf<String, JSONObject>()
    private var knownJpaJobs = mutableSetOf<String>()
    private val knownAbsences = mutableSetOf<String>()
    private var memoryIds = emptySet<Int>()
    private var route: AssistantRoute? = null
    private var readCache = mutableMapOf<String, Any>()
    private val rawReadCache = mutableMapOf<String, Any>()
    private var calls = mutableListOf<JSONObject>()
    private var writeStarted = false
    private var welcomeJob: Job? = null
    private var generation = 0
    private var approval: CompletableDeferred<Boolean>? = null
    private var job: Job? = null

    suspend fun connect() {
        if (enabled) return
        val session = generation
        error = null
        status = "Connessione…"
        try {
            val payload = request("/api/assistant/capabilities")
            // A clearSession() during the request bumps generation, so a stale reply is dropped
            // here instead of repopulating a cleared session.
            if (session != generation) return@connect
            capabilities = objectList(payload.optJSONArray("capabilities"))
            enabled = payload.optBoolean("enabled")
            greeting = payload.optString("greeting").takeIf { it.isNotBlank() } ?: "Ciao."
            fullName = payload.optJSONObject("userIdentity")?.optString("fullName").orEmpty()
            if (!enabled) error = "Assistente non disponibile su questo server."
            // A reconnect keeps an existing conversation; only an empty one gets the greeting.
            if (messages.isEmpty()) reset()
        } catch (exception: CancellationException) {
            // Cancellation is rethrown so the coroutine actually stops rather than being reported
            // as an error.
            throw exception
        } catch (exception: Exception) {
            error = exception.message ?: "Assistente non disponibile."
        } finally {
            status = ""
        }
    }

    fun reset() { if (busy) return; history.clear(); pendingTelemetry.clear(); knownJpaJobs.clear(); knownAbsences.clear(); input = ""; welcomeJob?.cancel()
        val hour = Calendar.getInstance(TimeZone.getTimeZone("Europe/Rome")).get(Calendar.HOUR_OF_DAY)
        // Rome local time; for example 17:59 gives Buongiorno and 18:00 gives Buonasera.
        val local = if (hour in 6..17) "Buongiorno" else "Buonasera"
        val message = AssistantMessage(text = if (fullName.isNotBlank()) "$local $fullName." else greeting)
        messages = listOf(message); val session = generation
        if (enabled) welcomeJob = scope.launch {
            try {
                val payload = request("/api/assistant/welcome")
                currentCoroutineContext().ensureActive()
                if (session != generation) return@launch
                val text = payload.optString("greeting")
                // Only the greeting message is replaced by id, so messages added while the request
                // ran are kept.
                if (text.isNotBlank()) messages = messages.map { if (it.id == message.id) it.copy(text = text) else it }
                // The current prompt is filtered out so a new one is picked; if none is left, it
                // stays unchanged.
                payload.optJSONArray("prompts")?.let { array -> inputPrompt = (0 until array.length()).map { array.optString(it) }.filter { it.isNotBlank() && it != inputPrompt }.randomOrNull() ?: inputPrompt }
            } catch (exception: CancellationException) { throw exception } catch (_: Exception) {}
        }
    }

    /**
     * generation is bumped first so any in-flight connect, welcome or run coroutine sees a
     * mismatch and discards its result.
     */
    fun clearSession() { generation++; welcomeJob?.cancel(); greeting = "Ciao."; fullName = ""; inputPrompt = "Chiedimi quello che ti serve"; cancel(); busy = false; enabled = false; capabilities = emptyList(); history.clear(); telemetryJobs.values.forEach(Job::cancel); telemetryJobs.clear(); pendingTelemetry.clear(); messages = emptyList(); minimized = false; knownJpaJobs.clear(); knownAbsences.clear() }
    /**
     * Completing the pending approval with false lets a suspended write see a refusal before its
     * job is cancelled.
     */
    fun cancel() { approval?.complete(false); approval=null; confirmation=null; job?.cancel() }
    fun confirm(value: Boolean) { approval?.complete(value); approval=null; confirmation=null }

    fun send() {
        val question = input.trim()
        if (question.isEmpty() || busy || !enabled) return
        // The check runs after trimming and before input is cleared, so an over-long question
        // stays editable.
        if (question.length > 2000) { error = "La domanda è troppo lunga: usa al massimo 2000 caratteri."; return }
        // Per-question state is reset here so caches and calls never carry over between questions.
        input = ""; error = null; busy = true; writeStarted = false; route = null; calls.clear(); readCache.clear(); rawReadCache.clear(); memoryIds = emptySet()
        messages = messages + AssistantMessage(text = question, sentByUser = true)
        history.add(content("user", question))
        val session = generation
        job = scope.launch { run(question, session) }
    }

}
