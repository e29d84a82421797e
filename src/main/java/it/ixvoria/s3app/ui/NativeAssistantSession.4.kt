package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.AssistantAttachmentTarget
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NativeAssistantSession {
    private var approval: CompletableDeferred<Boolean>? = null
    private var route: AssistantRoute? = null
    private lateinit var capabilities: List<JSONObject>
    private lateinit var readCache: MutableMap<String, Any?>

    private val rawReadCache: MutableMap<String, Any?> = mutableMapOf()

    private lateinit var calls: MutableList<JSONObject>
    private var writeStarted = false

    private suspend fun openAttachment(args: JSONObject): JSONObject {
        val query = args.optString("query").trim()
        val source = args.optString("source").trim().uppercase(Locale.ROOT)
        val recordId = args.optString("record_id").trim()
        val attachmentId = args.optString("attachment_id").trim()
        // With source, record id and attachment id all given, the query may be blank or short.
        // Otherwise it needs at least 2 characters.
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
        val result = try {
            request("/api/portal/assistant/attachments/search", query = params) as JSONObject
        } catch (exception: CancellationException) { throw exception } catch (exception: Exception) {
            return JSONObject().put("opened", false).put("error", exception.message ?: "Impossibile cercare l\u2019allegato.")
        }
        val items = objectList(result.optJSONArray("items"))
        if (items.isEmpty()) {
            return JSONObject().put("opened", false).put("candidates", JSONArray())
                .put("message", "Non ho trovato allegati compatibili. Prova con il nome del cliente, del record o del file.")
        }

        // Open only when there is exactly one item and no further results. With hasMore, even a
        // single item may not be the right file, so candidates are returned instead.
        if (items.size != 1 || result.optBoolean("hasMore")) return JSONObject()
            .put("opened", false)
            .put("ambiguous", true)
            .put("hasMore", result.optBoolean("hasMore"))
            .put("candidates", JSONArray(items))
            .put("message", if (result.optBoolean("hasMore")) "La ricerca ha altri risultati. Restringi il nome del record o del file prima di aprirne uno." else "Ho trovato pi\u00f9 allegati compatibili. Chiedi quale vuole aprire oppure seleziona quello che corrisponde al criterio indicato.")

        val target = AssistantAttachmentTarget.fromJson(items.first())
        // Route only to attachments with both ids and one of these four sources. Any other result
        // is refused rather than opened.
        if (target.attachmentId.isBlank() || target.recordId.isBlank() || target.source !in listOf("OFFERTE", "ATTIVITA_CLI", "WBNOMI", "COMCLI")) {
            return JSONObject().put("opened", false).put("error", "Il risultato non contiene un riferimento allegato valido.")
        }
        // The route is set only on a fully validated single match.
        route = AssistantRoute("assistant_attachment", target = target)
        return JSONObject().put("opened", true).put("attachment", items.first())
            .put("message", "L\u2019allegato \u00e8 pronto per essere aperto nell\u2019app.")
    }

    @Throws(JSONException::class)
    private suspend fun callApi(args: JSONObject): JSONObject {
        val method = args.optString("method").uppercase(Locale.ROOT)
        val path = args.optString("path")
        val query = args.optJSONObject("query") ?: JSONObject()
        val body = args.optJSONObject("body") ?: JSONObject()
        val operation = capabilities.firstOrNull {
            it.optString("method") == method && matches(it.optString("path"), path)
        }
        // Accept only a path that passes safePath and matches a declared capability with the same
        // method. Anything else is refused.
        if (!safePath(path) || operation == null) return JSONObject().put("error", "Operazione non disponibile per questa sessione.")
        if (hasSecrets(query) || hasSecrets(body)) return JSONObject().put("error", "Le credenziali vanno gestite nella schermata nativa dedicata.")
        if (method == "GET" && path.equals("/api/portal/clients", true)) {
            val search = query.optString("q")
            val allowedQuery = listOf("q", "type", "limit")
            // Client searches need a non-blank q and only the keys q, type or limit, compared
            // case-insensitively.
            if (search.isBlank() || query.keys().asSequence().any { it.lowercase(Locale.ROOT) !in allowedQuery }) {
                return JSONObject().put("error", "Per cercare clienti usa q; per i conteggi usa il riepilogo aggregato.")
            }
        }
        // For example, "GET" + "/api/portal/clients" + "{\"q\":\"ro\"}".
        val key = method + path + query.toString()
        // Cached reads return without a request and are not added to calls.
        if (method == "GET" && readCache.containsKey(key)) return JSONObject().put("data", readCache[key])

        // Writes wait for the user's explicit confirmation before being sent.
        if (method != "GET") {
            setStatus("In attesa della tua conferma\u2026")
            val deferred = CompletableDeferred<Boolean>()
            approval = deferred
            setConfirmation(AssistantConfirmation(
                args.optString("action_summary").ifBlank { "Confermi questa modifica in S3?" },
                body.keys().asSequence().associateWith { body.opt(it)?.toString().orEmpty() }
            ))
            val approved = deferred.await()
            // Recheck cancellation after the confirmation resumes, so a write is not sent once the
            // session has been cancelled.
            coroutineContext.ensureActive()
            if (!approved) return JSONObject().put("cancelled", true).put("message", "Modifica annullata dall\u2019utente.")
            // Clear both read caches once a write is confirmed, because cached reads may no longer
            // match S3. The write flag is set before the request, so it stays set even if the
            // request then fails.
            writeStarted = true; readCache.clear(); rawReadCache.clear()
            setStatus("Sto eseguendo la modifica confermata\u2026")
            val started = System.currentTimeMillis()
            return try {
                val result = requestAny(path, method, body, query)
                // Log the capability's path pattern and only the query key names, never their
                // values or the body.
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

}
