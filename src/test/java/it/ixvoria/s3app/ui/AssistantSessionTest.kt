/*
 * Tests the assistant at two levels. The first two tests build a real S3ViewModel, log it in
 * against PortalStub, and drive its NativeAssistantSession by pumping the main looper. The rest
 * build the session directly on an unconfined scope with a lambda that answers each path from a
 * script and records every request. The scripted chat alternates: a question yields the configured
 * function call, and a round whose last content carries a functionResponse yields the final text.
 * This lets the tests inspect exactly what the session sends to the chat and to the portal.
 */
package it.ixvoria.s3app.ui

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import it.ixvoria.s3app.stubs.PortalStub
import it.ixvoria.s3app.stubs.s
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** One assistant turn through the view model's own session, signed in to the portal stand-in; then the rules the session rests on, on a scripted portal. */
@RunWith(RobolectricTestRunner::class)
class AssistantSessionTest {
    /**
     * Started at construction, so each test gets its own portal, because JUnit creates one
     * instance per test method.
     */
    private val portal = PortalStub.start().useInApp()

    @After
    fun stopPortal() = portal.stop()

    private fun signedInAssistant(): NativeAssistantSession {
        val viewModel = S3ViewModel(ApplicationProvider.getApplicationContext())
        runBlocking { viewModel.login("mario.rossi", "password") }
        // Each assertion checks a step the session depends on: the login succeeded, the user is
        // set and the clients are loaded, and then connect enables the assistant.
        assertNull(viewModel.loginError)
        assertEquals("mario.rossi", viewModel.user?.username)
        assertTrue(viewModel.clients.isNotEmpty())
        runBlocking { viewModel.assistant.connect() }
        assertTrue(viewModel.assistant.enabled)
        return viewModel.assistant
    }

    /** Sends the question and runs the main looper (viewModelScope) until the turn is recorded. */
    private fun ask(assistant: NativeAssistantSession, question: String): String {
        assistant.input = question
        assistant.send()
        val deadline = System.currentTimeMillis() + 10_000
        // Pumps the Robolectric main looper every 10 ms while the turn is busy or no telemetry has
        // been recorded, for at most ten seconds. After the deadline, the asserts below fail.
        while ((assistant.busy || portal.store.telemetry.isEmpty()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertFalse(assistant.busy)
        assertEquals(question, assistant.messages.first { it.user }.text)
        // The result is the last message of any kind, so it is the assistant's reply to this turn.
        return assistant.messages.last().text
    }

    @Test
    fun j59_assistantTurnOpensClientsScreen() {
        val assistant = signedInAssistant()
        assertEquals("Ecco la schermata richiesta.", ask(assistant, "apri clienti"))
        assertEquals(AssistantRoute("clients"), assistant.navigation)
        assertEquals("ok", portal.store.telemetry.single().s("outcome"))
    }

    @Test
    fun apiCallOutsideCapabilitiesIsRefused() {
        // With empty capabilities the client search is refused without any API call, and telemetry
        // records zero calls.
        portal.store.assistant.put("capabilities", JSONArray())
        val assistant = signedInAssistant()
        assertEquals(
            "Non ci sono riuscito: Operazione non disponibile per questa sessione.",
            ask(assistant, "cerca cliente ACME")
        )
        assertEquals(0, portal.store.telemetry.single().getInt("apiCallsCount"))
    }

    /**
     * A session on a scripted portal whose chat asks for [call] once per question and then answers
     * "Fatto."; its clients carry secret-named keys. Unconfined, each turn runs to its end (or to the
     * wait for a confirmation) inside send().
     */
    private class ScriptedSession(private val call: JSONObject) {
        val sent = mutableListOf<Pair<String, JSONObject?>>()
        /**
         * The lambda's fourth parameter is ignored, and a null method is recorded as GET.
         */
        val session = NativeAssistantSession(CoroutineScope(Dispatchers.Unconfined), { path, method, body, _ ->
            sent += "${method ?: "GET"} $path" to body
            when (path) {
                "/api/assistant/capabilities" -> JSONObject().put("enabled", true).put("capabilities", JSONArray()
                    .put(JSONObject().put("method", "GET").put("path", "/api/portal/clients"))
                    .put(JSONObject().put("method", "POST").put("path", "/api/portal/requests")))
                "/api/assistant/chat" -> {
                    // Looks at the request's last contents entry. If it contains a
                    // functionResponse, the session has sent a tool result and the script answers
                    // with text. Otherwise the script asks for the call.
                    val answered = body!!.getJSONArray("contents").let { it.getJSONObject(it.length() - 1) }.toString().contains("functionResponse")
                    val part = if (answered) JSONObject().put("text", "Fatto.") else JSONObject().put("functionCall", call)
                    JSONObject().put("content", JSONObject().put("role", "model").put("parts", JSONArray().put(part)))
                }
                "/api/portal/clients" -> JSONObject().put("items", JSONArray().put(JSONObject().put("ragsoc", "ACME S.p.A.")
                    .put("password", "segreta").put("referente", JSONObject().put("nome", "Anna").put("apiKey", "k-123"))))
                else -> JSONObject()
            }
        })

        /**
         * connect reads the scripted capabilities, which allow only GET on clients and POST on
         * requests.
         */
        init { runBlocking { session.connect() } }

        fun ask(question: String) { session.input = question; session.send() }

        /** The tool result the app sent back to the chat in the last round. */
        fun lastToolResult(): String = sent.last { it.first == "POST /api/assistant/chat" }.second!!.getJSONArray("contents").let { it.getJSONObject(it.length() - 1) }.toString()
    }

    /**
     * Builds a call_s3_api function call. Its action_summary becomes the confirmation's title, as
     * the equality in aWriteWaitsForConfirmation shows.
     */
    private fun apiCall(method: String, path: String, query: JSONObject = JSONObject(), body: JSONObject = JSONObject()) =
        JSONObject().put("name", "call_s3_api").put("args", JSONObject().put("method", method).put("path", path).put("query", query).put("body", body)
            .put("action_summary", "Crea la richiesta"))

    @Test
    fun secretsStayOutOfWhatIsSent() {
        val reads = ScriptedSession(apiCall("GET", "/api/portal/clients", JSONObject().put("q", "ACME")))
        reads.ask("cerca ACME")
        assertEquals("Fatto.", reads.session.messages.last().text)
        // Secret-named keys of a read are dropped, with their values, before the result goes to the chat.
        val result = reads.lastToolResult()
        assertTrue(result.contains("ACME S.p.A.") && result.contains("Anna"))
        // The check covers the key name password as well as the secret values.
        assertFalse(result.contains("segreta") || result.contains("k-123") || result.contains("password"))

        // A write carrying credentials is refused before any confirmation or call.
        val writes = ScriptedSession(apiCall("POST", "/api/portal/requests", body = JSONObject().put("oggetto", "Accesso").put("jpaPassword", "x")))
        writes.ask("crea una richiesta")
        assertNull(writes.session.confirmation)
        assertTrue(writes.lastToolResult().contains("Le credenziali vanno gestite nella schermata nativa dedicata."))
        assertTrue(writes.sent.none { it.first == "POST /api/portal/requests" })
    }

    @Test
    fun aWriteWaitsForConfirmation() {
        val scripted = ScriptedSession(apiCall("POST", "/api/portal/requests", body = JSONObject().put("oggetto", "Rinnovo licenze")))
        scripted.ask("crea una richiesta")
        // The confirmation carries the summary and the body's fields as a string map, and the
        // session stays busy while it waits for an answer.
        assertEquals(AssistantConfirmation("Crea la richiesta", mapOf("oggetto" to "Rinnovo licenze")), scripted.session.confirmation)
        assertTrue(scripted.session.busy)
        assertTrue(scripted.sent.none { it.first == "POST /api/portal/requests" })
        // A refusal sends a cancelled result back to the chat and makes no write.
        scripted.session.confirm(false)
        assertTrue(scripted.lastToolResult().contains("Modifica annullata"))
        assertTrue(scripted.sent.none { it.first == "POST /api/portal/requests" })

        scripted.ask("crea una richiesta")
        scripted.session.confirm(true)
        // After confirm(true), the body the call carried is sent to the portal exactly once, and
        // the turn then ends.
        assertEquals("Rinnovo licenze", scripted.sent.single { it.first == "POST /api/portal/requests" }.second!!.getString("oggetto"))
        assertFalse(scripted.session.busy)
    }
}
