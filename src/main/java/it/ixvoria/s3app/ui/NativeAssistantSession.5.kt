package it.ixvoria.s3app.ui

import android.content.Context
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import org.json.JSONArray
import org.json.JSONObject

/** Sessione di un assistente con cache di sola lettura e conferma nativa delle scritture. */
internal class NativeAssistantSession(
    private val context: Context,
    private val userAgent: String,
    private val onStatus: (String) -> Unit,
    private val onConfirmation: (AssistantConfirmation?) -> Unit
) {
    var writeStarted = false
        private set
    var calls = mutableListOf<JSONObject>()
    private var readCache = mutableMapOf<String, Any?>()
    private val rawReadCache = mutableMapOf<String, Any?>()

    private var approval: CompletableDeferred<Boolean>? = null

    private suspend fun markRapportinoDayNotToCount(arguments: JSONObject): JSONObject {
        val dayKey = arguments.optString("dayKey")
        val parsedDay = runCatching {
            LocalDate.parse(dayKey, DateTimeFormatter.ISO_LOCAL_DATE)
        }.getOrNull()
        // Requiring the parsed date to print back exactly as given accepts only canonical
        // YYYY-MM-DD keys, because dayKey is later matched by string against the summary.
        if (parsedDay == null || parsedDay.toString() != dayKey) {
            return JSONObject().put("error", "Indica una data valida nel formato YYYY-MM-DD.")
        }
        // The future check uses the calendar day in Europe/Rome, not the device's zone, so the
        // cutoff is the same whatever zone the phone is set to.
        if (parsedDay.isAfter(LocalDate.now(ZoneId.of("Europe/Rome")))) {
            return JSONObject().put(
                "error",
                "Non puoi verificare manualmente una giornata futura."
            )
        }

        val started = System.currentTimeMillis()
        val summary = try {
            request(
                path = "/api/portal/rapportini/summary",
                query = JSONObject().put("month", dayKey.take(7))
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Only query key names are logged, never their values.
            calls += JSONObject()
                .put("method", "GET")
                .put("path", "/api/portal/rapportini/summary")
                .put("queryKeys", JSONArray(listOf("month")))
                .put("durationMs", System.currentTimeMillis() - started)
                .put("ok", false)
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
        if (!eligibleState || !incomplete) {
            return JSONObject().put(
                "error",
                "La data indicata non risulta incompleta o è già verificata. Ho lasciato i rapportini invariati."
            )
        }

        setStatus("In attesa della tua conferma…")
        val answer = CompletableDeferred<Boolean>()
        approval = answer
        val readableDay = parsedDay.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        setConfirmation(
            AssistantConfirmation(
                prompt = "Confermi di segnare questa giornata come verificata " +
                    "manualmente? Non cancella né modifica i rapportini o le ore; " +
                    "la esclude dai promemoria di mancanza.",
                details = mapOf(
                    "Data" to readableDay,
                    "Operazione" to "Verifica manuale dei rapportini"
                ),
                confirmLabel = "Segna giornata"
            )
        )
        val confirmed = answer.await()
        // The session may have been cancelled while waiting; this stops before any write.
        currentCoroutineContext().ensureActive()
        if (!confirmed) {
            return JSONObject()
                .put("cancelled", true)
                .put("message", "Nessuna verifica manuale eseguita.")
        }

        // Caches are cleared before the POST, so even a failed write leaves no stale reads.
        writeStarted = true
        readCache.clear()
        rawReadCache.clear()
        setStatus("Sto verificando la giornata nei rapportini…")
        val completed = System.currentTimeMillis()
        return try {
            request(
                path = "/api/portal/rapportini/manual-verifications",
                method = "POST",
                body = JSONObject().put("dayKey", dayKey)
            ).also {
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

}
