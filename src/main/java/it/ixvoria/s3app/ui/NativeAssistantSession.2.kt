package it.ixvoria.s3app.ui

import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// Chat turn loop: sends the conversation, runs the requested tool calls and records the reply.
// Members used here and declared elsewhere in the class:
//   fun setStatus(s: String)
//   suspend fun execute(name: String, args: JSONObject, question: String, turnId: String): JSONObject
//   suspend fun request(path: String, method: String, body: JSONObject?, query: JSONObject? = null): JSONObject
//   companion object { private val screens: List<String>; fun objectList(array: JSONArray?): List<JSONObject> }
class NativeAssistantSession {
    private var history = mutableListOf<JSONObject>()
    private var route: AssistantRoute? = null
    private var writeStarted = false
    private var memoryIds: Set<Int> = emptySet()

    private suspend fun run(question: String, generation: Int) {
        val turnId = UUID.randomUUID().toString()
        var status = "partial"
        var answer = ""
        var intentHash = ""
        var toolIterations = 0
        var toolMs = 0L
        var externalToolRounds = 0
        val startedAt = System.currentTimeMillis()
        try {
            while (currentCoroutineContext().isActive) {
                setStatus("Sto elaborando la richiesta…")
                toolIterations += 1
                val requestStarted = System.currentTimeMillis()
                val response = request(
                    path = "/api/assistant/chat",
                    method = "POST",
                    body = JSONObject()
                        .put("contents", JSONArray(history))
                        .put("question", question)
                        .put("turnId", turnId)
                        .put("screens", JSONArray(screens + "offerNavigation")),
                )
                toolMs += System.currentTimeMillis() - requestStarted
                val trace = response.optJSONObject("trace") ?: JSONObject()
                // Keeps the previous hash when a response's trace has none.
                intentHash = trace.optString("intentHash", intentHash)
                val ids = trace.optJSONArray("memoryIds")
                val idCount = ids?.length() ?: 0
                // Replaced on every round, so only the last response's ids remain; no array gives
                // an empty set.
                memoryIds = (0 until idCount).map { ids!!.optInt(it) }.toSet()
                val content = response.getJSONObject("content")
                history.add(content)
                val parts = objectList(content.optJSONArray("parts"))
                val calls = parts.mapNotNull { it.optJSONObject("functionCall") }
                if (calls.isEmpty()) {
                    answer = parts.mapNotNull { if (it.has("text")) it.optString("text") else null }
                        .joinToString("\n")
                        .ifBlank { "Non ho ricevuto una risposta. Puoi riformulare la domanda?" }
                    status = "ok"
                    break
                }
                // Counts only rounds that requested tools. Two tool rounds and then an answer give
                // toolIterations 3 and externalToolRounds 2.
                externalToolRounds += 1
                val responses = JSONArray()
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
                    // The call id is echoed only when present, pairing each response with its
                    // call.
                    if (call.has("id")) responsePart.put("id", call.opt("id"))
                    responses.put(JSONObject().put("functionResponse", responsePart))
                }
                // All results of one round go back as a single user message, and the next request
                // resends the whole history.
                history.add(JSONObject().put("role", "user").put("parts", responses))
            }
            // The loop can also end because the coroutine became inactive without throwing; this
            // turns that into the "cancelled" path, so status doesn't stay "partial".
            coroutineContext.ensureActive()
        } catch (error: CancellationException) {
            status = "cancelled"
            // Once a write has started, the user is told it may already have completed.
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
        // Recording runs under NonCancellable so the turn is still stored after cancellation, with
        // whichever status and answer the catch blocks set.
        withContext(NonCancellable) {
            finishRun(generation, turnId, question, intentHash, startedAt, toolIterations, toolMs, externalToolRounds, status, answer)
        }
    }

}
