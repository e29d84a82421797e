package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.ClientDetail
import it.ixvoria.s3app.data.ClientOffer
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class NativeAssistantSession(private val scope: CoroutineScope) {
    private var generation = 0
    private var job: Job? = null
    var route: AssistantRoute? = null
    private var history = mutableListOf<JSONObject>()
    private val telemetryJobs = mutableMapOf<String, Job>()
    private val pendingTelemetry = mutableMapOf<String, JSONObject>()
    private var knownJpaJobs = mutableSetOf<String>()

    private suspend fun open(args: JSONObject): JSONObject {
        val screen = args.optString("screen")
        if (screen !in screens) {
            return JSONObject().put("error", "Schermata nativa non disponibile.")
        }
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
        val clientResponse = request("/api/portal/clients", query = directQuery)
        val candidates = objectList(clientResponse.optJSONArray("items"))
        // Candidates whose code or company name matches the query exactly
        val exact = candidates.filter {
            normalized(it.optString("idnome")) == normalized(clientQuery) ||
                normalized(it.optString("ragsoc")) == normalized(clientQuery)
        }
        // A unique exact code or name match wins even when the search returned other partial
        // matches.
        val selected = if (exact.size == 1) exact else candidates
        // Open only on a single exact match, or on a single candidate when the server reports no
        // further results; with hasMore set, a lone candidate may not be the only one.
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
        // With no explicit view: show_attachments gives "attachments", selector "latest" gives
        // "document", anything else "list".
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
        // The list view loads only client detail and the other views only the offer, so the route
        // carries one of the two.
        val detail = if (offerView == "list") {
            val clientResponse = request("/api/portal/clients/${UriSegment(idNome)}")
            ClientDetail.fromJson(clientResponse.getJSONObject("item"))
        } else null

        val offer = if (offerView == "list") null else {
            val offerList = request("/api/portal/clients/${UriSegment(idNome)}/offers")
            val offers = objectList(offerList.optJSONArray("items"))
            val requestedOfferId = args.optString("offer_id")
            val selectedOffers = if (requestedOfferId.isNotBlank()) {
                // Matches either id or offNum; several offers sharing an offNum are reported as
                // ambiguous.
                offers.filter { it.optString("id") == requestedOfferId || it.optString("offNum") == requestedOfferId }
            } else offers.take(1)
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
        // Both "detail" and "attachments" open offer_attachments.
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

    fun registerJpaJob(id: String) {
        knownJpaJobs.add(id)
        val text = "Richiesta JPA inviata dalla schermata nativa. Riferimento: $id."
        messages = messages + AssistantMessage(content = text)
        history.add(content("model", text))
    }

    fun feedback(
        message: AssistantMessage,
        rating: Int
    ) {
        val turnId = message.turnId ?: return
        if (message.rating != null) return
        val currentGeneration = generation
        scope.launch {
            // Waits for this turn's telemetry so it is posted before the rating; if generation
            // changed meanwhile, the feedback is dropped.
            telemetryJobs[turnId]?.join()
            if (generation != currentGeneration) return@launch
            try {
                pendingTelemetry[turnId]?.let {
                    request("/api/assistant/telemetry", "POST", it)
                    // Removed only after the POST succeeds, so a failed send stays pending and is
                    // retried with the next feedback.
                    pendingTelemetry.remove(turnId)
                }
                val body = JSONObject()
                    .put("turnId", turnId)
                    .put("rating", rating)
                    .put("question", message.question)
                request("/api/assistant/feedback", "POST", body)
                // The rating is stored locally only after the server accepted it; together with
                // the check on message.rating this stops a second rating.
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

    private suspend fun request(
        path: String,
        method: String = "GET",
        body: JSONObject? = null,
        query: JSONObject = JSONObject()
    ): JSONObject = requestAny(path, method, body, query) as? JSONObject ?: JSONObject()
}
