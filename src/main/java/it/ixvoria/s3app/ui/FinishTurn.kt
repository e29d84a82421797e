package it.ixvoria.s3app.ui

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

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
    // Cancelled turns get no turnId, matching their absence from pendingTelemetry.
    assistant.messages = assistant.messages + AssistantMessage(
        text = answer,
        turnId = if (outcome == "cancelled") null else turnId,
        question = question
    )
    // Skips appending only when an ok turn already ends in a model entry, avoiding a duplicate
    // answer.
    if (assistant.history.lastOrNull()?.optString("role") != "model" || outcome != "ok") {
        assistant.history.add(NativeAssistantSession.content("model", answer))
    }
    // Drops tool call and response entries, keeps the last eight, and flattens each to text capped
    // at 6,000 characters.
    assistant.history = assistant.history
        .filterNot { item -> NativeAssistantSession.objectList(item.optJSONArray("parts")).any { it.has("functionCall") || it.has("functionResponse") } }
        .takeLast(8)
        .map {
            NativeAssistantSession.content(
                it.optString("role"),
                NativeAssistantSession.objectList(it.optJSONArray("parts"))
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
    assistant.navigation = assistant.route
    assistant.route = null
    if (outcome != "cancelled") {
        assistant.pendingTelemetry[turnId] = telemetry
    }
    // Started lazily so the job is registered in telemetryJobs before it runs; otherwise its
    // finally block could remove the entry before the put.
    val job = assistant.scope.launch(start = CoroutineStart.LAZY) {
        try {
            assistant.request("/api/assistant/telemetry", "POST", telemetry)
            if (assistant.generation == currentGeneration) {
                assistant.pendingTelemetry.remove(turnId)
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            // Send failures are ignored; the entry is left in pendingTelemetry.
        } finally {
            // Generation checks stop a stale job from touching maps of a newer session.
            if (assistant.generation == currentGeneration) {
                assistant.telemetryJobs.remove(turnId)
            }
        }
    }
    assistant.telemetryJobs[turnId] = job
    job.start()
}
